/*
 * Walks from any context to its application and, when that application is an IMainApp, through its
 * main app controller and main tracker to the section tracker. A null context, another kind of
 * application, a null controller, a null main tracker or a null section tracker each yield the
 * shared no-op tracker instead, so callers never receive null and need no checks.
 */
package com.evrerel.flagship.features.sections.tracking;

import android.content.Context;

import com.evrerel.flagship.features.sections.model.Tracking;

/**
 * Gives the section fronts their tracker: the app's (its main tracker's section tracker), else one that tracks
 * nothing.
 */
public final class SectionTrackerFactory {

    /**
     * One shared instance for every caller; it keeps no state, and every method returns without
     * doing anything.
     */
    private static final SectionsTracker NONE = new SectionsTracker() {
        @Override
        public void onSectionLoadStart(Context context, String sectionFront) {
        }

        @Override
        public void onSectionLoadSuccess(Context context, String sectionFront) {
        }

        @Override
        public void onSectionLoadError(Context context, String sectionFront, Throwable error) {
        }

        @Override
        public void onPagerShown(Context context) {
        }

        @Override
        public void trackPageSelected(Context context, int position, String front, Tracking tracking) {
        }

        @Override
        public void trackPageDownloaded(Context context, String front, Tracking tracking) {
        }

        @Override
        public void trackSectionSwipe(Context context, String currentSection, Tracking tracking) {
        }

        @Override
        public void trackSectionLoadComplete(String currentSection) {
        }

        @Override
        public void trackSectionStartedScrolling() {
        }

        @Override
        public void trackLiveImageToggle(String name) {
        }
    };

    /**
     * Only the static get is meant to be used; no instances.
     */
    private SectionTrackerFactory() {
    }

    public static SectionsTracker get(Context context) {
        SectionsTracker tracker = null;
        // The application context is taken so that an activity or a fragment's context leads to
        // the same tracker.
        Context app = context == null ? null : context.getApplicationContext();
        if (app instanceof com.selrator.IMainApp) {
            com.selrator.MainAppController controller = ((com.selrator.IMainApp) app).getMainAppController();
            if (controller != null && controller.getMainTracker() != null) {
                tracker = controller.getMainTracker().getSectionTracker();
            }
        }
        return tracker != null ? tracker : NONE;
    }
}
