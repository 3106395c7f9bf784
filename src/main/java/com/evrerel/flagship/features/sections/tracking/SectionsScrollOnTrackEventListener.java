package com.evrerel.flagship.features.sections.tracking;

/** Told when a section is scrolled to, to track it. */
public interface SectionsScrollOnTrackEventListener {
    void trackSectionEvent(String sectionTitle, String comScoreTitle, String sectionPath);
}
