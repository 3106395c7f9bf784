/* Stand-in (part onesignal, see NotificationExtenderService.java): the fields of a push that the app reads. */
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String title;
    public String body;
    public String launchURL;
    public String bigPicture;
    public JSONObject additionalData;
}
