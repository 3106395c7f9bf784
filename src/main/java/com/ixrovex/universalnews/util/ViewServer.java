package com.ixrovex.universalnews.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The view-debugging registry: activities add their windows so a hierarchy viewer can list them in debuggable
 * builds. In a release build it keeps nothing.
 */
public class ViewServer {
    private static ViewServer instance;
    private final boolean enabled;
    private final Map<Activity, String> windows = Collections.synchronizedMap(new WeakHashMap<Activity, String>());

    private ViewServer(boolean enabled) {
        this.enabled = enabled;
    }

    public static synchronized ViewServer get(Context context) {
        if (instance == null) {
            ApplicationInfo info = context.getApplicationInfo();
            instance = new ViewServer((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        return instance;
    }

    public void addWindow(Activity activity) {
        if (enabled) {
            windows.put(activity, activity.getTitle() == null ? activity.getClass().getName() : activity.getTitle().toString());
        }
    }

    public void removeWindow(Activity activity) {
        windows.remove(activity);
    }
}
