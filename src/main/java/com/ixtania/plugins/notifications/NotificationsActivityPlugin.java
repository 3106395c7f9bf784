/*
 * Shows the alert-settings dialog at most once, as recorded by BasePrefUtils, and only while
 * alerts are disabled and the dialog has not yet been recorded as shown. The check runs on every
 * resume and on each top-bar tab selection. The dialog appears once the in-memory tab-selection
 * count reaches a threshold read from NotificationService. That threshold is read on the first
 * check and then cached for the life of this object.
 */
package com.ixtania.plugins.notifications;

import android.os.Bundle;

import com.google.android.material.tabs.TabLayout;
import com.selrator.BaseMainActivity;
import com.selrator.notifications.AlertSettingsFragment;
import com.selrator.notifications.AlertsManager;
import com.selrator.notifications.NotificationService;
import com.selrator.settings.BasePrefUtils;
import com.evrerel.plugins.MainActivityPlugin;

public class NotificationsActivityPlugin extends MainActivityPlugin {

    private final BaseMainActivity baseMainActivity;

    // -1 until read from NotificationService
    private int actionsBeforeAlertDialog = -1;
    /**
     * Counts top-bar tab selections made through this instance; it lives only in memory and is
     * never persisted.
     */
    private int tabSwipeCount;
    /**
     * Set once the threshold has been read, so later checks reuse actionsBeforeAlertDialog instead
     * of asking NotificationService again.
     */
    private boolean propertiesLoaded = false;

    public NotificationsActivityPlugin(BaseMainActivity baseMainActivity) {
        this.baseMainActivity = baseMainActivity;
    }

    /**
     * The first call returns the configured value, and the caller stores it in
     * actionsBeforeAlertDialog. Later calls return that stored field, so the cache depends on
     * scheduleAlertsDialog doing the assignment.
     */
    private int readActionsBeforeCount() {
        if (propertiesLoaded) {
            return actionsBeforeAlertDialog;
        } else {
            final int configValue = NotificationService.getNotificationActionCount(baseMainActivity);
            propertiesLoaded = true;
            return configValue;
        }
    }

    private void scheduleAlertsDialog() {
        final boolean alertsDisabled = !AlertsManager.getInstance().isAlertsEnabled();

        if (!BasePrefUtils.isAlertsDialogShown(baseMainActivity) && alertsDisabled) {
            final int index = readActionsBeforeCount();
            actionsBeforeAlertDialog = index;
            // A negative threshold never shows the dialog. With a threshold of 3, the third tab
            // selection (count 3 ≥ 3) shows it. With a threshold of 0, the first resume shows it.
            if (actionsBeforeAlertDialog >= 0 && tabSwipeCount >= actionsBeforeAlertDialog) {
                showAlertsDialog();
            }
        }
    }

    private void showAlertsDialog() {
        AlertSettingsFragment settingsFragment = new AlertSettingsFragment();
        Bundle args = new Bundle();
        args.putInt("param_screenType", 1);
        settingsFragment.setArguments(args);
        settingsFragment.show(baseMainActivity.getSupportFragmentManager(), "alerts-app-dialog");
        // Recorded right after showing, so the shown check at the top of scheduleAlertsDialog
        // blocks every later resume or tab selection.
        BasePrefUtils.setAlertsDialogShown(baseMainActivity, true);
    }

    @Override
    public boolean hasAlertTopics() {
        return NotificationService.hasAlertTopics(baseMainActivity);
    }

    @Override
    public boolean isNotificationSettingsOnTop() {
        return NotificationService.isAlertSettingsOnTop(baseMainActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        scheduleAlertsDialog();
    }

    @Override
    public void onTopBarTabSelected(TabLayout.Tab selectedTab) {
        super.onTopBarTabSelected(selectedTab);
        // The count goes up before the check, so the selection that reaches the threshold is the
        // one that opens the dialog.
        tabSwipeCount++;
        scheduleAlertsDialog();
    }
}
