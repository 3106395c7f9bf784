/*
 * Shows the settings screen: sets the settings layout and toolbar title, then opens the
 * preferences fragment, with R.id.fragment_container given as the fragment container id.
 */
package com.evrerel.sdk.settings;

import android.os.Bundle;

import com.selrator.BaseFragmentActivity;
import com.evrerel.sdk.R;

public class WapoSettingsActivity extends BaseFragmentActivity {

    @Override
    public int getFragmentContainerViewId() {
        return R.id.fragment_container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initToolbar(getString(R.string.settings_toolbar_title));
        openFragment(WapoSettingsFragment.newInstance(), false);
    }
}
