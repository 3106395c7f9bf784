package com.evrerel.flagship.features.sections;

/** Implemented by the application: whether the fronts leave out their ads. */
public interface SectionApplication {
    boolean shouldSuppressAds();
}
