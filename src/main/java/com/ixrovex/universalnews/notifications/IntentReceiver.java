package com.ixrovex.universalnews.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.universalnews.MainActivity;
import com.urbanairship.AirshipReceiver;
import com.urbanairship.actions.ActionValue;
import com.urbanairship.push.PushMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class IntentReceiver extends AirshipReceiver {

    /**
     * Gets the p2pId from the push notification message
     * @param message the push message
     * @return the p2pId, or null if the message carries neither an id nor a slug
     */
    public static String getP2pIdFromMessage(PushMessage message) {
        String sluggest = null;
        String p2pId = null;
        String retVal = null;

        Bundle b = message.getPushBundle();
        if (b != null) {

            // Keys are matched case-insensitively. When the id, the slug and the actions JSON all
            // supply a value, whichever key the loop visits last wins.
            for (String key : b.keySet()) {
                if (key.equalsIgnoreCase("slug")) {
                    sluggest = (String)b.get(key);
                } else if (key.equalsIgnoreCase("id")) {
                    p2pId = (String)b.get(key);
                    // Adds the "p2p-" prefix if it is missing, so "12345" becomes "p2p-12345".
                    if (!p2pId.startsWith("p2p-"))
                        p2pId = "p2p-" + p2pId;
                } else if(key.equalsIgnoreCase("com.urbanairship.actions")) {
                    try {
                        JSONObject json = new JSONObject((String)b.get(key));
                        // getString throws if "^d" is absent. The exception is caught, so the
                        // other keys are still read.
                        String id = json.getString("^d");

                        if (!TextUtils.isEmpty(id)) {
                            // The prefixes are case-sensitive. "P2PID/abc" becomes "p2p-abc", and
                            // "slug/my-story" becomes the slug "my-story".
                            if (id.startsWith("P2PID/")) {
                                id = id.substring("P2PID/".length(), id.length());
                                p2pId = id;
                                if (!p2pId.startsWith("p2p-"))
                                    p2pId = "p2p-" + p2pId;
                            } else if (id.startsWith("slug/")) {
                                id = id.substring("slug/".length(), id.length());
                                sluggest = id;
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            //try to use a p2p based request or slug based if we can
            if (!TextUtils.isEmpty(p2pId)) {
                p2pId = p2pId.trim();
                if (!TextUtils.isEmpty(p2pId)) {
                    retVal = p2pId;
                }
            }
            if (retVal == null && !TextUtils.isEmpty(sluggest)) {
                sluggest = sluggest.trim();
                if (!TextUtils.isEmpty(sluggest)) {
                    // A slug also gets the "p2p-" prefix, so "my-story" is returned as
                    // "p2p-my-story" and callers cannot tell the two cases apart.
                    retVal = "p2p-" + sluggest; //its a slug, convert it to a p2pId so we can use same api signature and return path
                }
            }
        }
        // Returns null when the bundle is null or carries no usable id or slug.
        return retVal;
    }

    /**
     * Called when an <b>incoming</b> UA Push Notification is received.
     *
     * @param context The application's context.
     * @param message The push message.
     */
    @Override
    protected void onPushReceived(Context context, PushMessage message, boolean notificationPosted) {
    }

    /**
     * Called when the Channel Registration fails.
     *
     * @param context The application context.
     */
    @Override
    protected void onChannelRegistrationFailed(Context context) {

        Log.i("NOTIFICATIONS", "Channel registration failed.");

    }

    /**
     * Called when a notification is opened by the user.
     *
     * @param context The application context.
     * @param notificationInfo The notification info.
     * @return always <code>true</code>, the notification is handled here.
     */
    @Override
    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo) {
        PushMessage message = notificationInfo.getMessage();
        handlePushNotificationAction(context, message);
        return true;
    }

    /*
    Push Notification action
    We send the p2pid and url from the message on to the main activity
     */
    private void handlePushNotificationAction(Context context, PushMessage pushMessage) {
        Log.d("NOTIFICATIONS", "notification selected in OS tray, handle notification");
        Intent mainActivityIntent = new Intent(context, MainActivity.class);
        // Required because the activity is started from a receiver context, not from an activity.
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String p2pId = getP2pIdFromMessage(pushMessage);
        if (!TextUtils.isEmpty(p2pId))
            mainActivityIntent.putExtra("p2pid-key", p2pId);

        String externalUrl="";

        //Get url deeplink from the ^u action
        if(pushMessage.getActions().get("^u") != null) {
            externalUrl = pushMessage.getActions().get("^u").getString();
        }

        // When there is a URL, the activity opens only if the URL passes the white-list check;
        // otherwise nothing is launched. Without a URL, the intent is marked as coming from a
        // notification.
        if(!TextUtils.isEmpty(externalUrl)) {
            mainActivityIntent.putExtra("url-key", externalUrl);
            //only launch when the url is in our white list
            if(UAUtils.checkAgainstWhiteListForInternalDisplay(context, externalUrl))
                context.startActivity(mainActivityIntent);
        } else {
            mainActivityIntent.putExtra("source-key", "src-notification");
            context.startActivity(mainActivityIntent);
        }
    }
}
