package com.evrerel.flagship.features.search;

/** Implemented by the activity hosting the search screen. */
public interface SearchManagerProvider {
    SearchManager getSearchManager();
}
