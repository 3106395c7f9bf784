/*
 * Loads a gallery story into a gallery fragment inside a bare Robolectric activity and checks the
 * captions on its pages. The activity is its own gallery service and image-loader provider: each
 * subscription to getGallery queues a Volley GET to the content server and hands the parsed
 * ArticleModel to the subscriber. The test polls the main looper until the first caption shows,
 * then finds the ViewPager, checks its page count and jumps to the last page. StubServers.startAll
 * runs before each test so the content server answers.
 */
package com.evrerel.flagship.features.photos;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.json.NativeContent;
import com.evrerel.flagship.json.mapper.ArticleMapper;
import com.lorvalor.android.volley.NetworkResponse;
import com.lorvalor.android.volley.Request;
import com.lorvalor.android.volley.RequestQueue;
import com.lorvalor.android.volley.Response;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;
import com.lorvalor.android.volley.toolbox.HttpHeaderParser;
import com.lorvalor.android.volley.toolbox.ImageLoader;
import com.lorvalor.android.volley.toolbox.ImageLoaderProvider;
import com.lorvalor.android.volley.toolbox.Volley;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import stubs.server.ContentServer;
import stubs.server.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo gallery on the content server's gallery story: its pages and their captions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class GalleryTest {

    public static class Host extends AppCompatActivity implements GalleryServiceProvider, GalleryService,
            ImageLoaderProvider {
        /**
         * One queue serves both getGallery and the image loader.
         */
        RequestQueue queue;
        AnimatedImageLoader imageLoader;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(com.cyvarix.next.ct.R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout content = new FrameLayout(this);
            content.setId(View.generateViewId());
            setContentView(content);
            queue = Volley.newRequestQueue(this);
            // The cache holds nothing: getBitmap answers null for every URL and putBitmap drops
            // what it is given.
            imageLoader = new AnimatedImageLoader(queue, new ImageLoader.ImageCache() {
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
        public GalleryService getGalleryService() {
            return this;
        }

        @Override
        public Observable<ArticleModel> getGallery(final String galleryUrl) {
            // Nothing is requested until a subscription, and each subscription queues its own
            // request. The gallery URL travels URL-encoded in UTF-8 as a query parameter, so its
            // slashes go as %2F.
            return Observable.create(subscriber -> queue.add(new Request<ArticleModel>(Request.Method.GET,
                    ContentServer.base() + "/article?url=" + URLEncoder.encode(galleryUrl, StandardCharsets.UTF_8),
                    error -> subscriber.onError(error)) {
                @Override
                protected Response<ArticleModel> parseNetworkResponse(NetworkResponse response) {
                    // Runs on a Volley worker thread; the identity function hands each URL to the
                    // mapper unchanged.
                    NativeContent content = NativeContent.parse(new String(response.data, StandardCharsets.UTF_8));
                    return Response.success(ArticleMapper.getArticle(content, u -> u),
                            HttpHeaderParser.parseCacheHeaders(response));
                }

                @Override
                protected void deliverResponse(ArticleModel response) {
                    // One value and then completion; a failed request reaches the subscriber only
                    // as onError from the error listener.
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                }
            }));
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
     * Depth-first, in child order, collects the non-empty text of visible TextViews; a view that
     * is INVISIBLE or GONE drops its whole subtree.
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
     * Depth-first search returning the first ViewPager, the root included, or null when there is
     * none.
     */
    private static ViewPager pager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = pager(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void galleryShowsItsPhotos() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The child of android.R.id.content is the frame made in onCreate; its generated id names
        // the fragment container.
        int container = ((ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0)).getId();
        // commitNow adds the fragment synchronously, so its views exist before polling starts.
        host.getSupportFragmentManager().beginTransaction()
                .add(container, GalleryFragment.create(ContentServer.base() + "/sports/river-cup-final"))
                .commitNow();
        View root = host.getWindow().getDecorView();
        // Up to 100 rounds, each moving the paused main looper 100 ms of virtual time and sleeping
        // 50 ms of real time so Volley's background threads can answer; it ends early once the
        // caption shows.
        for (int i = 0; i < 100 && !String.join("\n", texts(root)).contains("112th minute"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        String all = String.join("\n", texts(root));
        // The full screen text is the failure message, so a miss shows what was drawn.
        assertTrue(all, all.contains("The winning goal in the 112th minute."));
        ViewPager pager = pager(root);
        assertNotNull(pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps to the last of the three pages, numbered 0 to 2, with no smooth scroll; idle then
        // runs the queued layout work before the text is read again.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        all = String.join("\n", texts(root));
        assertTrue(all, all.contains("The captain lifts the cup."));
    }
}
