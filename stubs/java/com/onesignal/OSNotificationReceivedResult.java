/* Stand-in (part onesignal, see NotificationExtenderService.java): a received push; restoring when shown again. */
package com.onesignal;

public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;
    public boolean restoring;
}
