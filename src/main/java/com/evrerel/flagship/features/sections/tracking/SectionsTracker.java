/*
 * Receives what happens on the fronts: a front's load start, success and error, the pager shown,
 * page selections, downloads and swipes with the page's Tracking values, and the load-complete,
 * scroll-start and live-image toggle events, which take no context.
 */
package com.evrerel.flagship.features.sections.tracking;

import android.content.Context;

import com.evrerel.flagship.features.sections.model.Tracking;

/** Tracks what happens on the section fronts. */
public interface SectionsTracker {

    void onSectionLoadStart(Context context, String sectionFront);

    void onSectionLoadSuccess(Context context, String sectionFront);

    void onSectionLoadError(Context context, String sectionFront, Throwable error);

    void onPagerShown(Context context);

    void trackPageSelected(Context context, int position, String front, Tracking tracking);

    void trackPageDownloaded(Context context, String front, Tracking tracking);

    void trackSectionSwipe(Context context, String currentSection, Tracking tracking);

    void trackSectionLoadComplete(String currentSection);

    void trackSectionStartedScrolling();

    void trackLiveImageToggle(String name);
}
