/*
 * Declares what a host must supply so notification screens can read alert settings, build alert
 * fragments, report errors and open a tapped notification.
 */
package com.evrerel.flagship.features.notification

import androidx.fragment.app.Fragment

interface AlertsActivity {
    val alertsSettings: AlertsSettings
    fun openAlertsSettings(): Fragment
    fun openAlertsList(): Fragment
    fun openAlertsTopics(isCustomize: Boolean): Fragment
    fun sendException(t: Throwable)
    fun logExtras(extras: String)
    fun openNotification(notificationUrl: String, notificationArticleType: String, notificationTopic: String)
}
