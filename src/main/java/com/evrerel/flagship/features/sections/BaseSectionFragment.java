package com.evrerel.flagship.features.sections;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.evrerel.android.commons.util.ReachabilityUtil;
import com.evrerel.flagship.features.sections.model.Tracking;

import rx.Observable;

/**
 * Base of the fragments showing a section: it gets the page manager from the host and tells the connection state.
 */
public abstract class BaseSectionFragment extends Fragment {

    /** The host's page manager, or null when the host gives none. */
    protected Observable<PageManager> getPageManagerObs() {
        Activity activity = getActivity();
        if (activity instanceof PageManagerProvider) {
            return ((PageManagerProvider) activity).getPageManager();
        }
        return null;
    }

    protected boolean isConnectedOrConnecting() {
        return ReachabilityUtil.isConnectedOrConnecting(getContext());
    }

    public abstract void scrollToTop();

    public abstract String getSectionName();

    public abstract Tracking getTracking();

    public abstract String getAdKey();
}
