/*
 * Runs once per launch: it bootstraps the SDK imported at the top with client and app ids from
 * string resources, then picks the next screen from a flag in secure_preferences. It finishes at
 * once, so Back from the next screen never returns here.
 */
package com.ixrovex.universalnews.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.adobe.mobile.Config;
import com.cyvarix.next.ct.R;
import com.comscore.analytics.comScore;
import com.meldelio.Meldelio;
import com.ixrovex.universalnews.MainActivity;

/**
 * Checks if the onboarding slides have been shown. Leads straight to MainActivity if so,
 * to OnboardingActivity otherwise.
 */
public class OnboardingDetectorActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Meldelio.bootstrap(this, getString(R.string.meldelio_client_id), getString(R.string.meldelio_app_id), true);

        SharedPreferences preferences = getSharedPreferences("secure_preferences", Context.MODE_PRIVATE);

        // OnboardingActivity.goToMainActivity sets this flag; it defaults to false, so a fresh
        // install gets the walkthrough.
        if (preferences.getBoolean("onboarding_slides_shown", false)) {
            Intent intent = new Intent(this, MainActivity.class);
            String pushManagerId = getIntent().getStringExtra("p2pid-key");

            // The p2pid-key extra is forwarded to MainActivity only when it is non-null and
            // non-empty; on the onboarding path it is not passed on.
            if (!TextUtils.isEmpty(pushManagerId)) {
                intent.putExtra("p2pid-key", pushManagerId);
            }

            startActivity(intent);
        } else
            startActivity(new Intent(this, OnboardingActivity.class));

        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with comScore.onEnterForeground in onResume.
        comScore.onExitForeground();
    }

    @Override
    public void onResume() {
        super.onResume();
        Config.collectLifecycleData();
        comScore.onEnterForeground();
    }
}
