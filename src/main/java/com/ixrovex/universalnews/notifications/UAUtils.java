/*
 * Wraps Urban Airship push setup together with the app's notification preferences.
 * setupUrbanAirship starts Urban Airship, silently applies the stored on/off preference, installs
 * CustomNotificationFactory and sets a predicate on the external-URL action. The enable, disable
 * and tag helpers keep Urban Airship's state and the default SharedPreferences in step, and unless
 * told to be silent they log opt-in or opt-out events to Answers and Google Analytics.
 * CustomNotificationFactory builds each notification from the user's sound, vibration and light
 * preferences, adds a save button and an optional big picture, then records the push in the
 * history, bumps the unread count and broadcasts a refresh.
 */
package com.ixrovex.universalnews.notifications;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.ct.R;
import com.cyvarix.next.data.dataobjects.NotificationHistoryItem;
import com.cyvarix.next.managers.NotificationHistoryManager;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.ixrovex.universalnews.wear.WearManager;
import com.urbanairship.UAirship;
import com.urbanairship.actions.ActionArguments;
import com.urbanairship.actions.ActionRegistry;
import com.urbanairship.push.PushMessage;
import com.urbanairship.push.notifications.NotificationFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UAUtils {

    public static String AUTO_ENROL_NEWS = "auto_enrol_news";
    public static String AUTO_ENROLL_TOP_NEWS = "auto_enroll_top_news";
    public static String AUTO_ENROL_PREFIX = "Auto-";

    /**
     * TYPE and BIG_PICTURE are keys in the style payload JSON; BIG_PICTURE is also the type value
     * that selects the picture style.
     */
    public static String TYPE = "type";
    public static String BIG_PICTURE = "big_picture";

    /**
     * Reads the current tag set, adds the tag and writes the set back through setTags; adding an
     * existing tag leaves the set unchanged but still logs an opt-in.
     */
    public static void addTag(String tag, String opt_in_namespace) {

        Set<String> tags = UAirship.shared().getPushManager().getTags();
        tags.add(tag);
        UAirship.shared().getPushManager().setTags(tags);

        Answers.getInstance().logCustom(new CustomEvent("Opt-in")
                .putCustomAttribute("Opt-in", opt_in_namespace));

        UniversalNewsApplication.getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Notifications")
                .setAction("Opt-in")
                .setLabel("Opt-in-" + opt_in_namespace)
                .build());
    }

    /**
     * Reports only Urban Airship's push-enabled flag; the SharedPreferences copy is not consulted.
     */
    public static boolean areNotificationsEnabled(Context ctx) {
        return UAirship.shared().getPushManager().isPushEnabled();
    }

    /**
     * Returns true when text contains any whitelist entry as a substring, so with an entry "abc"
     * the text "xabcx" matches; an empty array gives false, and text must be non-null.
     */
    public static boolean checkAgainstWhiteListForInternalDisplay(Context ctx, String text){
        String[] deep_link_internal_white_list_array = ctx.getResources().getStringArray(R.array.deep_link_internal_white_list);
        ArrayList<String> deep_link_internal_white_list = new ArrayList<String>(Arrays.asList(deep_link_internal_white_list_array));
        for(String item:deep_link_internal_white_list){
            if(text.contains(item))
                return true;
        }

        return false;
    }

    public static void disableNotifications(Context ctx) {
        disableNotifications(ctx, false);
    }

    /**
     * Turns off both push and user-visible notifications and writes false under the preference key
     * with a synchronous commit; silent skips analytics, which setupUrbanAirship uses to reapply
     * the stored state without logging it.
     */
    public static void disableNotifications(Context ctx, boolean silent) {
        UAirship.shared().getPushManager().setPushEnabled(false);
        UAirship.shared().getPushManager().setUserNotificationsEnabled(false);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        sharedPref.edit().putBoolean(ctx.getResources().getString(R.string.pref_key_notifications), false).commit();

        if (silent) {
            return; // do not track analytics
        }

        Answers.getInstance().logCustom(new CustomEvent("Opt-out")
                .putCustomAttribute("Opt-out", "All"));

        UniversalNewsApplication.getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Notifications")
                .setAction("Opt-out")
                .setLabel("Global")
                .build());
    }

    public static void enableNotifications(Context ctx) {
        enableNotifications(ctx, false);
    }

    /**
     * Mirrors disableNotifications: both flags and the stored preference become true, and
     * analytics are skipped when silent.
     */
    public static void enableNotifications(Context ctx, boolean silent) {
        UAirship.shared().getPushManager().setPushEnabled(true);
        UAirship.shared().getPushManager().setUserNotificationsEnabled(true);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        sharedPref.edit().putBoolean(ctx.getResources().getString(R.string.pref_key_notifications), true).commit();


        if (silent) {
            return; // do not track analytics
        }

        Answers.getInstance().logCustom(new CustomEvent("Opt-in")
                .putCustomAttribute("Opt-in", "All"));

        UniversalNewsApplication.getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Notifications")
                .setAction("Opt-in")
                .setLabel("Global")
                .build());
    }

    /**
     * Blocks the calling thread while it downloads and decodes the image. A malformed URL or any
     * other IOException yields null, as does data that decodeStream cannot decode; the stream is
     * closed before the connection is disconnected.
     */
    public static Bitmap getBitmapFromURL(String src) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(src);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Matches tag_name without regard to case; entries missing either key are logged and skipped,
     * and if nothing matches the key itself is returned. For example, "SPORTS" with an entry
     * {tag_name: sports, display_name: Sports} gives "Sports".
     */
    public static String getDisplayNameFromKey(String tag_name, List<JSONObject> json_subscriptions) {

        for (JSONObject tag : json_subscriptions) {
            try {
                if (tag_name.equalsIgnoreCase(tag.getString("tag_name"))) {
                    return tag.getString("display_name");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return tag_name;
    }

    /**
     * Defaults to off when the user has never set the preference; sound below defaults to on and
     * vibration to off.
     */
    private static boolean isLEDPulseEnabled(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
                ctx.getString(R.string.pref_key_notifications_pulse_notification_light),
                false);
    }

    private static boolean isSoundEnabled(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
                ctx.getString(R.string.pref_key_notifications_play_alert_tone),
                true);
    }

	public static boolean isTagAdded(String tag) {

        return UAirship.shared().getPushManager().getTags().contains(tag);
	}

    private static boolean isVibrationsEnabled(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
                ctx.getString(R.string.pref_key_notifications_vibrate),
                false);
    }

	/**
	 * Removing a tag that is absent still writes the set back and logs an opt-out.
	 */
	public static void removeTag(String tag, String opt_out_namespace) {
        Set<String> tags = UAirship.shared().getPushManager().getTags();

        if (tags.contains(tag)) {
            tags.remove(tag);
        }
        UAirship.shared().getPushManager().setTags(tags);

        Answers.getInstance().logCustom(new CustomEvent("Opt-out")
                .putCustomAttribute("Opt-out", opt_out_namespace));

        UniversalNewsApplication.getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Notifications")
                .setAction("Opt-out")
                .setLabel("Opt-out-" + opt_out_namespace)
                .build());
	}

    /**
     * Replaces Urban Airship's default notification building; besides building the notification,
     * every createNotification call writes history, updates the unread counter and broadcasts a
     * refresh.
     */
    public static class CustomNotificationFactory extends NotificationFactory {

        private Context ctx;

        public CustomNotificationFactory(Context ctx) {
            super(ctx);
            this.ctx = ctx;
        }

        /**
         * Keeps the superclass numbering; the id it returns reaches createNotification, where it
         * becomes the save PendingIntent request code.
         */
        @Override
        public int getNextId(PushMessage message) {
            return super.getNextId(message);
        }

        @Override
        public Notification createNotification(PushMessage message, int notificationId) {

            String pushIdString = IntentReceiver.getP2pIdFromMessage(message);
            String message_title = message.getTitle();
            String message_body = message.getAlert();
            String stylePayload = message.getStylePayload();
            String url = "";
            // The string value of the "^u" action, if any, becomes the history item's url;
            // otherwise the url stays an empty string.
            if (message.getActions().get("^u") != null) {
                url = message.getActions().get("^u").getString();
            }
            String segment = "";
            // The capitalised "Segment" key is checked first, so it wins when both spellings are
            // present; with neither key the segment is empty.
            if (message.getPushBundle().containsKey("Segment")) {
                segment = message.getPushBundle().getString("Segment");
            } else if (message.getPushBundle().containsKey("segment")) {
                segment = message.getPushBundle().getString("segment");
            }

            // Builds a bitmask from the preferences: sound on, vibration off and lights on give
            // DEFAULT_SOUND | DEFAULT_LIGHTS.
            int defaults = 0;

            if (isSoundEnabled(ctx)) {
                defaults |= Notification.DEFAULT_SOUND;
            }

            if (isVibrationsEnabled(ctx)) {
                defaults |= Notification.DEFAULT_VIBRATE;
            }

            if (isLEDPulseEnabled(ctx)) {
                defaults |= Notification.DEFAULT_LIGHTS;
            }

            // The title is the app name, not the message title, which is used only for the
            // wearable actions and the history item. BigTextStyle is the default style, and a big
            // picture may replace it below.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ctx)
                    .setContentText(message_body)
                    .setContentTitle(ctx.getResources().getString(com.ixrovex.tracking.R.string.app_name))
                    .setSmallIcon(R.drawable.notification_icon)
                    .setColor(ctx.getResources().getColor(R.color.notification_icon))
                    .setDefaults(defaults)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message_body))
                    .setAutoCancel(true)
                    .extend(new NotificationCompat.WearableExtender()
                            .addActions(WearManager.getInstance(ctx).getWearableActions(message_title, pushIdString)));

            // High priority is tied to the LED-pulse preference, not set separately.
            if (isLEDPulseEnabled(ctx)) {
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            }


            // The save button is added only when a p2pId exists; its action string matches the
            // save branch in NotificationBroadCastReceiver, which reads the p2pId extra.
            if (!TextUtils.isEmpty(pushIdString)) {

                Intent saveIntent = new Intent(ctx.getString(R.string.deep_link_save_article_action));
                saveIntent.putExtra("p2pId", pushIdString);

                // Intents that differ only in extras match each other, so the notification id is
                // used as the request code to keep each Save button's p2pId separate.
                PendingIntent savePendingIntent = PendingIntent.getBroadcast(ctx, notificationId, saveIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Action action = new NotificationCompat.Action.Builder(
                        R.drawable.ic_ribbon_hollow,
                        "SAVE FOR LATER",
                        savePendingIntent).build();

                notificationBuilder.addAction(action);
            }

            String picture_url = null;

            // The payload must be JSON with a type field; a missing key or bad JSON is logged and
            // skipped. If the picture fails to download, the big-text style stays, but picture_url
            // is still stored in the history.
            if (stylePayload != null && !TextUtils.isEmpty(stylePayload)) {
                try {
                    JSONObject jo = new JSONObject(stylePayload);
                    if (jo.getString(TYPE).equals(BIG_PICTURE)) {
                        picture_url = jo.getString(BIG_PICTURE);
                        Bitmap picture = getBitmapFromURL(picture_url);
                        if (picture != null) {
                            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                                    .bigPicture(picture).setSummaryText(message_body));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Timestamped with the current time in milliseconds when the notification is built.
            NotificationHistoryItem notificationHistoryItem = new NotificationHistoryItem(
                    pushIdString,
                    message_title,
                    message_body,
                    picture_url,
                    url,
                    segment,
                    Calendar.getInstance().getTimeInMillis());

            NotificationHistoryManager.getInstance(ctx).addNotificationItem(notificationHistoryItem);

            // Increment the notification count
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = preferences.edit();
            // Read, increment and commit starting from 0, so a stored count of 4 becomes 5.
            int notificationCount = preferences.getInt("prefs_new_notif_count", 0);
            notificationCount++;  // We just got a new notification, so update count
            editor.putInt("prefs_new_notif_count", notificationCount);
            editor.commit();

            // Tell the notification center to refresh
            Intent i = new Intent(ctx.getResources().getString(R.string.refresh_notification_center));
            // Received by NotifcationCenterFragment's refresh receiver while that fragment is
            // resumed, so it reloads the list.
            ctx.sendBroadcast(i);


            return notificationBuilder.build();
        }
    }

    /**
     * Needs the Application because of takeOff; the preference work and factory setup run later in
     * onAirshipReady.
     */
    public static void setupUrbanAirship(Application application) {

        final Context ctx = application.getApplicationContext();

        UAirship.takeOff(application, new UAirship.OnReadyCallback() {
            @Override
            public void onAirshipReady(UAirship airship) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
                // The preference defaults to true, so notifications are enabled until the user
                // turns them off; silent mode avoids logging this startup step as an opt-in or
                // opt-out.
                if (sharedPref.getBoolean(ctx.getResources().getString(R.string.pref_key_notifications), true)) {
                    enableNotifications(ctx, true);
                } else {
                    disableNotifications(ctx, true);
                }

                // Use our custom notification factory
                NotificationFactory factory = new CustomNotificationFactory(ctx);

                // Set the default small icon
                factory.setSmallIconId(R.drawable.notification_icon);

                // Set the notification color
                factory.setColor(ctx.getResources().getColor(R.color.notification_icon));

                // Use it as the default factory
                airship.getPushManager().setNotificationFactory(factory);
            }
        });

        // Only open URLs externally when they are not on the internal white list
        ActionRegistry.Predicate predicate = new ActionRegistry.Predicate() {
            @Override
            public boolean apply(ActionArguments arguments) {
                // Returning false for text on the internal whitelist stops the open-external
                // action from running for that value; any other value returns true.
                if(checkAgainstWhiteListForInternalDisplay(ctx, arguments.getValue().getString())){
                    return false;
                }
                return true;
            }
        };

        // Attaches the predicate to the registry entry named "open_external_url_action" through
        // UAirship.shared(), after takeOff has been called above.
        UAirship.shared().getActionRegistry().getEntry("open_external_url_action").setPredicate(predicate);
    }
}
