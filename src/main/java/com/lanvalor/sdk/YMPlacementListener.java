/*
 * Defines the four callbacks a placement reports to the app, plus a fallback implementation that
 * only logs a warning for each event, visible only when the log level is Warn or higher.
 */
package com.lanvalor.sdk;

public interface YMPlacementListener {
    void adClicked();
    void adDisplayFailed(YMException exception);
    void adDisplayed();
    void adLeavesApplication();

    class NullPlacementListener implements YMPlacementListener {
        private static final String TAG = NullPlacementListener.class.getName();
        public void adClicked() {
            YMLogger.w(TAG, "Ad Clicked - Null Listener");
        }

        public void adDisplayFailed(YMException exception) {
            YMLogger.w(TAG, "Ad Display Failed - Null Listener");
        }

        public void adDisplayed() {
            YMLogger.w(TAG, "Ad Displayed - Null Listener");
        }

        public void adLeavesApplication() {
            YMLogger.w(TAG, "Ad Leaves Application - Null Listener");
        }
    }
}
