package com.evrerel.plugins;

import android.app.Activity;

/** A part of the app wired into each activity as it starts. */
public interface ActivityHook {

    void install(Activity activity);
}
