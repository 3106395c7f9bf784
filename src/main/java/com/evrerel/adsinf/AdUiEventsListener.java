package com.evrerel.adsinf;

import android.view.View;

/** Shows the states of an ad view: a progress bar while it loads, the offline picture without network. */
public interface AdUiEventsListener {

    void addProgressBar(View adView);

    void removeProgressBar(View adView);

    void showOfflineAd(View adView, View offlineView);
}
