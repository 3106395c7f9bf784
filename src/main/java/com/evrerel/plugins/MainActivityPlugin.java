package com.evrerel.plugins;

import com.google.android.material.tabs.TabLayout;

/** A plugin of the main activity: it is also told when a section tab of the top bar is selected. */
public abstract class MainActivityPlugin extends ActivityPlugin {

    public MainActivityPlugin() {
    }

    /** Whether the app has alert topics to choose from. */
    public abstract boolean hasAlertTopics();

    /** Whether the alert settings come first in the alerts screen. */
    public abstract boolean isNotificationSettingsOnTop();

    public void onTopBarTabSelected(TabLayout.Tab tab) {
    }
}
