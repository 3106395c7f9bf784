/*
 * Follows the alerts tab of the main screen from empty to one received alert. The tab first shows
 * its empty text and header. A push delivered through the push service then adds a row, and a tap
 * on that row opens the alert and marks it read in AlertsManager.
 */
package com.dorbeza.activities;

import android.view.View;

import com.dorbeza.start.StartProgram;
import com.evrerel.flagship.content.notifications.NotificationData;
import com.ixtania.pushnotifications.PushNotificationService;
import com.pushly.android.models.PNNotification;
import com.selrator.BaseMainActivity;
import com.selrator.notifications.AlertsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Alerts tab's list of received alerts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AlertsListTest {

    /**
     * Built anew before each test by the shared start helper in PushJobsTest.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = PushJobsTest.startWithThisApplicationsAlerts();
    }

    @Test
    public void aReceivedAlertShowsInTheListAndOpens() throws Exception {
        View root = activity.getWindow().getDecorView();
        activity.getNavPanel().setActiveTabId(BaseMainActivity.TAB_ALERTS);
        // The empty text shows once the tab has loaded its list, which the header check below then
        // relies on.
        StartProgram.waitFor(() -> StartProgram.texts(root).contains("No alerts yet"), 50);
        assertTrue(StartProgram.texts(root).contains("Last 72 hours"));

        String url = stubs.server.ContentServer.base() + "/story/harbor-bridge";
        // The alert carries the address of a story on the content stub; once it is delivered the
        // list refreshes and shows its title.
        PushNotificationService.getInstance().pushlyRemoteNotificationReceived(activity,
                new PNNotification(8, "Harbor bridge reopens", "The bridge is open again", null, url));
        StartProgram.waitFor(() -> StartProgram.texts(root).contains("Harbor bridge reopens"), 50);
        assertFalse(StartProgram.texts(root).contains("No alerts yet"));

        // a tap marks the alert read and opens it
        View row = activity.findViewById(com.dorbeza.R.id.sf_module_text_panel);
        // findViewById returns the first matching row; with one alert received that row is the
        // alert's own.
        row.performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        // toBlocking().first() takes the first list the recent-notifications stream emits; its
        // first entry is the one alert received.
        NotificationData alert = AlertsManager.getInstance().getRecentNotifications().toBlocking().first().get(0);
        assertTrue(alert.isRead());
    }
}
