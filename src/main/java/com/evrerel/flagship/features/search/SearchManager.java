package com.evrerel.flagship.features.search;

import android.app.Activity;
import android.view.View;

import com.evrerel.flagship.content.search.SearchResult;
import com.evrerel.flagship.content.search.SearchResultItem;

import rx.Observable;

/** The app's search: queries the search service and opens a result. */
public interface SearchManager {

    /** A page of results: size results from the from-th on. */
    Observable<SearchResult> doSearch(String baseUrl, String query, long from, int size);

    void onItemClicked(Activity activity, View itemView, SearchResultItem item);

    void onSearchResume();
}
