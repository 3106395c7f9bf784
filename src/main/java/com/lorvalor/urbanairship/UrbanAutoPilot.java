/*
 * Airship Autopilot that logs each startup callback and otherwise keeps the base behaviour, except
 * that onAirshipReady first turns user notifications on in the push manager.
 */
package com.lorvalor.urbanairship;

import android.content.Context;
import android.util.Log;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.Autopilot;
import com.urbanairship.UAirship;

public class UrbanAutoPilot extends Autopilot {

    public UrbanAutoPilot() {
        Log.d("UrbanAutoPilot", "UrbanAutoPilot: init");
    }

    @Override
    public final boolean allowEarlyTakeOff(Context context) {
        Log.d("UrbanAutoPilot", "allowEarlyTakeOff");
        return super.allowEarlyTakeOff(context);
    }

    @Override
    public final AirshipConfigOptions createAirshipConfigOptions(Context context) {
        Log.d("UrbanAutoPilot", "createAirshipConfigOptions");
        return super.createAirshipConfigOptions(context);
    }

    @Override
    public final void onAirshipReady(UAirship airship) {
        // This runs on each takeoff, so user notifications are switched on again at every app
        // start.
        airship.getPushManager().setUserNotificationsEnabled(true);
        Log.d("UrbanAutoPilot", "onAirshipReady");
        super.onAirshipReady(airship);
    }
}
