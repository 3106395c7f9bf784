/*
 * Stand-in (part A) for the user's action on a push notification.
 */
package com.pushly.android.models;

public class PNNotificationInteraction {
}
