/* Stand-in (part onesignal, see NotificationExtenderService.java): the Android id a shown push got. */
package com.onesignal;

public class OSNotificationDisplayedResult {
    public int androidNotificationId;
}
