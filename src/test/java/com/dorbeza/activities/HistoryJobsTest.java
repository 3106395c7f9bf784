/*
 * Checks that section tab selections made while alerts are off bring up the alerts dialog only on
 * the third, and that the dialog's enable button turns alerts on and moves the nav panel to the
 * alerts tab.
 */
package com.dorbeza.activities;

import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.evrerel.view.AppBarLayoutWithTabs;
import com.selrator.BaseMainActivity;
import com.selrator.notifications.AlertsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's alerts dialog, offered after three section tab selections while alerts are off. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HistoryJobsTest {

    @Test
    public void thirdSectionTabOffersAlertsAndTheChoiceTurnsThemOn() throws Exception {
        MainActivity activity = PushJobsTest.startWithThisApplicationsAlerts();
        assertFalse(AlertsManager.getInstance().isAlertsEnabled());
        AppBarLayoutWithTabs tabs = activity.findViewById(com.dorbeza.R.id.appbar);
        // three taps in a row, faster than the looper runs
        tabs.getTabAt(1).select();
        tabs.getTabAt(2).select();
        // After two selections the tag finds no dialog fragment yet.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("alerts-app-dialog"));
        tabs.getTabAt(3).select();
        // Idling runs the queued work, including the fragment transaction, so the dialog can be
        // found by its tag afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        // Position 3 confirms that the third selection took despite the dialog.
        assertEquals(3, (int) tabs.getSelectedTabPosition());

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alerts-app-dialog");
        // The enable button sits in the dialog's own window, so it is looked up there and not in
        // the activity.
        dialog.getDialog().findViewById(com.dorbeza.R.id.enableAlerts).performClick();
        assertTrue(AlertsManager.getInstance().isAlertsEnabled());
        assertEquals(BaseMainActivity.TAB_ALERTS, activity.getNavPanel().getActiveTabId());
    }
}
