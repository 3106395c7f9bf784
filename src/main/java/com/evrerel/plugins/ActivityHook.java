package com.evrerel.plugins;

import android.app.Activity;

/**
 * A part of the app wired into an activity when it starts (for example a plugin registered with the main screen).
 */
public interface ActivityHook {
    void install(Activity host);
}
