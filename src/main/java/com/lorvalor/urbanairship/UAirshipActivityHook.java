/*
 * Attaches the Urban Airship in-app message plugin to an activity when that activity is a
 * BaseMainActivity; other activities are left as they are.
 */
package com.lorvalor.urbanairship;

import android.app.Activity;

import com.selrator.BaseMainActivity;
import com.evrerel.plugins.ActivityHook;

public class UAirshipActivityHook implements ActivityHook {
    @Override
    public void install(Activity host) {
        if (host instanceof BaseMainActivity) {
            BaseMainActivity activity = (BaseMainActivity) host;
            activity.registerPlugin(new UAirshipActivityPlugin(activity));
        }
    }
}
