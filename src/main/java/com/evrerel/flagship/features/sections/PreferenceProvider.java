package com.evrerel.flagship.features.sections;

/** Host preference: whether a front may keep its page in its saved state. */
public interface PreferenceProvider {
    boolean canSaveSectionsPageResponseInBundle();
}
