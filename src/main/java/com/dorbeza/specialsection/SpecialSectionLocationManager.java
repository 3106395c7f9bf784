/*
 * Holds one shared location state: the user's location, a fixed city centre and a GPS-enabled
 * flag. The single instance is created on the first getInstance call; its constructor puts both
 * locations at the same coordinates as separate Location objects. The getters hand out the stored
 * objects themselves, so a caller that changes one changes the shared state.
 */
package com.dorbeza.specialsection;

import android.location.Location;

public class SpecialSectionLocationManager {

    /**
     * Starts false and changes only through setIsGPSEnabled.
     */
    private boolean                     mIsGPSEnabled = false;
    private Location                    mUserLocation;
    private Location                    mCenterOfCityLocation;

    //Singleton
    private static SpecialSectionLocationManager mInstance;

    private SpecialSectionLocationManager(){
        mUserLocation           = new Location("");
        mCenterOfCityLocation   = new Location("");

        Double lat, lng;

        lat = new Double(34.05d);
        lng = new Double(-118.25d);

        mCenterOfCityLocation.setLatitude(lat.doubleValue());
        mCenterOfCityLocation.setLongitude(lng.doubleValue());

        mUserLocation.setLatitude(lat.doubleValue());
        mUserLocation.setLongitude(lng.doubleValue());
    }

    public static SpecialSectionLocationManager getInstance(){
        if(mInstance == null){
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

    public void setIsGPSEnabled(boolean isGPSEnabled) {
        mIsGPSEnabled = isGPSEnabled;
    }

    /**
     * Replaces the stored reference; the city-centre location is left as it was.
     */
    public void setUserLocation(Location userLocation) {
        mUserLocation = userLocation;
    }
}
