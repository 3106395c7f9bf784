/*
 * Shows the alert settings dialog once, after the user has selected enough top-bar tabs while
 * alerts are disabled. Each onResume and each tab selection re-checks the conditions, and tab
 * selections also raise an in-memory counter. The threshold comes from NotificationService on the
 * first check and is kept in a field afterwards. A stored preference marks the dialog as shown so
 * it does not appear again.
 */
package com.evrerel.plugins.notifications;

import android.os.Bundle;

import com.google.android.material.tabs.TabLayout;
import com.selrator.BaseMainActivity;
import com.selrator.notifications.AlertSettingsFragment;
import com.selrator.notifications.AlertsManager;
import com.selrator.notifications.NotificationService;
import com.selrator.settings.BasePrefUtils;
import com.evrerel.plugins.MainActivityPlugin;

public class NotificationsActivityPlugin extends MainActivityPlugin {

    /**
     * Holds -1 until the first check loads the threshold; a negative threshold never lets the
     * dialog show.
     */
    private int actionsBeforeAlertDialog = -1;
    private boolean propertiesLoaded = false;
    /**
     * Counts tab selections for this instance only; it is not stored, so a new instance starts
     * again at zero.
     */
    private int tabSwipeCount;

    private final BaseMainActivity baseMainActivity;

    public NotificationsActivityPlugin(BaseMainActivity baseMainActivity) {
        this.baseMainActivity = baseMainActivity;
    }

    /**
     * Only the first call reads NotificationService; it marks the value loaded but does not store
     * it, relying on scheduleAlertsDialog to write it into actionsBeforeAlertDialog before the
     * next call.
     */
    private int readActionsBeforeCount() {
        if (propertiesLoaded) {
            return this.actionsBeforeAlertDialog;
        } else {
            int val = NotificationService.getNotificationActionCount(baseMainActivity);
            this.propertiesLoaded = true;
            return val;
        }
    }

    private void scheduleAlertsDialog() {
        AlertsManager alertsManager = AlertsManager.getInstance();
        boolean alertsEnabled = alertsManager.isAlertsEnabled();
        if (!BasePrefUtils.isAlertsDialogShown(baseMainActivity) && !alertsEnabled) {
            int actionstBeforeAlertDialog = readActionsBeforeCount();
            this.actionsBeforeAlertDialog = actionstBeforeAlertDialog;
            // With a threshold of 3, the first and second selections give false and the third
            // gives 3 >= 3, which shows the dialog; a threshold of 0 shows it on the first
            // onResume, and -1 never does.
            boolean bActionsBeforeDialogReached = actionstBeforeAlertDialog >= 0 && tabSwipeCount >= actionstBeforeAlertDialog;
            if (bActionsBeforeDialogReached) {
                showAlertsDialog();
            }
        }
    }

    private void showAlertsDialog() {
        AlertSettingsFragment dialog = new AlertSettingsFragment();
        Bundle b = new Bundle();
        b.putInt("param_screenType", 1);
        dialog.setArguments(b);

        dialog.show(baseMainActivity.getSupportFragmentManager(), "alerts-app-dialog");
        // The dialog is marked as shown right after it is displayed, so the preference check in
        // scheduleAlertsDialog blocks every later attempt.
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
    public void onTopBarTabSelected(TabLayout.Tab tab) {
        super.onTopBarTabSelected(tab);
        // The counter is raised before the check, so this selection already counts toward the
        // threshold.
        tabSwipeCount++;
        scheduleAlertsDialog();
    }
}
