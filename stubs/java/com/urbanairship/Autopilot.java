// Stand-in for the push SDK's automatic take-off (see UAirship): automaticTakeOff makes the Autopilot named by the
// application's meta-data "com.urbanairship.autopilot" (this base class when there is none) and, when it allows,
// takes off with its options, calling its onAirshipReady once ready.
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class Autopilot implements UAirship.OnReadyCallback {
    public static final String AUTOPILOT_MANIFEST_KEY = "com.urbanairship.autopilot";

    public static synchronized void automaticTakeOff(Context context) {
        Application application = (Application) context.getApplicationContext();
        Autopilot autopilot = create(application);
        if (!autopilot.allowEarlyTakeOff(application)) {
            return;
        }
        autopilot.createAirshipConfigOptions(application);
        UAirship.takeOff(application, autopilot);
    }

    private static Autopilot create(Application application) {
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            String name = metaData != null ? metaData.getString(AUTOPILOT_MANIFEST_KEY) : null;
            if (name != null) {
                return (Autopilot) Class.forName(name).getDeclaredConstructor().newInstance();
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException | ClassCastException e) {
            Log.e("Autopilot", "no autopilot from the manifest", e);
        }
        return new Autopilot();
    }

    public boolean allowEarlyTakeOff(Context context) {
        return true;
    }

    public AirshipConfigOptions createAirshipConfigOptions(Context context) {
        return new AirshipConfigOptions();
    }

    @Override
    public void onAirshipReady(UAirship airship) {
    }
}
