package com.dorbeza.mainapp;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.selrator.MainCrashWrapper;

/**
 * Reports handled exceptions to crash reporting, as non-fatal entries of its log.
 */
public class MainCrashWrapperImpl implements MainCrashWrapper {

    public MainCrashWrapperImpl(Context context) {
    }

    @Override
    public void sendException(Throwable throwable) {
        FirebaseCrashlytics.getInstance().log("Non-fatal: " + Log.getStackTraceString(throwable));
    }
}
