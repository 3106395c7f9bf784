/*
 * A Robolectric test of the app's search manager against the content stub. setUp starts the stubs
 * and takes the search manager and search URL from the main app controller. Each doSearch call is
 * turned into a blocking wait for its first result. The test pages through the results, checks a
 * single hit, then clicks that hit from a bare activity and inspects the intent it starts.
 */
package com.dorbeza.search;

import android.app.Activity;
import android.content.Intent;

import com.dorbeza.LatApp;
import com.dorbeza.activities.LatArticlesActivity;
import com.evrerel.flagship.content.search.SearchResult;
import com.evrerel.flagship.content.search.SearchResultItem;
import com.evrerel.flagship.features.search.SearchManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search through the app's search manager against the content stub: the stories holding the words, page by page, and
 * a result opening the article pager.
 */
@RunWith(RobolectricTestRunner.class)
public class LatSearchManagerTest {

    private SearchManager searchManager;
    private String searchUrl;

    @Before
    public void setUp() {
        stubs.server.StubServers.startAll();
        searchManager = LatApp.instance.getMainAppController().getSearchManager();
        searchUrl = LatApp.instance.getMainAppController().getUrlHelper().getSearchUrl();
    }

    @Test
    public void resultsComePageByPageAndOpenInTheArticlePager() {
        // The last two arguments are the offset and the page size: offset 0 with size 2 is the
        // first page, and offset 2 is the next. The total is used as the assertion message, and it
        // must exceed one page.
        SearchResult first = searchManager.doSearch(searchUrl, "the", 0, 2).toBlocking().first();
        assertEquals(2, first.getItems().size());
        assertTrue(String.valueOf(first.getTotal()), first.getTotal() > 2);
        SearchResult second = searchManager.doSearch(searchUrl, "the", 2, 2).toBlocking().first();
        assertTrue(!second.getItems().get(0).getUrl().equals(first.getItems().get(0).getUrl()));

        // Only one stored story holds "harbor bridge", so the total is exactly 1.
        SearchResult harbor = searchManager.doSearch(searchUrl, "harbor bridge", 0, 10).toBlocking().first();
        assertEquals(1, harbor.getTotal());
        SearchResultItem item = harbor.getItems().get(0);
        assertEquals("Harbor bridge reopens after two years of repairs", item.getHeadline());

        // A plain Activity is enough as the context to launch from; the intent it starts is read
        // back through its shadow.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        searchManager.onItemClicked(activity, null, item);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(LatArticlesActivity.class.getName(), opened.getComponent().getClassName());
        // The result's URL is a path, and the article pager receives it prefixed with the content
        // stub's address.
        assertEquals("http://127.0.0.1:18302" + item.getUrl(), opened.getStringExtra("ArticlesActivity.article"));
    }
}
