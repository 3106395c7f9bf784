package com.evrerel.plugins;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * A piece of an activity's behaviour, told of the activity's lifecycle and menu by {@link CompositeActivity}.
 * Every callback does nothing unless the plugin overrides it; the menu callbacks return false (not handled).
 */
public abstract class ActivityPlugin {

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onBackPressed() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /** Called after the activity set its content view, so the plugin can find its views. */
    public void setContentView(int layoutResID) {
    }
}
