/*
 * An ArticlesFragment is driven inside a bare AppCompat host that serves as its article manager,
 * image loader provider and click handler, fetching each article from the content server through a
 * Volley request. open() adds the fragment for the given story URLs and polls the main looper
 * until a byline shows or the host finishes, and the story tests then read the visible texts or
 * the recorded web-view URLs. The remaining tests check model and view-holder pieces directly:
 * list formatting, the leading margin of an ordered list entry, the spans of a table cell, and the
 * mapping of a gallery.
 */
package com.evrerel.flagship.features.articles;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.GalleryParentItem;
import com.evrerel.flagship.features.articles.models.MediaItem;
import com.evrerel.flagship.features.articles.models.TableCellModel;
import com.evrerel.flagship.features.articles.models.TextList;
import com.evrerel.flagship.features.articles.models.TopicToFollow;
import com.evrerel.flagship.features.articles.models.UserArticleStatus;
import com.evrerel.flagship.features.articles.recycler.ArticleItemsClick;
import com.evrerel.flagship.features.articles.recycler.ArticleItemsClickProvider;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.flagship.features.articles.recycler.holders.TableCellContentViewHolder;
import com.evrerel.flagship.json.NativeContent;
import com.evrerel.flagship.json.NativeFourFifteen;
import com.evrerel.flagship.json.mapper.ArticleMapper;
import com.evrerel.text.GlobalFontAdjustmentSpan;
import com.evrerel.text.ListSpan;
import com.evrerel.text.WpTextAppearanceSpan;
import com.google.gson.Gson;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import stubs.server.ContentServer;
import stubs.server.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The article pager on the content server's articles: the body of a story, and a web-only story. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class ArticleReaderTest {

    /** The reader's host: articles come from the content server through the project's Volley layer. */
    public static class Host extends AppCompatActivity implements ArticleManagerProvider, ArticleManager,
            ImageLoaderProvider, ArticleItemsClickProvider, ArticleItemsClick {
        /**
         * The queue is created in onCreate and shared by getArticle and the image loader, so
         * neither may be used before the activity is set up.
         */
        RequestQueue queue;
        /**
         * The loader's cache returns null and stores nothing, so every image request goes to the
         * queue.
         */
        AnimatedImageLoader imageLoader;
        /**
         * Each URL passed to onWebviewStart is recorded here in order, and
         * webOnlyStoryGoesToTheWebView compares it with the whole list.
         */
        final List<String> webviews = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so that the AppCompat window is built with
            // it.
            setTheme(com.cyvarix.next.ct.R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout content = new FrameLayout(this);
            // A fragment container needs an id, and open() reads this one back to add the
            // fragment.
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
        public Observable<ArticleModel> getArticle(final String url, boolean bypassCache, boolean isArticle) {
            // Each subscription adds a new GET request for the content server's /article endpoint,
            // with the story URL encoded as its query. bypassCache and isArticle are not used, and
            // a failed request reaches the subscriber as onError.
            return Observable.create(subscriber -> queue.add(new Request<ArticleModel>(Request.Method.GET,
                    ContentServer.base() + "/article?url=" + URLEncoder.encode(url, StandardCharsets.UTF_8),
                    error -> subscriber.onError(error)) {
                @Override
                protected Response<ArticleModel> parseNetworkResponse(NetworkResponse response) {
                    // The body is decoded as UTF-8 and parsed into NativeContent, and the mapper's
                    // function u -> u leaves every URL as it is.
                    NativeContent content = NativeContent.parse(new String(response.data, StandardCharsets.UTF_8));
                    return Response.success(ArticleMapper.getArticle(content, u -> u),
                            HttpHeaderParser.parseCacheHeaders(response));
                }

                @Override
                protected VolleyError parseNetworkError(VolleyError error) {
                    // A 415 reply carries a NativeFourFifteen body, whose content URL is passed on
                    // in an Article415Error. Any other error, or one with no response, goes on
                    // unchanged.
                    if (error.networkResponse != null && error.networkResponse.statusCode == 415) {
                        return new Article415Error(new Gson().fromJson(new String(error.networkResponse.data,
                                StandardCharsets.UTF_8), NativeFourFifteen.class).getContentUrl());
                    }
                    return error;
                }

                @Override
                protected void deliverResponse(ArticleModel response) {
                    // Each request emits exactly one model and then completes.
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                }
            }));
        }

        @Override
        public Observable<List<UserArticleStatus>> getUserArticlesByStatusType(UserArticleStatus.Type type) {
            // The user has no saved articles, so the list is empty for any status type.
            return Observable.just(new ArrayList<>());
        }

        @Override
        public Observable<Void> setUserArticleStatus(boolean status, List<String> urls, UserArticleStatus.Type type) {
            // The call emits a single null item and completes, which reports that the change
            // succeeded.
            return Observable.just(null);
        }

        @Override
        public Observable<? extends ArticleManager> getArticleManager() {
            // The host is its own article manager.
            return Observable.just(this);
        }

        @Override
        public void openArticles(String sectionName, ArrayList<String> urls, int position) {
        }

        @Override
        public void showToolbars() {
        }

        @Override
        public AnimatedImageLoader getImageLoader() {
            return imageLoader;
        }

        @Override
        public ArticleItemsClick getArticleItemsClick() {
            return this;
        }

        @Override
        public boolean shouldZoomOnScroll() {
            return false;
        }

        /**
         * The click callbacks do nothing, except onWebviewStart, which records its URL.
         */
        @Override
        public void onLinkClick(String url) {
        }

        @Override
        public void onWebviewStart(String url) {
            webviews.add(url);
        }

        @Override
        public void onWebStart(String url) {
        }

        @Override
        public void onMediaClicked(MediaItem mediaItem) {
        }

        @Override
        public void onVideoClicked(MediaItem mediaItem, long startWith) {
        }

        @Override
        public void onTweetItemClick(String webUrl) {
        }

        @Override
        public TopicToFollow getTopicStatus(String directory) {
            // Every topic is reported as not followed, with the directory used as both of the
            // first two values.
            return new TopicToFollow(directory, directory, false);
        }

        @Override
        public void onFollowTopic(String id, String name) {
        }
    }

    @Before
    public void startServers() {
        // The stories come from the content server, so the servers are started before each test.
        StubServers.startAll();
    }

    /**
     * For example, story("news", "harbor-bridge") gives the content server's base followed by
     * "/news/harbor-bridge".
     */
    private static String story(String section, String id) {
        return ContentServer.base() + "/" + section + "/" + id;
    }

    /**
     * The host is built and the articles fragment is added for the URLs at position 0. The main
     * looper then idles in 100 ms steps until the host finishes or a shown text contains "By ",
     * which is the byline.
     */
    private Host open(String... urls) throws InterruptedException {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The content root holds the view set in onCreate as its first child, so child 0 is the
        // FrameLayout with the generated id.
        int container = ((ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0)).getId();
        host.getSupportFragmentManager().beginTransaction()
                .add(container, ArticlesFragment.create(Arrays.asList(urls), 0, true, true, true)).commitNow();
        // If neither condition is met, the loop gives up after 100 rounds, about 10 s of looper
        // time, and the test's assertions then report what was shown.
        for (int i = 0; i < 100 && !host.isFinishing()
                && !String.join("\n", texts(host.getWindow().getDecorView())).contains("By "); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // An extra 500 ms runs the work still pending after the byline appeared, such as the rest
        // of the body.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return host;
    }

    /**
     * The walk is depth first, and a view that is not VISIBLE hides its whole subtree. Only
     * non-empty TextViews are counted.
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

    @Test
    public void storyOpensWithItsBody() throws Exception {
        // The first of the two stories is shown, since open starts at position 0, and each failed
        // assertion prints every shown text.
        Host host = open(story("news", "harbor-bridge"), story("sports", "marathon-record"));
        String all = String.join("\n", texts(host.getWindow().getDecorView()));
        assertTrue(all, all.contains("Harbor bridge reopens after two years of repairs"));
        assertTrue(all, all.contains("By Ana Ferreira"));
        assertTrue(all, all.contains("Traffic returned to the harbor bridge on Monday morning"));
    }

    @Test
    public void listWithAnEmptyEntryIsFormatted() {
        // An empty entry keeps its place: index 0 formats to "" and index 1 is still "Second".
        TextList list = new TextList();
        list.setMime("text/plain");
        list.setContent(new String[] {"", "Second"});
        assertEquals("", list.getFormattedItem(0).toString());
        assertEquals("Second", list.getFormattedItem(1).toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void listEntrysNumberFitsItsMargin() {
        // Native graphics and xxhdpi make measureText return real widths at a high density, where
        // a margin that is too small would show.
        TextList list = new TextList();
        list.setMime("text/plain");
        list.setSubType("ordered");
        list.setContent(new String[] {"First"});
        Spanned item = (Spanned) list.getFormattedItem(0);
        ListSpan span = item.getSpans(0, item.length(), ListSpan.class)[0];
        // the number is drawn with the paint of the text view that shows the entry
        float number = new TextView(RuntimeEnvironment.getApplication()).getPaint().measureText("1. ");
        // The margin must be strictly wider than "1. " as drawn, and the message shows both widths
        // if it is not.
        assertTrue(span.getLeadingMargin(true) + " <= " + number, span.getLeadingMargin(true) > number);
    }

    @Test
    public void webOnlyStoryGoesToTheWebView() throws Exception {
        // The host must have recorded this one URL and nothing else, and it must be finishing,
        // because the fragment gave the story to the web view.
        Host host = open(story("news", "school-lunch"));
        assertEquals(Arrays.asList(story("news", "school-lunch")), host.webviews);
        assertTrue(host.isFinishing());
    }

    @Test
    public void tableCellKeepsItsStyleAndTheHelpersLink() {
        Application app = RuntimeEnvironment.getApplication();
        // The helper gets the same cache-less image loader as the host, together with the
        // articles' item style.
        RecyclerAdapterHelper helper = new RecyclerAdapterHelper(app, new AnimatedImageLoader(Volley.newRequestQueue(app),
                new ImageLoader.ImageCache() {
                    @Override
                    public android.graphics.Bitmap getBitmap(String url) {
                        return null;
                    }

                    @Override
                    public void putBitmap(String url, android.graphics.Bitmap bitmap) {
                    }
                }, null), com.lorvalor.android.articles.R.style.ArticleItemsStyle);
        TableCellContentViewHolder holder = new TableCellContentViewHolder(LayoutInflater.from(app)
                .inflate(com.lorvalor.android.articles.R.layout.table_cell_view, null, false));
        // The cell's text holds one anchor, and the cell is bound with a two-span grid layout
        // manager.
        holder.bind(new TableCellModel(1, "Fares from <a href=\"https://example.com/fares\">the port</a>", false),
                helper, new GridLayoutManager(app, 2));
        Spanned text = (Spanned) ((TextView) holder.itemView.findViewById(com.lorvalor.android.articles.R.id.table_row_text)).getText();
        // The markup is dropped and the link's text is kept.
        assertEquals("Fares from the port", text.toString());
        // the cell's style over the whole text, and the link style over the link
        assertEquals(2, text.getSpans(0, text.length(), WpTextAppearanceSpan.class).length);
        assertEquals(1, text.getSpans(0, text.length(), GlobalFontAdjustmentSpan.class).length);
        // The anchor ends up as exactly one clickable span, and not as a URLSpan.
        assertEquals(0, text.getSpans(0, text.length(), URLSpan.class).length);
        assertEquals(1, text.getSpans(0, text.length(), ClickableSpan.class).length);
    }

    @Test
    public void galleryWithAnUncaptionedPhotoMaps() {
        // The first image has no "blurb" field and the second has one, so the mapping must accept
        // a missing caption and still keep the second image's caption.
        NativeContent content = NativeContent.parse("{\"type\":\"article\",\"items\":[{\"type\":\"gallery\",\"images\":["
                + "{\"imageURL\":\"/a.png\",\"imageWidth\":1200,\"imageHeight\":800},"
                + "{\"imageURL\":\"/b.png\",\"imageWidth\":1200,\"imageHeight\":800,\"blurb\":\"The captain lifts the cup.\"}]}]}");
        // Item 0 of the mapped article is the gallery, and each image's blurb becomes its caption.
        GalleryParentItem gallery = (GalleryParentItem) ArticleMapper.getArticle(content, u -> u).getItems().get(0);
        assertEquals("The captain lifts the cup.", gallery.getImages().get(1).getImageCaption());
    }
}
