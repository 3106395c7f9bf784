/*
 * Shows one settings screen in the settings_container, chosen by the "fragment_key" integer extra
 * of the launching intent. Key 2 shows SupportFragment, key 3 shows the privacy policy page when
 * online, and any other value or no extras shows SettingsFragment. Every commit is added to the
 * back stack. Both the system back button and the toolbar navigation icon go through popFragment,
 * so a single rule decides when the activity closes.
 */
package com.ixrovex.universalnews.settings;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.adobe.mobile.Config;
import com.cyvarix.next.ct.R;
import com.cyvarix.next.util.NetworkUtilities;
import com.ixrovex.universalnews.BaseActivity;

/**
 * Manages the Settings parent.
 */
public class SettingsActivity extends BaseActivity {

    /**
     * The first fragment is itself added to the back stack, so a count of 1 means only the initial
     * screen is showing; popping it would leave an empty container, so the activity finishes
     * instead. For example, Settings then Terms of Use gives a count of 2, and back pops to
     * Settings; back again sees 1 and finishes. A count of 0 (the offline key 3 case) also
     * finishes.
     */
    private void popFragment() {
        if(getFragmentManager().getBackStackEntryCount() <= 1)
            finish();
        else
            getFragmentManager().popBackStack();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.settings_activity;
    }

    @Override
    public void onBackPressed() {
        popFragment();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls to the default branch when there are no extras. Bundle.getInt also yields 0 for an
        // absent key, which likewise reaches the default branch.
        int key = -1;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            key = extras.getInt("fragment_key");
        }

        switch(key) {
        case 2: // Support
            getFragmentManager().beginTransaction().replace(R.id.settings_container, new SupportFragment()).addToBackStack(null).commit();
            getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popFragment();
                }
            });
            break;
        case 3: // Privacy Policy
            // When offline, nothing is committed and the toolbar listener is left as is, so the
            // container stays empty until back finishes the activity.
            if (NetworkUtilities.isOnline(this)) {
                InAppWebFragment newFragment = new InAppWebFragment();

                Bundle args = new Bundle();
                args.putInt("type", 1);
                args.putString("uri", getResources().getString(R.string.privacy_policy_url));
                newFragment.setArguments(args);

                getFragmentManager().beginTransaction().replace(R.id.settings_container, newFragment).addToBackStack(null).commit();
                getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popFragment();
                    }
                });
            } else {
                NetworkUtilities.showOfflineToast(this);
            }
            break;
        default: // Default to Settings
            getFragmentManager().beginTransaction().replace(R.id.settings_container, new SettingsFragment()).addToBackStack(null).commit();
            getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popFragment();
                }
            });
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate.
        Config.collectLifecycleData();
    }
}
