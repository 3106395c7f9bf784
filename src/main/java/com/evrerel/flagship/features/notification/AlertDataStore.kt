package com.evrerel.flagship.features.notification

import com.evrerel.flagship.content.notifications.NotificationData
import java.util.Date

/** Where the alerts are kept, with the alerts switch of their push service. */
interface AlertDataStore {
    fun addData(data: NotificationData)
    fun deleteData(data: NotificationData)
    fun updateData(updates: Map<String, NotificationData>)
    fun getAll(): List<NotificationData>
    fun clearAll()
    fun isAlertEnabled(): Boolean
    fun setAlertEnabled(enabled: Boolean)
    /** The store of the push service in use (the others hold alerts of an earlier one). */
    fun isPrimary(): Boolean
    fun setPlayerId(playerId: String?)
    /** The time of a notification's timestamp, as the store writes it. */
    fun strToDate(dateString: String?): Date
}
