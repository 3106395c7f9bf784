/*
 * Stand-in (part A) for the push SDK. There is no push service here: the configuration is kept, the permission prompt
 * answers "not granted", the user profile's attributes are kept in memory, and no notification ever arrives, so the
 * registered lifecycle callbacks are never called.
 */
package com.pushly.android;

import android.content.Context;

import com.pushly.android.callbacks.PNNotificationLifecycleCallbacks;
import com.pushly.android.models.PNApplicationConfig;
import com.pushly.android.models.PNError;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class PushSDK {

    private static String appKey;
    private static final List<PNNotificationLifecycleCallbacks> CALLBACKS = new ArrayList<>();

    private PushSDK() {
    }

    public static void setConfiguration(String key, Context context) {
        appKey = key;
    }

    public static void getConfiguration(Function2<? super PNApplicationConfig, ? super PNError, Unit> callback) {
        if (appKey == null) {
            callback.invoke(null, new PNError("not configured"));
        } else {
            callback.invoke(new PNApplicationConfig(appKey), null);
        }
    }

    public static void showNativeNotificationPermissionPrompt(
            Function3<? super Boolean, ? super String, ? super PNError, Unit> callback) {
        callback.invoke(false, "denied", new PNError("no push service"));
    }

    public static void registerNotificationLifecycleCallbacks(PNNotificationLifecycleCallbacks callbacks) {
        CALLBACKS.add(callbacks);
    }

    /** The user's profile attributes; each holds a set of values. */
    public static final class UserProfile {
        private static final Map<String, Set<Object>> ATTRIBUTES = new LinkedHashMap<>();

        private UserProfile() {
        }

        public static synchronized void append(String key, List<?> values) {
            Set<Object> set = ATTRIBUTES.get(key);
            if (set == null) {
                set = new LinkedHashSet<>();
                ATTRIBUTES.put(key, set);
            }
            set.addAll(values);
        }

        public static synchronized void remove(String key, List<?> values) {
            Set<Object> set = ATTRIBUTES.get(key);
            if (set != null) {
                set.removeAll(values);
            }
        }
    }
}
