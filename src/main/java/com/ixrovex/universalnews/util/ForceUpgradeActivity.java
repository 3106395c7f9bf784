/*
 * Builds a centred vertical column in code, holding a message and an update button, and makes it
 * the whole screen. The button first asks for a market: link to this package's listing. It falls
 * back to the web listing when nothing handles that scheme. Back does not return to an earlier
 * screen of the app; it closes the task instead.
 */
package com.ixrovex.universalnews.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvarix.next.ct.R;

/**
 * Shown instead of the app when the profile's minimum version is above this one: it asks the reader to update and
 * opens the app's store page.
 */
public class ForceUpgradeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Converts 24dp to pixels, so at density 2.0 the padding is 48px; the cast drops any
        // fraction.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(this);
        message.setText(R.string.force_upgrade_message);
        message.setGravity(Gravity.CENTER);
        layout.addView(message);
        Button update = new Button(this);
        update.setText(R.string.force_upgrade_button);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The market scheme needs a store app to handle it. When none is installed,
                    // startActivity throws ActivityNotFoundException and the catch opens the web
                    // listing for the same package name.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });
        layout.addView(update);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        // Finishes this activity and every activity below it in the task with the same affinity,
        // so the reader cannot step back past this screen.
        finishAffinity();
    }
}
