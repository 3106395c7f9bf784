/*
 * Builds a paged search URL from app config, runs it through a lazily created Retrofit service and
 * maps the JSON reply into a SearchResult that keeps only items with a non-empty URL. doSearch
 * stores the query in searchTerm so onSearchResume can report it later. onItemClicked opens a
 * chosen result as an article. The isWordpress flag is read when the manager is created and
 * decides both the query layout and how result URLs are opened.
 */
package com.dorbeza.search;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dorbeza.LatApp;
import com.dorbeza.R;
import com.dorbeza.activities.LatArticlesActivity;
import com.dorbeza.activities.LatGalleryActivity;
import com.dorbeza.mainapp.MainLATTrackerImpl;
import com.selrator.articles.ArticlesActivity;
import com.evrerel.flagship.content.search.SearchResult;
import com.evrerel.flagship.content.search.SearchResultItem;
import com.evrerel.flagship.content.search.SearchService;
import com.evrerel.flagship.features.search.SearchManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LatSearchManager implements SearchManager {

    public static final int DEFAULT_COUNT = 40;

    /**
     * Built on the first search and reused after that, so a different base URL passed to a later
     * search does not change the service's base.
     */
    private SearchService searchService;

    private String searchTerm;

    boolean isWordpress = ((LatApp) LatApp.getGlobalContext().getApplicationContext()).getConfigManager().getAppConfig().isWordPress();

    @Override
    public Observable<SearchResult> doSearch(String baseSearchUrl, String query, long from, int pageSize) {
        if (baseSearchUrl == null) {
            // A null URL is reported through the stream's error path rather than thrown, so
            // subscribers receive it in onError.
            return Observable.error(new IllegalArgumentException("url must not be null"));
        }

        int count = pageSize > 0 ? pageSize : DEFAULT_COUNT;

        // Retrofit rejects a base URL that does not end in a slash, so one is added before the
        // service is built.
        if (!baseSearchUrl.endsWith("/")) {
            baseSearchUrl += "/";
        }

        // Integer division turns an item offset into a one-based page number: from 80 with count
        // 40 gives page 3, and from 50 gives page 2.
        long page = from / count + 1;

        String id = LatApp.instance.getConfigManager().getAppConfig().getSearchId();
        String key = LatApp.instance.getConfigManager().getAppConfig().getSearchKey();

        Uri searchUrl = Uri.parse(baseSearchUrl);

        Uri searchWithQueryUrl;

        // With isWordpress the query is sent as "s". Otherwise it is sent as "q", "s" carries the
        // sort value "score", and a missing key or website id is sent as an empty value rather
        // than left out.
        if(isWordpress) {
            searchWithQueryUrl = searchUrl.buildUpon().
                    appendQueryParameter("s", query).
                    appendQueryParameter("per_page", String.valueOf(count)).
                    appendQueryParameter("page", String.valueOf(page)).
                    build();
        } else {
            searchWithQueryUrl = searchUrl.buildUpon().
                    appendQueryParameter("q", query).
                    appendQueryParameter("per_page", String.valueOf(count)).
                    appendQueryParameter("page", String.valueOf(page)).
                    appendQueryParameter("key", key == null ? "" : key).
                    appendQueryParameter("s", "score").
                    appendQueryParameter("website_id", id == null ? "" : id).
                    build();
        }

        SearchService searchService = createSearchService(baseSearchUrl);

        String searchString = searchWithQueryUrl.toString();
        searchTerm = query;
        MainLATTrackerImpl.getInstance().trackSearch(query);

        // Only the first emitted reply is used; the mapper then parses and filters it, and the
        // network call is subscribed on the io scheduler.
        return searchService.query(searchString, new HashMap<>(0)).
                take(1).
                map(SearchResultMapper.INSTANCE).
                subscribeOn(Schedulers.io());
    }

    @Override
    public void onItemClicked(Activity activity, View itemView, SearchResultItem item) {

        // By default the item URL is filled into the article URL pattern resource. When
        // isWordpress is set, the item URL is used directly and flagged to be loaded as is.
        String url = activity.getString(R.string.article_url_pattern, item.getUrl());
        boolean useUrlAsIs = false;

        if(isWordpress) {
            url = item.getUrl();
            useUrlAsIs = true;
        }

        // A single-element list, so the article screen holds only the clicked result.
        List<String> urls = Collections.singletonList(url);

        Intent intent = ArticlesActivity.createIntent(activity, LatArticlesActivity.class,
                LatGalleryActivity.class, url, urls, activity.getString(R.string.search_title), null, useUrlAsIs);
        intent.putExtra(ArticlesActivity.PARAM_LOAD_WEBVIEW_ON_ERROR, true);
        activity.startActivity(intent);
    }

    private SearchService createSearchService(String baseUrl) {

        if (searchService == null) {
            Retrofit retrofit = new Retrofit.Builder().
                    baseUrl(baseUrl).
                    addCallAdapterFactory(RxJavaCallAdapterFactory.create()).
                    addConverterFactory(GsonConverterFactory.create()).build();
            searchService = retrofit.create(SearchService.class);
        }
        return searchService;
    }

    @Override
    public void onSearchResume() {
        MainLATTrackerImpl.getInstance().trackSearchResume(searchTerm);
    }

    private static class SearchResultMapper implements Func1<JsonObject, SearchResult> {

        static SearchResultMapper INSTANCE = new SearchResultMapper();

        @Override
        public SearchResult call(JsonObject jsonObject) {

            // Turns the JsonObject back into text and parses it into the typed response; the total
            // comes from metadata.total_hits.
            LatSearchResponse response = new Gson().
                    fromJson(jsonObject.toString(), LatSearchResponse.class);

            SearchResult result = new SearchResult(response.metadata.total, response.data);

            List<SearchResultItem> items = new ArrayList<>();

            // Drops items whose URL is null or empty, since onItemClicked needs one. The result's
            // own list is cleared and refilled, so the filtered items replace the originals in
            // place.
            for(SearchResultItem item : result.getItems()) {
                if(item.getUrl() != null && !item.getUrl().isEmpty())
                    items.add(item);
            }

            result.getItems().clear();
            result.getItems().addAll(items);

            return result;
        }

    }

}
