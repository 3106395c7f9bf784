package com.evrerel.flagship.features.pagebuilder;

import android.view.ViewGroup;

/** Makes the ad views of section fronts. */
public interface AdViewFactory {

    AdView getAdBigBoxVew(ViewGroup parent);

    AdView getAdStoryListView(ViewGroup parent);
}
