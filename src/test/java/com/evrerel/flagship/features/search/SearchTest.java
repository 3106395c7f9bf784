/*
 * Runs the search results fragment against the content server's search endpoint inside a bare
 * Robolectric activity that is its own search manager and image-loader provider. doSearch calls
 * the endpoint through Retrofit and wraps each JSON hit in an Item; a tap on a row reaches
 * onItemClicked, which only records the URL in opened. The search helper mounts the fragment and
 * polls the main looper until an expected text shows, then each test reads the visible text, the
 * results list or the opened URLs.
 */
package com.evrerel.flagship.features.search;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evrerel.flagship.content.search.SearchResult;
import com.evrerel.flagship.content.search.SearchResultItem;
import com.evrerel.flagship.content.search.SearchService;
import com.evrerel.view.nested.NestedListView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;
import com.lorvalor.android.volley.toolbox.ImageLoader;
import com.lorvalor.android.volley.toolbox.ImageLoaderProvider;
import com.lorvalor.android.volley.toolbox.Volley;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.schedulers.Schedulers;
import stubs.server.ContentServer;
import stubs.server.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search results screen on the content server's search: results, an empty result, a tap on a result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class SearchTest {

    /** A result as the content server gives it. */
    static class Item implements SearchResultItem {
        final JsonObject json;

        Item(JsonObject json) {
            this.json = json;
        }

        /**
         * Reads json[key].basic as a string, such as headlines.basic for the headline; a missing
         * object or field throws instead of giving null.
         */
        private String basic(String key) {
            return json.getAsJsonObject(key).get("basic").getAsString();
        }

        public String getHeadline() { return basic("headlines"); }
        public String getWebHeadline() { return getHeadline(); }
        /**
         * The thumbnail is promo_items.basic.url; like basic, it throws when any step is missing.
         */
        public String getThumbUrl() { return json.getAsJsonObject("promo_items").getAsJsonObject("basic").get("url").getAsString(); }
        public String getUrl() { return json.get("canonical_url").getAsString(); }
        /**
         * The format is ignored: every format gives the canonical URL.
         */
        public String getUrl(String format) { return getUrl(); }
        public String getSystemId() { return ""; }
        public String getByLine() { return null; }
        public Long getDisplayDateTime() { return null; }
        public String getBlurb() { return basic("description"); }
        public String getContentType() { return json.get("type").getAsString(); }
        public String getAccessLevel() { return ""; }
    }

    public static class Host extends AppCompatActivity implements SearchManagerProvider, SearchManager,
            ImageLoaderProvider {
        AnimatedImageLoader imageLoader;
        /**
         * URLs handed to onItemClicked, in tap order, for the tap test to read back.
         */
        final List<String> opened = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(com.cyvarix.next.ct.R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout content = new FrameLayout(this);
            content.setId(View.generateViewId());
            setContentView(content);
            imageLoader = new AnimatedImageLoader(Volley.newRequestQueue(this), new ImageLoader.ImageCache() {
                @Override
                public android.graphics.Bitmap getBitmap(String url) {
                    return null;
                }

                @Override
                public void putBitmap(String url, android.graphics.Bitmap bitmap) {
                }
            }, null);
        }

        @Override
        public SearchManager getSearchManager() {
            return this;
        }

        @Override
        public Observable<SearchResult> doSearch(String baseUrl, String query, long from, int size) {
            // A new Retrofit client per search; the slash is appended because Retrofit wants a
            // base URL ending in /.
            SearchService service = new Retrofit.Builder().baseUrl(baseUrl + "/")
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create()).build().create(SearchService.class);
            // The offset becomes a 1-based page by integer division: from 0 with size 20 is page
            // 1, from 40 is page 3, and from 25 is still page 2. A size of 0 throws
            // ArithmeticException. The query is URL-encoded in UTF-8, so harbor bridge goes out as
            // harbor+bridge.
            String url = baseUrl + "?q=" + java.net.URLEncoder.encode(query, java.nio.charset.StandardCharsets.UTF_8) + "&per_page=" + size + "&page=" + (from / size + 1);
            // Each element of the data array becomes an Item, and the total comes from
            // metadata.total_hits rather than the item count; subscribeOn(io) keeps the HTTP call
            // off the main thread.
            return service.query(url, new HashMap<>()).map(json -> {
                List<SearchResultItem> items = new ArrayList<>();
                for (JsonElement e : json.getAsJsonArray("data")) {
                    items.add(new Item(e.getAsJsonObject()));
                }
                return new SearchResult(json.getAsJsonObject("metadata").get("total_hits").getAsInt(), items);
            }).subscribeOn(Schedulers.io());
        }

        /**
         * Only records the URL and opens nothing, so the test can check which result the tap
         * chose.
         */
        @Override
        public void onItemClicked(Activity activity, View itemView, SearchResultItem item) {
            opened.add(item.getUrl());
        }

        @Override
        public void onSearchResume() {
        }

        @Override
        public AnimatedImageLoader getImageLoader() {
            return imageLoader;
        }
    }

    @Before
    public void startServers() {
        StubServers.startAll();
    }

    /**
     * Depth-first walk collecting non-empty text of visible TextViews, skipping the subtree under
     * any view that is not VISIBLE.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Mounts a fresh host and search fragment, then polls up to 100 rounds (100 ms virtual, 50 ms
     * real each) until expected shows. The host comes back either way, so the caller's assertions
     * report a miss.
     */
    private Host search(String query, String expected) throws InterruptedException {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        int container = ((ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0)).getId();
        host.getSupportFragmentManager().beginTransaction()
                .add(container, SearchFragment.createFragment(ContentServer.base() + "/search", query, "local"))
                .commitNow();
        View root = host.getWindow().getDecorView();
        for (int i = 0; i < 100 && !String.join("\n", texts(root)).contains(expected); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return host;
    }

    @Test
    public void resultsShowAndOpen() throws Exception {
        // Waits on the headline's start; the full headline and the absence of the other story are
        // checked afterwards.
        Host host = search("harbor bridge", "Harbor bridge reopens");
        View root = host.getWindow().getDecorView();
        String all = String.join("\n", texts(root));
        assertTrue(all, all.contains("Harbor bridge reopens after two years of repairs"));
        assertFalse(all, all.contains("Marathon course record"));
        NestedListView list = host.findViewById(com.lorvalor.android.search.R.id.search_results);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        // The row's centre in the list's own coordinates, since getLeft and getTop are relative to
        // the parent list.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        // A down and an up at one point 50 ms apart make a short tap rather than a drag; idle then
        // runs whatever the tap queued on the main looper.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, host.opened.size());
        // The recorded URL is the hit's canonical_url.
        assertEquals("/news/harbor-bridge", host.opened.get(0));
    }

    @Test
    public void emptyResultSaysSo() throws Exception {
        // The wait needs only the start of the message; the assertion compares with the string
        // resource itself, so it follows that resource's text.
        Host host = search("zebra crossing", "No ");
        String message = host.getString(com.lorvalor.android.search.R.string.search_no_results_msg);
        String all = String.join("\n", texts(host.getWindow().getDecorView()));
        assertTrue(all, all.contains(message));
    }
}
