package com.evrerel.flagship.features.pagebuilder;

/** Listens to the ad views of the section fronts. */
public interface AdViewListener {
}
