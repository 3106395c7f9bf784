/*
 * Forwards exceptions reported through the MainCrashWrapper interface to Crashlytics as non-fatal
 * logged exceptions.
 */
package com.evrerel.sdk.crashwrapper;

import com.crashlytics.android.Crashlytics;
import com.selrator.MainCrashWrapper;

public final class WapoCrashWrapperImpl implements MainCrashWrapper {

    @Override
    public void sendException(Throwable throwable) {
        Crashlytics.logException(throwable);
    }
}
