/*
 * Drives an activity's Toolbar, installed as its support action bar, from a few stored fields: the
 * title, the logo resource, the home-up flag and whether the search view is open. Every setter and
 * both search listeners change one field and then call applyToolbarStateModel. That method
 * recomputes the title, logo and up arrow from all the fields together, so an open search
 * overrides the rest. The constructor needs the toolbar to be in the activity's layout already. A
 * SearchView is attached later through setSearchView, and setQuery relies on that having happened.
 */
package com.evrerel.flagship;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.ixtania.android_google_analytics.AnalyticsUtils;

public class ToolbarStateModel {
    /**
     * Null until setSearchView is called; applyToolbarStateModel, hideSearchView and
     * isSearchViewShown check for that.
     */
    private SearchView searchView;
    /**
     * Drawable resource for the logo; only values above 0 count as a logo, so 0 means no logo.
     */
    private int logoRes = 0;
    private String title = null;
    /**
     * Requested up-arrow state; it is ignored while showSearchView is true, because the arrow is
     * then forced on.
     */
    private boolean showHomeUp = false;
    private boolean showSearchView = false;
    final Toolbar toolbar;
    final AppCompatActivity activity;
    /**
     * Built from the application context and used to record each search icon tap.
     */
    private AnalyticsUtils analytics;

    public ToolbarStateModel(final AppCompatActivity activity, final int toolbarId, int logoRes) {
        this.activity = activity;
        toolbar = activity.findViewById(toolbarId);

        this.logoRes = logoRes;

        // set default
        showHomeUp = false;
        showSearchView = false;
        title = null;

        analytics= new AnalyticsUtils(activity.getApplicationContext());


        // Must run before applyToolbarStateModel, since showHomeUp reaches the toolbar through
        // getSupportActionBar.
        activity.setSupportActionBar(toolbar);
        if(logoRes > 0) {
            toolbar.setLogo(logoRes);
        } else {
            toolbar.setLogo(null);
        }

        // Tapping the navigation icon acts as a back press on the activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        // searchView is still null here, so passing true clears no query yet.
        applyToolbarStateModel(true);
    }

    /**
     * Worked case: with title "News" and showSearchView true, the first branch shows "News"
     * without a logo, then the search branch blanks the title and forces the up arrow. With an
     * empty title and logoRes 0, the toolbar ends with no title and no logo. A clearQuery of true
     * empties the query only when a search view exists and holds text.
     */
    private void applyToolbarStateModel(boolean clearQuery) {
        if(!TextUtils.isEmpty(title)) {
            toolbar.setTitle(title);
            toolbar.setLogo(null);
        } else {
            toolbar.setTitle("");
            if(logoRes > 0) {
                toolbar.setLogo(logoRes);
            } else {
                toolbar.setLogo(null);
            }
        }

        if(searchView != null && clearQuery && !TextUtils.isEmpty(searchView.getQuery())) {
            searchView.setQuery("", false);
        }

        // An open search takes over the toolbar, so the logo and title set above are cleared and
        // the up arrow is shown whatever showHomeUp says.
        if(showSearchView) {
            toolbar.setLogo(null);
            toolbar.setTitle("");
            showHomeUp(true);
        } else {
            showHomeUp(showHomeUp);
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void hideSearchView() {
        if (searchView == null) return;
        // Only an expanded view is collapsed, and its state is reset and its query cleared before
        // it is iconified.
        if (!searchView.isIconified()) {
            showSearchView = false;
            applyToolbarStateModel(true);
            searchView.setIconified(true);
        }
        // Focus is cleared and the keyboard hidden even when the view was already collapsed.
        searchView.clearFocus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public boolean isSearchViewShown() {
        return searchView != null && !searchView.isIconified();
    }

    /**
     * Replaces the query text without submitting it; setSearchView must have been called first.
     */
    public void setQuery(String result) {
        searchView.setQuery(result, false);
    }

    /**
     * Links the view to the activity's searchable configuration from SearchManager, then ties
     * opening and closing to showSearchView. The listeners apply with false, so typed text is kept
     * while toggling.
     */
    public void setSearchView(SearchView searchView) {
        this.searchView = searchView;
        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        ComponentName cn = activity.getComponentName();
        SearchableInfo searchableInfo = searchManager.getSearchableInfo(cn);
        searchView.setSearchableInfo(searchableInfo);

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                showSearchView = false;
                applyToolbarStateModel(false);
                // Returning false lets SearchView carry on with its own close handling.
                return false;
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                analytics.trackOnClickEvent("Search", "SearchTap");
                showSearchView = true;
                applyToolbarStateModel(false);
            }
        });

        // Starts the newly attached view in the closed state without touching its query.
        showSearchView = false;
        applyToolbarStateModel(false);
    }

    /**
     * Same wiring as the other overload, plus a callback run on each tap before the state changes;
     * the callback must be non-null.
     */
    public void setSearchView(SearchView searchView, final OnSearchIconClickListener onSearchIconClickListener) {
        this.searchView = searchView;
        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        ComponentName cn = activity.getComponentName();
        SearchableInfo searchableInfo = searchManager.getSearchableInfo(cn);
        searchView.setSearchableInfo(searchableInfo);

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                showSearchView = false;
                applyToolbarStateModel(false);
                return false;
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                analytics.trackOnClickEvent("Search", "SearchTap");
                onSearchIconClickListener.onSearchIconClick();
                showSearchView = true;
                applyToolbarStateModel(false);
            }
        });

        showSearchView = false;
        applyToolbarStateModel(false);
    }
    /**
     * The stored flag takes effect only while search is closed, and this apply also clears any
     * query.
     */
    public void setShowHomeUp(boolean showHomeUp) {
        this.showHomeUp = showHomeUp;
        applyToolbarStateModel(true);
    }

    /**
     * A null or empty title falls back to the logo, and this apply also clears any query.
     */
    public void setTitle(String title) {
        this.title = title;
        applyToolbarStateModel(true);
    }

    public interface OnSearchIconClickListener {
        void onSearchIconClick();
    }

    /**
     * Writes straight to the action bar without storing the flag, so the next
     * applyToolbarStateModel call overrides it; without a support action bar it does nothing.
     */
    public void showHomeUp(boolean show) {
        ActionBar actionBar = activity.getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(show);
        }
    }

}
