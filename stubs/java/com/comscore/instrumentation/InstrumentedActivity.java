// Stand-in for the 3.x audience-measurement SDK's instrumented activity: an Activity that reports foreground and
// background to comScore.
package com.comscore.instrumentation;

import android.app.Activity;

import com.comscore.analytics.comScore;

public class InstrumentedActivity extends Activity {
    @Override
    protected void onResume() {
        super.onResume();
        comScore.onEnterForeground();
    }

    @Override
    protected void onPause() {
        super.onPause();
        comScore.onExitForeground();
    }
}
