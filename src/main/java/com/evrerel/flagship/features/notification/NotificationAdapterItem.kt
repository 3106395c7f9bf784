package com.evrerel.flagship.features.notification

/** A row of the notifications list. */
interface NotificationAdapterItem {
    fun getId(): Long
}
