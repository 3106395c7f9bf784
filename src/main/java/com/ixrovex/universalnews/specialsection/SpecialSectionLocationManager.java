/*
 * Holds one process-wide pair of locations, a fixed city center and the user's location, plus a
 * GPS enabled flag. Both locations start at the same fixed coordinates; only the user location and
 * the flag can be changed afterwards.
 */
package com.ixrovex.universalnews.specialsection;

import android.location.Location;

public class SpecialSectionLocationManager {
    private static SpecialSectionLocationManager mInstance = null;
    private boolean mIsGPSEnabled = false;

    private Location mUserLocation = new Location("");
    private Location mCenterOfCityLocation = new Location("");

    private SpecialSectionLocationManager() {
        Double Latitude = 34.05;
        Double Longitude = -118.25;

        // Initialize the center of city location
        mCenterOfCityLocation.setLatitude(Latitude);
        mCenterOfCityLocation.setLongitude(Longitude);

        // Initialize the user location to the center of city
        mUserLocation.setLatitude(Latitude);
        mUserLocation.setLongitude(Longitude);
    }

    /**
     * Creates the instance on the first call; later calls return that same object.
     */
    public static SpecialSectionLocationManager getInstance() {
        if (mInstance == null) {
            mInstance = new SpecialSectionLocationManager();
        }
        return mInstance;
    }

    public Location getCenterOfCityLocation() {
        return mCenterOfCityLocation;
    }

    public Location getUserLocation() {
        return mUserLocation;
    }

    public boolean isGPSEnabled() {
        return mIsGPSEnabled;
    }

    public void setIsGPSEnabled(boolean isEnabled) {
        mIsGPSEnabled = isEnabled;
    }

    /**
     * Stores the given object itself, so the caller's Location is what later getUserLocation calls
     * return.
     */
    public void setUserLocation(Location userLocation) {
        mUserLocation = userLocation;
    }
}
