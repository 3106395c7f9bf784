package com.evrerel.flagship.features.sections;

import rx.Observable;

/** A fragment with a title to show. */
public interface FragmentTitle {
    Observable<String> getFragmentTitle();
}
