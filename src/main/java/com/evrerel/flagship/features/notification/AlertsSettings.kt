package com.evrerel.flagship.features.notification

import com.evrerel.flagship.content.notifications.SubscriptionTopicModel
import rx.Observable

/** The reader's alert settings: alerts on or off, and the topics followed. */
interface AlertsSettings {

    data class AlertTopicInfo(val topic: SubscriptionTopicModel, val isEnabled: Boolean)

    fun getAlertsEnabled(): Observable<Boolean>
    fun setAlertsEnabled(enabled: Boolean)
    fun getAlertsTopics(): Observable<List<AlertTopicInfo>>
    fun enableAlertsTopic(topic: String, enabled: Boolean)
    fun enableAlertsTopics(topics: Map<String, Boolean>)
    fun trackEnableNotifications()
}
