package com.lanvalor.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Service responsible for initializing the Lanvalor SDK.
 */
public class InitializationService extends IntentService {
    private static final String TAG = InitializationService.class.getSimpleName();
    /**
     * Evaluates to "com.lanvalor.sdk.ACTION.InitializationService". Only receivers registered with
     * getIntentFilter match it.
     */
    private static final String ACTION = "com.lanvalor.sdk.ACTION." + InitializationService.class.getSimpleName();

    /**
     * Starts the Initialization Service
     *
     * @param context The system context
     */
    public static void startService(Context context) {
        Intent serviceIntent = new Intent(context, InitializationService.class);
        context.startService(serviceIntent);
    }

    /**
     * Used to register for initialization completion broadcast action intent
     *
     * @return The intent filter used to register the intent
     */
    public static IntentFilter getIntentFilter() {
        return new IntentFilter(ACTION);
    }

    public InitializationService() {
        super(InitializationService.class.getName());
    }

    /**
     * A manifest without meta-data makes parse throw NullPointerException, which is logged and
     * skipped.
     */
    private void checkApplicationManifest() {
        try {
            ApplicationInfo appInfo =
                    getPackageManager().getApplicationInfo(getApplicationContext().getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            ManifestUtil.parse(metaData);
        } catch (PackageManager.NameNotFoundException exception) {
            YMLogger.w(TAG, "NameNotFoundException, parsing metadata");
        } catch (NullPointerException exception) {
            YMLogger.w(TAG, "NullPointerException, parsing metadata");
        }
    }

    private void performRemoteInitialization() {
        String response = YMNetwork.httpGet(Initialization.getUrl());
        Initialization.handleResponse(response);
    }

    /**
     * IntentService runs this on a worker thread, one intent at a time, so the blocking HTTP call
     * stays off the main thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // When already initialized, nothing is broadcast, so callers check isInitialized before
        // waiting.
        if (!Initialization.isInitialized()) {
            performRemoteInitialization();

            // Manifest settings such as the log level take effect only after the remote response
            // has been handled.
            checkApplicationManifest();

            // build the system information object ahead of its use
            SystemInformation.build(getApplicationContext());

            // inform registered receivers that initialization has occurred
            Intent broadcast = new Intent(ACTION);
            // Sent even when the response was invalid, so waiting requests go ahead and find ads
            // disabled.
            getApplicationContext().sendBroadcast(broadcast);
        }
    }
}
