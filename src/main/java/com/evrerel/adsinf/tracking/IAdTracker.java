package com.evrerel.adsinf.tracking;

/** Tracks the ads shown: a shown ad stops being tracked when its impression is counted. */
public interface IAdTracker {
    void stopTracking(String uniqueId);
}
