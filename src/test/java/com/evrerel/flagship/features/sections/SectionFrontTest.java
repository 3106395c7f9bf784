/*
 * Exercises section fronts built from page-builder JSON: a single front, an unknown front's error
 * curtain, the sections pager, the layout adapter's change notifications and the redirect resolver
 * of TrendingBarHelper. The activity plays every host role itself; its page manager lists two
 * fixed sections and fetches each page with a Volley GET to the content server, while openArticle
 * and openBreakingNews only record URLs. show mounts a fragment and settle polls the main looper
 * until enough text shows. StubServers.startAll runs before each test so the content server
 * answers.
 */
package com.evrerel.flagship.features.sections;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evrerel.flagship.features.TrendingBarHelper;
import com.evrerel.flagship.features.pagebuilder.AudioView;
import com.evrerel.flagship.features.pagebuilder.SectionLayoutView;
import com.evrerel.flagship.features.sections.model.LinkType;
import com.evrerel.flagship.features.sections.model.Mapper;
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.evrerel.flagship.features.sections.model.ScreenSize;
import com.evrerel.flagship.features.sections.model.Section;
import com.evrerel.view.FlowableTextView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvalor.android.volley.NetworkResponse;
import com.lorvalor.android.volley.Request;
import com.lorvalor.android.volley.RequestQueue;
import com.lorvalor.android.volley.Response;
import com.lorvalor.android.volley.VolleyError;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;
import com.lorvalor.android.volley.toolbox.HttpHeaderParser;
import com.lorvalor.android.volley.toolbox.ImageLoader;
import com.lorvalor.android.volley.toolbox.ImageLoaderProvider;
import com.lorvalor.android.volley.toolbox.Volley;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import stubs.server.ContentServer;
import stubs.server.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A section front from the content server's page-builder JSON, in the section front fragment. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class SectionFrontTest {

    /** The host of the fronts: pages come from the content server through the project's Volley layer. */
    public static class Host extends AppCompatActivity implements SectionActivity, PageManagerProvider,
            ImageLoaderProvider, PageManager {
        RequestQueue queue;
        AnimatedImageLoader imageLoader;
        /**
         * URLs passed to openArticle and openBreakingNews, in call order.
         */
        final List<String> opened = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(com.cyvarix.next.ct.R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout content = new FrameLayout(this);
            content.setId(View.generateViewId());
            setContentView(content);
            queue = Volley.newRequestQueue(this);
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
        public Observable<PageManager> getPageManager() {
            // Emits the activity itself once and completes.
            return Observable.just((PageManager) this);
        }

        @Override
        public Observable<List<Section>> getPages() {
            // Two fixed sections, news then sports, in the order the pager test expects.
            return Observable.just(java.util.Arrays.asList(new Section("news", "News"), new Section("sports", "Sports")));
        }

        @Override
        public Observable<PageBuilderAPIResponse> listenToPage(String pageName) {
            // Delegates with isNewPage true; updatePage does not read the flag, so both give the
            // same single fetch.
            return updatePage(pageName, true);
        }

        @Override
        public Observable<PageBuilderAPIResponse> updatePage(final String pageName, boolean isNewPage) {
            // Deferred until subscribed; each subscription queues a GET for /fronts/ plus the page
            // name, and a failed request reaches the subscriber through onError.
            return Observable.create(subscriber -> queue.add(new Request<PageBuilderAPIResponse>(Request.Method.GET,
                    ContentServer.base() + "/fronts/" + pageName, error -> subscriber.onError(error)) {
                @Override
                protected Response<PageBuilderAPIResponse> parseNetworkResponse(NetworkResponse response) {
                    String json = new String(response.data, StandardCharsets.UTF_8);
                    // The UTF-8 body becomes a PageBuilderAPIResponse through the Gson instance of
                    // Mapper.
                    return Response.success(Mapper.INSTANCE.getGson().fromJson(json, PageBuilderAPIResponse.class),
                            HttpHeaderParser.parseCacheHeaders(response));
                }

                @Override
                protected void deliverResponse(PageBuilderAPIResponse response) {
                    // One page, then completion.
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                }
            }));
        }

        @Override
        public AnimatedImageLoader getImageLoader() {
            return imageLoader;
        }

        /**
         * A fixed XSMALL phone screen, the same size layOut passes to updateScreenSize.
         */
        @Override
        public ScreenSize getScreenSize() {
            return ScreenSize.XSMALL;
        }

        @Override
        public boolean isPhone() {
            return true;
        }

        @Override
        public String getLiveBlogSvcUrl() {
            return null;
        }

        @Override
        public AudioView getAudioView() {
            return null;
        }

        @Override
        public void onRefreshSFPage(String title) {
        }

        @Override
        public void openArticle(String url, LinkType linkType, String offlineUrl, LinkType offlineLinkType,
                                PageBuilderAPIResponse page, String sectionTitle, String itemId, String adKey,
                                boolean isRegular) {
            opened.add(url);
        }

        @Override
        public boolean isArticleSaved(String url) {
            return false;
        }

        @Override
        public void saveArticle(String url) {
        }

        @Override
        public void openBreakingNews(String url) {
            opened.add(url);
        }

        @Override
        public void openLiveVideo(String url) {
        }

        @Override
        public void openLiveBlog(String url) {
        }

        @Override
        public void openWeb(String url) {
        }
    }

    @Before
    public void startServers() {
        StubServers.startAll();
    }

    /**
     * Builds and starts a new host, adds the fragment to the frame from onCreate with commitNow
     * and waits with settle. The empty string is contained in any text, so that wait lasts only
     * until at least three texts are visible.
     */
    private Host show(androidx.fragment.app.Fragment fragment) throws InterruptedException {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        Host host = controller.get();
        ViewGroup content = host.findViewById(android.R.id.content);
        int container = ((ViewGroup) content.getChildAt(0)).getId();
        host.getSupportFragmentManager().beginTransaction().add(container, fragment).commitNow();
        settle(host, "");
        return host;
    }

    /** Lets the loads run until the screen shows the text (or for a while). */
    private static void settle(Host host, String text) throws InterruptedException {
        // Keeps going while fewer than three texts show or the wanted text is missing, for up to
        // 100 rounds of 100 ms virtual and 50 ms real time; the screen is walked afresh for each
        // condition. The 500 ms afterwards always runs, so work landing just after the text
        // appears is done too.
        for (int i = 0; i < 100 && (texts(host.getWindow().getDecorView()).size() < 3
                || !String.join("\n", texts(host.getWindow().getDecorView())).contains(text)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Depth-first walk collecting non-empty text from visible TextViews and from FlowableTextViews
     * that are not TextViews; the else-if counts a view that is both only once. A view that is not
     * VISIBLE hides its whole subtree.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof FlowableTextView && ((FlowableTextView) view).getText().length() > 0) {
            out.add(((FlowableTextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void frontShowsTheSectionStoriesLaidOutFromItsJson() throws Exception {
        Host host = show(SingleSectionFrontFragment.create("news", "News"));
        // Every expected string comes from the news front JSON on the content server.
        List<String> texts = texts(host.getWindow().getDecorView());
        String all = String.join("\n", texts);
        assertTrue(all, all.contains("Harbor bridge reopens after two years of repairs"));
        assertTrue(all, all.contains("The east span carries traffic again"));
        assertTrue(all, all.contains("By Ana Ferreira"));
        // the breaking news bar is pinned above the cells, with its label
        assertTrue(all, all.contains("Breaking: Council passes the winter budget in a late vote"));
    }

    @Test
    public void unknownSectionShowsTheErrorCurtain() throws Exception {
        Host host = show(SingleSectionFrontFragment.create("no-such-section", "Nothing"));
        // The curtain is looked up once and then polled for up to 60 rounds until it becomes
        // visible.
        TextView curtain = host.findViewById(com.lorvalor.android.sections.R.id.blog_front_status_curtain);
        assertNotNull(curtain);
        for (int i = 0; i < 60 && curtain.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Its parent must be shown as well, and the curtain must carry some message text.
        assertEquals(View.VISIBLE, ((View) curtain.getParent()).getVisibility());
        assertTrue(curtain.getText().toString().length() > 0);
    }

    @Test
    public void pagerShowsTheFirstSectionThenTheTappedOne() throws Exception {
        SectionsPagerFragment pager = SectionsPagerFragment.newInstance();
        Host host = show(pager);
        // toBlocking().first() waits for the first emission; the titles come from getPages in
        // order.
        assertEquals(java.util.Arrays.asList("News", "Sports"), new ArrayList<>(pager.getSections().toBlocking().first()));
        assertTrue(String.join("\n", texts(host.getWindow().getDecorView())).contains("Harbor bridge reopens"));

        // Index 1 is the second section, Sports; settle then waits for its front's text.
        pager.onPageTapped(1);
        settle(host, "River Cup final");
        String all = String.join("\n", texts(host.getWindow().getDecorView()));
        assertTrue(all, all.contains("River Cup final in pictures"));
        assertEquals("Sports", pager.getActiveSection().toBlocking().first());
    }

    /** The news front's page as the content server sends it. */
    private static JsonObject newsPage() throws Exception {
        // Fetches the same JSON the host's updatePage would, straight over HTTP;
        // try-with-resources closes the stream.
        try (InputStream in = new URL(ContentServer.base() + "/fronts/news").openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The page goes to a short section layout view of the host, then its size, then the phone's screen size. */
    private static SectionLayoutView.Adapter layOut(Host host, JsonObject page, List<Integer> notifiedTypes) {
        // A separate layout view with only the image loader configured; the frame gives it a
        // height of 300 pixels and replaces the host's content.
        SectionLayoutView view = new SectionLayoutView(host);
        view.configure(null, host.imageLoader, null, null);
        FrameLayout frame = new FrameLayout(host);
        frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        host.setContentView(frame);
        RecyclerView recycler = view.findViewById(com.lorvalor.android.sections.R.id.section_layout_recycler);
        SectionLayoutView.Adapter adapter = (SectionLayoutView.Adapter) recycler.getAdapter();
        // the item types as the adapter's notifications tell them
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifiedTypes.clear();
                onItemRangeInserted(0, adapter.getItemCount());
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                for (int i = start; i < start + count; i++) {
                    // Inserting at i shifts later entries right: with [A, B] mirrored, inserting
                    // two items at 1 gives [A, X, Y, B].
                    notifiedTypes.add(i, adapter.getItemViewType(i));
                }
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                // Clearing the subList view removes the range from notifiedTypes itself.
                notifiedTypes.subList(start, start + count).clear();
            }
        });
        // Page first and the looper drained, then the screen size; the loop below waits while
        // isBuildingPage holds, for up to 100 rounds of 100 ms virtual time with no real sleep.
        view.update(Mapper.INSTANCE.getGson().fromJson(page, PageBuilderAPIResponse.class));
        shadowOf(Looper.getMainLooper()).idle();
        view.updateScreenSize(ScreenSize.XSMALL, true);
        for (int i = 0; i < 100 && adapter.isBuildingPage(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return adapter;
    }

    @Test
    public void frontBuiltPageByPageNotifiesEachCellInPlaceOfTheProgressCell() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        List<Integer> notifiedTypes = new ArrayList<>();
        SectionLayoutView.Adapter adapter = layOut(host, newsPage(), notifiedTypes);
        List<Integer> types = new ArrayList<>();
        // The adapter's final types, to compare with what the notifications alone built.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        assertEquals(types, notifiedTypes);
    }

    @Test
    public void redirectsEndAtTheLastAddressAndACycleAtNone() throws Exception {
        // Port 0 asks for any free port on loopback; getAddress gives the real one below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Every path but /end answers 302 with a Location: /start goes to /end, /a to /b and
            // any other path, /b included, back to /a, so /a and /b form a loop.
            if (!path.equals("/end")) {
                exchange.getResponseHeaders().add("Location", path.equals("/start") ? "/end" : path.equals("/a") ? "/b" : "/a");
            }
            // A length of -1 sends the headers with no body.
            exchange.sendResponseHeaders(path.equals("/end") ? 200 : 302, -1);
            exchange.close();
        });
        server.start();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // The expected answer is the full URL of /end, not the relative Location header.
            assertEquals(base + "/end", new TrendingBarHelper().fetchRedirectUrlBlocking(base + "/start"));
            // The cycle runs on another thread with a 20 s limit, so a resolver that never stops
            // fails the test by timeout instead of hanging it; the expected result is null.
            Future<String> cycle = executor.submit(() -> new TrendingBarHelper().fetchRedirectUrlBlocking(base + "/a"));
            assertNull(cycle.get(20, TimeUnit.SECONDS));
        } finally {
            // Stops the server at once and interrupts the executor's thread, even after a failed
            // assertion.
            server.stop(0);
            executor.shutdownNow();
        }
    }
}
