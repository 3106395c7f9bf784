package com.evrerel.flagship.features.sections;

import rx.Observable;

/** Implemented by the activity hosting section fronts: gives them the page manager. */
public interface PageManagerProvider {
    Observable<PageManager> getPageManager();
}
