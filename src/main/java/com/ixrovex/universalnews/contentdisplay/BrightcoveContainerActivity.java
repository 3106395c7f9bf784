/*
 * Shows one video fragment in this activity, passing it the reference id and ad zone from the
 * launching intent's extras, and closes itself when playback finishes or back is pressed. After
 * the activity is recreated, the fragment already in the container is reused rather than added a
 * second time.
 */
package com.ixrovex.universalnews.contentdisplay;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import android.support.v4.app.Fragment;

import com.adobe.mobile.Config;
import com.cyvarix.next.ct.R;
import com.ixrovex.universalnews.BaseActivity;

public class BrightcoveContainerActivity extends BaseActivity {

    private final String TAG = getClass().getSimpleName();
    private String mReferenceId, mAdZone;

    @Override
    protected int getLayoutResource() {
        return R.layout.bc_container_activity;
    }

    @Override
    public void onBackPressed() {
        // Close the activity instead of popping the fragment back stack.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.bc_container_activity);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // A missing extra leaves the field null, and null is then passed on to the fragment
            // unchanged.
            mReferenceId = getIntent().getExtras().getString("reference_id", null);
            mAdZone = getIntent().getExtras().getString("ad_zone_id", null);
        }

        // After recreation the fragment manager has already restored the earlier fragment here, so
        // it is reused to keep only one player.
        Fragment existing = getSupportFragmentManager().findFragmentById(android.support.design.R.id.container);
        BrightcoveVideoViewFragment frag = existing instanceof BrightcoveVideoViewFragment
                ? (BrightcoveVideoViewFragment) existing : new BrightcoveVideoViewFragment();
        // Runs for both new and reused fragments, so a reused fragment also gets the values from
        // the current intent.
        frag.setValues(mReferenceId, mAdZone);

        // Only a newly built fragment gets arguments and an add transaction; a reused one is
        // already in the container.
        if (frag != existing) {
            Bundle args = new Bundle();
            args.putString("k_reference_id", mReferenceId);
            args.putString("k_ad_zone", mAdZone);
            frag.setArguments(args);

            getSupportFragmentManager().beginTransaction()
                    .add(android.support.design.R.id.container, frag)
                    .addToBackStack(null).commitAllowingStateLoss();
        }

        // Only finished acts. The fragment also calls it with 0 when catalog lookup fails or the
        // ad timeout runs out with no ad started, so those cases close the activity too.
        frag.addVideoPlayCallback(new VideoPlayCallback() {
            @Override
            public void start() {

            }

            @Override
            public void play() {

            }

            @Override
            public void pause() {

            }

            @Override
            public void adFinished() {

            }

            @Override
            public void finished(int duration) {
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Config.collectLifecycleData();
        super.onResume();
    }


}
