/*
 * Preference screen whose entries come from the wapo_settings_preferences XML resource, loaded in
 * onCreate; newInstance takes no arguments and passes no state.
 */
package com.evrerel.sdk.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.evrerel.sdk.R;

public final class WapoSettingsFragment extends PreferenceFragment {

    public static WapoSettingsFragment newInstance() {
        return new WapoSettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.wapo_settings_preferences);
    }
}
