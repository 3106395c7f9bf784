/*
 * Checks the alerts tab and push handling under Robolectric: the topic switches, a push handed to
 * the push service, where an alert's tap leads, the proxy receiver's forwarding of Save, and the
 * alerts dialog's two buttons. startWithThisApplicationsAlerts and switchFor are static helpers
 * that OneSignalJobsTest also uses. setUp calls the first, so each test begins with only the
 * current application's registrations in AlertsManager's static lists and with the stub servers
 * running.
 */
package com.dorbeza.activities;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.dorbeza.LatApp;
import com.dorbeza.start.StartProgram;
import com.evrerel.flagship.content.notifications.NotificationData;
import com.ixtania.pushnotifications.PushNotificationFactory;
import com.ixtania.pushnotifications.PushNotificationProxyReceiver;
import com.ixtania.pushnotifications.PushNotificationService;
import com.pushly.android.models.PNNotification;
import com.selrator.BaseMainActivity;
import com.selrator.articles.ArticlesActivity;
import com.selrator.notifications.AlertsManager;
import com.selrator.notifications.SaveArticleReceiver;
import com.selrator.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alerts and push: the topics of the Alerts tab, a push kept among the alerts, its tap, its action buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushJobsTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = startWithThisApplicationsAlerts();
    }

    /** Starts the main screen on the stubs; the alerts manager's registrations are static lists, which each earlier
     *  test's application added to, so only this application's (the last) are kept. */
    static MainActivity startWithThisApplicationsAlerts() throws Exception {
        // Both static registration lists are trimmed the same way.
        for (String name : new String[]{"instances", "alertDataStores"}) {
            java.lang.reflect.Field field = AlertsManager.class.getDeclaredField(name);
            field.setAccessible(true);
            List<?> registered = (List<?>) field.get(null);
            // Clearing subList(0, size-1) removes every entry but the last; for example, three
            // entries lose indices 0 and 1. On an empty list, Math.max keeps the end index at 0,
            // where size-1 would be -1 and subList would throw.
            registered.subList(0, Math.max(0, registered.size() - 1)).clear();
        }
        StubServers.startAll();
        // setup() takes the main screen through create, start and resume, and it runs against the
        // stubs started just before.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Waits up to 100 of StartProgram.waitFor's time units for the condition.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        com.dorbeza.start.StartProgram.waitFor(done, 100);
    }

    /**
     * Depth-first search that checks the view itself before its children, in child index order. It
     * returns the first CompoundButton whose text matches exactly, or null, and callers use null
     * inside waitFor as "not shown yet".
     */
    static CompoundButton switchFor(View view, String text) {
        if (view instanceof CompoundButton && text.equals(((CompoundButton) view).getText().toString())) {
            return (CompoundButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CompoundButton found = switchFor(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void alertsTabTopicsAndAReceivedPushThatOpensItsStory() throws Exception {
        View root = activity.getWindow().getDecorView();
        activity.getNavPanel().setActiveTabId(BaseMainActivity.TAB_ALERTS);
        // the tab shows the alerts list (the config doesn't put the settings on top); Customize opens the topics
        waitFor(() -> activity.findViewById(com.dorbeza.R.id.customizeButton) != null);
        activity.findViewById(com.dorbeza.R.id.customizeButton).performClick();
        waitFor(() -> switchFor(root, "Sports") != null);
        assertTrue(StartProgram.texts(root).contains("Breaking news"));
        switchFor(root, "Sports").performClick();
        // The click stores the topic under the lower-case key sports in the PushTopics
        // preferences; the false default makes a missing key fail the check.
        assertTrue(activity.getSharedPreferences("PushTopics", Context.MODE_PRIVATE).getBoolean("sports", false));

        String url = "https://127.0.0.1:18302/story/harbor-bridge";
        // The push goes straight into the service's received callback with id 7, title, body, a
        // null field and the story URL, with no real delivery.
        PushNotificationService.getInstance().pushlyRemoteNotificationReceived(activity,
                new PNNotification(7, "Harbor bridge reopens", "The bridge is open again", null, url));
        List<NotificationData> alerts = AlertsManager.getInstance().getRecentNotifications().toBlocking().first();
        // get() throws unless the service kept an alert with this story URL.
        NotificationData alert = alerts.stream().filter(a -> url.equals(a.getStoryUrl())).findFirst().get();
        assertEquals("Harbor bridge reopens", alert.getHeadline());

        // a tap on the push's page: the app opens the story as an alert in the article pager
        ((LatApp) activity.getApplication()).openNotification(url);
        // openNotification starts the pager, and that is the next activity the shadow recorded.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(LatArticlesActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra(ArticlesActivity.PARAM_IS_NOTIFICATION, false));
        // a web alert of the list opens in the web view
        activity.openNotification(url, alert.getType(), null);
        assertEquals(WebViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAlertWithAPlainHttpAddressOpensThatAddress() {
        String url = stubs.server.ContentServer.base() + "/sports/river-cup-final";
        // An empty type leaves the address alone to decide where the alert opens.
        activity.openNotification(url, "", null);
        // The address reaches the reader unchanged, under the ArticlesActivity.article extra.
        assertEquals(url, shadowOf(activity).getNextStartedActivity().getStringExtra("ArticlesActivity.article"));
    }

    @Test
    public void saveButtonOfAnAlertGoesToTheSaveReceiver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = stubs.server.ContentServer.base() + "/sports/river-cup-final";
        // The bundle mimics the data of a push's Save button: the intent type set to save, plus
        // the story address.
        Bundle data = new Bundle();
        data.putString(PushNotificationFactory.EXTRA_INTENT_TYPE, PushNotificationFactory.EXTRA_INTENT_TYPE_SAVE);
        data.putString(PushNotificationFactory.APP_URL, url);
        // The broadcast is sent explicitly to the proxy receiver, with the bundle under
        // additional_data.
        app.sendBroadcast(new Intent(app, PushNotificationProxyReceiver.class).putExtra("additional_data", data));
        // the proxy hands the action to the provider's save receiver
        shadowOf(Looper.getMainLooper()).idle();
        // Index 0 is this test's own broadcast to the proxy, so the proxy's forward is the next
        // one recorded.
        Intent forwarded = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals(SaveArticleReceiver.class.getName(), forwarded.getComponent().getClassName());
        assertEquals(url, forwarded.getBundleExtra("additional_data").getString(PushNotificationFactory.APP_URL));
    }

    @Test
    public void alertsDialogNotNowLeavesAlertsOffAndTurnOnGivesUsableSwitches() throws Exception {
        View root = activity.getWindow().getDecorView();
        // The same path runs once per button; tapping Home first makes the Alerts tap enter the
        // tab again.
        for (String button : new String[]{"Not now", "Turn on alerts"}) {
            StartProgram.tap(root, "Home");
            StartProgram.tap(root, "Alerts");
            waitFor(() -> StartProgram.texts(root).contains("Edit your settings"));
            StartProgram.tap(root, "Edit your settings");
            shadowOf(Looper.getMainLooper()).idle();
            // The button is looked for only inside the alerts-settings fragment's view, so a
            // same-named text elsewhere is not tapped.
            StartProgram.tap(activity.getSupportFragmentManager().findFragmentByTag("alerts-settings").getView(), button);
            waitFor(() -> switchFor(root, "Sports") != null);
            // The expected value is true only for Turn on alerts, and the button's text serves as
            // the failure message.
            assertEquals(button, button.equals("Turn on alerts"), AlertsManager.getInstance().isAlertsEnabled());
            assertEquals(button, button.equals("Turn on alerts"), switchFor(root, "Sports").isEnabled());
        }
    }
}
