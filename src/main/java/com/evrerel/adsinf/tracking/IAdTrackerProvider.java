package com.evrerel.adsinf.tracking;

/** Implemented by the application: gives the ad tracker. */
public interface IAdTrackerProvider {
    IAdTracker getAdTracker();
}
