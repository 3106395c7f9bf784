/*
 * Supplies a device location from a static cache that is either set directly by the app or
 * refreshed from the last known fix of the first enabled provider. getLocation refreshes the cache
 * only when Lanvalor reports location permission enabled; otherwise it returns whatever was stored
 * before, possibly null.
 */
package com.lanvalor.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import java.util.List;

/**
 * Helper class meant to handle location requests
 * Developers have the option to provide location information directly via
 * setLocation
 */
public class YMLocation {
    private static final String TAG = YMLocation.class.getSimpleName();
    private static Location location;

    public static Location getLocation (Context context) {
        if (Lanvalor.isLocationPermissionEnabled()) {
            // A refresh replaces the cached value even with null, so a location given through
            // setLocation is overwritten whenever this branch runs.
            location = retrieveLocation(context);
        }
        return location;
    }

    private static Location retrieveLocation(Context context) {
        Location location = null;

        if (context == null) {
            return null;
        }

        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only enabled providers; the first one is used, and with none
        // the method returns null without reading a fix.
        List<String> providers = locationManager.getProviders(true);
        String provider = null;
        if (providers.size () > 0) {
            provider = providers.get (0);
        }

        if (provider != null) {
            boolean fineLocationCheck = false;
            boolean coarseLocationCheck = false;

            try {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    coarseLocationCheck = true;
                }

                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    fineLocationCheck = true;
                }

                // Either permission is enough; with neither, no fix is read and null is returned,
                // and any exception from the checks or the lookup is logged and also yields null.
                if (coarseLocationCheck || fineLocationCheck) {
                    location = locationManager.getLastKnownLocation(provider);
                }
            } catch (Exception e) {
                YMLogger.w(TAG, "Location permission issue. Please check if you have ACCESS_COARSE_LOCATION in your manifest");
            }
        }

        return location;
    }

    /**
     * Allows developer to manually set type Location in YMLocation class
     * @param location Location to use.
     */
    public static void setLocation(Location location) {
        YMLocation.location = location;
    }
}
