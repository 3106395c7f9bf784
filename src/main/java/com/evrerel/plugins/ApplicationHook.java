package com.evrerel.plugins;

import com.selrator.BaseApplication;

/** A part of the app wired in at application start. */
public interface ApplicationHook {

    void install(BaseApplication application);
}
