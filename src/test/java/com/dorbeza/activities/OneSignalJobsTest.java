/*
 * Checks, under Robolectric on a fixed screen size, how the OneSignal alerts provider behaves once
 * its hook is installed on the running app. Every test starts from setUp, which reuses
 * PushJobsTest's start so that only this application's alerts registrations remain, and then
 * installs the hook. The subscribed helper reads topic states from the manager at index 1 of
 * AlertsManager's static instances list. The tests drive the alerts settings switches, catch the
 * Volley PUT for the manual subscription update, and feed JSON payloads into the notification
 * service. They then check the shown notification, the kept alert, and where its content and
 * action intents lead.
 */
package com.dorbeza.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dorbeza.start.StartProgram;
import com.evrerel.flagship.content.notifications.NotificationData;
import com.evrerel.flagship.features.notification.AlertsSettings;
import com.ixtania.onesignal.OSProxyReceiver;
import com.ixtania.onesignal.OneSignalAlertsManager;
import com.ixtania.onesignal.OneSignalAlertsStorage;
import com.ixtania.onesignal.OneSignalAppHook;
import com.ixtania.onesignal.OneSignalNotificationService;
import com.selrator.BaseApplication;
import com.selrator.notifications.AlertsManager;
import com.selrator.notifications.ReadArticleReceiver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The OneSignal push provider, installed as a plug-in hook once the app runs: topics kept as its tags, a push kept
 *  and shown, a tap on it through its proxy receiver. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OneSignalJobsTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // This must run before install: it trims AlertsManager's static registration lists down to
        // their last entry, so the hook's manager is looked for at index 1, just after that one
        // kept entry.
        activity = PushJobsTest.startWithThisApplicationsAlerts();
        // as the host program installs a plug-in hook
        new OneSignalAppHook().install((BaseApplication) activity.getApplication());
    }

    /**
     * Reports whether the topic with this display name is on, blocking on the first emission of
     * the OneSignal manager's topics. If no topic has that name it throws an AssertionError
     * carrying the name, so a misspelt topic fails the test instead of reading as off.
     */
    private static boolean subscribed(String topic) throws Exception {
        Field field = AlertsManager.class.getDeclaredField("instances");
        field.setAccessible(true);
        // The cast fails with a ClassCastException if the entry at index 1 is not the OneSignal
        // manager, for example when setUp's order is changed.
        OneSignalAlertsManager manager = (OneSignalAlertsManager) ((List<?>) field.get(null)).get(1);
        for (AlertsSettings.AlertTopicInfo info : manager.getAlertsTopics().toBlocking().first()) {
            if (topic.equals(info.getTopic().getDisplayName())) {
                return info.isEnabled();
            }
        }
        throw new AssertionError(topic);
    }

    @Test
    public void alertSettingsTurnAlertsOnAndTheTopicSwitchesSetAndDeleteTags() throws Exception {
        View root = activity.getWindow().getDecorView();
        androidx.fragment.app.Fragment settings = activity.openAlertsSettings();
        // Runs the main thread's posted work so the settings fragment has a view before getView is
        // called on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        settings.getView().findViewById(com.dorbeza.R.id.enableAlerts).performClick();
        assertTrue(OneSignalNotificationService.getInstance().getAlertsStorage().isAlertEnabled());
        // no tag yet: the config's auto-subscribe topics count as on
        assertTrue(subscribed("Breaking news"));
        // Sports is not among the auto-subscribe topics, so with no tag yet it reads as off.
        assertFalse(subscribed("Sports"));
        // The switch is found by searching the whole window's view tree by its text, and null
        // means it is not shown yet.
        StartProgram.waitFor(() -> PushJobsTest.switchFor(root, "Sports") != null, 50);
        shadowOf(Looper.getMainLooper()).idle();
        PushJobsTest.switchFor(root, "Sports").performClick();
        assertTrue(subscribed("Sports"));
        // the auto-subscribed topic stays on once another topic is turned on
        assertTrue(subscribed("Breaking news"));
        // Lets the first switch change finish on the main thread before the same switch is clicked
        // again to turn Sports back off.
        shadowOf(Looper.getMainLooper()).idle();
        PushJobsTest.switchFor(root, "Sports").performClick();
        assertFalse(subscribed("Sports"));
    }

    @Test
    public void theManualSubscriptionUpdateIsPutToThePlayersEndpoint() {
        // The app's own Volley queue, which the storage's PUT goes through; the listener below
        // sees requests on that queue only.
        com.android.volley.RequestQueue queue = ((BaseApplication) activity.getApplication()).getMainAppController().getRequestQueue();
        List<String> puts = new ArrayList<>();
        // the request is kept from the network: only its address is looked at
        queue.addRequestEventListener((request, event) -> {
            // Only PUT requests are recorded, at the moment they are queued, so other traffic on
            // the queue is ignored.
            if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_QUEUED && request.getMethod() == com.android.volley.Request.Method.PUT) {
                puts.add(request.getUrl());
                // Cancelling right after queueing keeps the request from being sent.
                request.cancel();
            }
        });
        ((OneSignalAlertsStorage) OneSignalNotificationService.getInstance().getAlertsStorage())
                .volleyPutSubscriptionManually(activity, response -> { });
        // One manual update call must produce exactly one PUT.
        assertEquals(1, puts.size());
        // The URL is the failure message, so a wrong endpoint shows up in the report.
        assertTrue(puts.get(0), puts.get(0).startsWith("https://onesignal.com/api/v1/players/"));
    }

    @Test
    public void aPushIsKeptShownAndItsTapGoesThroughTheProxyToTheReadReceiver() throws Exception {
        // Alerts are switched on through the shared AlertsManager before the payload reaches the
        // service.
        AlertsManager.getInstance().setAlertsEnabled(true);
        String url = stubs.server.ContentServer.base() + "/story/harbor-bridge";
        // The custom field is a JSON string, not a nested object, and it carries the story address
        // under the key u. The alert field is expected back as the kept alert's kicker.
        JSONObject push = new JSONObject().put("title", "Harbor bridge reopens").put("alert", "The bridge is open again")
                .put("custom", new JSONObject().put("u", url).toString());
        // Builds the service with the payload under the json_payload extra, creates it, and starts
        // it once with flags 0 and start id 1.
        Robolectric.buildService(OneSignalNotificationService.class,
                new Intent().putExtra("json_payload", push.toString())).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until a notification exists and its content intent is set. The && short-circuit
        // means get(0) runs only on a non-empty list.
        StartProgram.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty()
                && shadowOf(manager).getAllNotifications().get(0).contentIntent != null, 100);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Harbor bridge reopens", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, shown.actions.length); // Read only: a web link can't be saved
        // Picks the kept alert by its story URL; get() throws if the push was not stored among the
        // recent notifications.
        NotificationData alert = AlertsManager.getInstance().getRecentNotifications().toBlocking().first().stream()
                .filter(a -> url.equals(a.getStoryUrl())).findFirst().get();
        assertEquals("The bridge is open again", alert.getKicker());

        // the tap reaches the proxy, which hands it to the provider's read receiver
        assertEquals(OSProxyReceiver.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        shown.contentIntent.send();
        // Lets the proxy receiver handle the tap and send its forward before the recorded
        // broadcasts are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The last recorded broadcast is the one forwarded to ReadArticleReceiver, and it carries
        // the story address as its url extra.
        assertEquals(ReadArticleReceiver.class.getName(), sent.get(sent.size() - 1).getComponent().getClassName());
        assertEquals(url, sent.get(sent.size() - 1).getStringExtra("url"));
    }

    @Test
    public void aStoryPushWithExtraDataReadsAndSavesItsStory() throws Exception {
        AlertsManager.getInstance().setAlertsEnabled(true);
        // Unlike the web link above, this push also carries an object under the key a with a
        // Composer ID, which gives the notification both Read and Save.
        JSONObject push = new JSONObject().put("title", "Harbor bridge reopens").put("custom", new JSONObject()
                .put("u", "app://127.0.0.1:18302/news/harbor-bridge").put("a", new JSONObject().put("Composer ID", "harbor-bridge")).toString());
        Robolectric.buildService(OneSignalNotificationService.class,
                new Intent().putExtra("json_payload", push.toString())).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for the actions array rather than the content intent, since the test uses the
        // action buttons.
        StartProgram.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty()
                && shadowOf(manager).getAllNotifications().get(0).actions != null, 100);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // The expected address is the push's link with https in place of the link's own scheme,
        // host, port and path unchanged.
        String url = "https://127.0.0.1:18302/news/harbor-bridge";
        // Read opens the story from the screen in front; Save keeps it under the address that Read opens
        shown.actions[0].actionIntent.send();
        // The condition never holds, so this only lets up to 5 of waitFor's time units pass for
        // the Read action to start its activity.
        StartProgram.waitFor(() -> false, 5);
        assertEquals(url, shadowOf(activity).getNextStartedActivity().getStringExtra("ArticlesActivity.article"));
        shown.actions[1].actionIntent.send();
        // takeSaved from the proxy receiver test checks that the app saved exactly the address
        // that Read opened.
        assertTrue(com.lorvalor.urbanairship.ProxyReceiverTest.takeSaved((com.dorbeza.LatApp) activity.getApplication(), url));
    }
}
