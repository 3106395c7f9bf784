/*
 * Serves the reader's content from three sources: the network through one Volley queue, a file
 * cache indexed in the content database, and the database's edition and page tables. Every network
 * read goes through fetch, which picks cache or network by strategy and hands a CachedObject to a
 * FetchListener. The public methods then turn those bytes into configs, feeds, zips, publications,
 * editions or search results. Database work runs on PSThreadManager's background pool. deliver,
 * deliverList, fail and failList post outcomes to the UI thread, and failures are also sent to
 * ReaderManager.reportError. Edition writes pass through storeEdition and mergeEdition, which keep
 * stored download and bookmark flags. deleteEditions spares bookmarked pages and their edition
 * row.
 */
package com.sollario.reader_sdk.component.content;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.sollario.downloads.components.BaseError;
import com.sollario.downloads.interfaces.Listeners.DownloadListener;
import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.downloads2.cache.CachedObject;
import com.sollario.reader_sdk.component.downloads2.request.BytesRequest;
import com.sollario.reader_sdk.component.object.config.IConfigItem;
import com.sollario.reader_sdk.component.object.config.IConfigMenu;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.config.PSConfigFloatingMenu;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.Feed;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.PageGroups;
import com.sollario.reader_sdk.component.object.content.PageZero;
import com.sollario.reader_sdk.component.object.content.PopupPage;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.sollario.reader_sdk.component.object.content.ReaderPublication;
import com.sollario.reader_sdk.component.object.content.ReaderSection;
import com.sollario.reader_sdk.component.object.content.SearchResult;
import com.sollario.reader_sdk.component.object.content.ZipContent;
import com.sollario.reader_sdk.component.object.content.template.TemplateArticle;
import com.sollario.reader_sdk.component.object.content.template.TemplateEdition;
import com.sollario.reader_sdk.component.object.content.template.TemplatePage;
import com.sollario.reader_sdk.component.object.db.ContentDatabase;
import com.sollario.reader_sdk.component.object.db.dao.BaseReaderPageDao;
import com.sollario.reader_sdk.component.object.db.dao.PageCollectionDao;
import com.sollario.reader_sdk.component.parser.content.template.TemplateEditionParser;
import com.sollario.reader_sdk.component.threading.PSThreadManager;
import com.sollario.reader_sdk.util.PSUtils;
import com.sollario.utilities.FileManipUtils;
import com.sollario.utilities.Listeners;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The reader's content manager. Network requests run on a Volley queue through the SDK's
 * {@link BytesRequest}; what they fetch is kept as files in the temporary cache folder with an index
 * in the content database (CachedObject), and is used again by the cache strategy of the request
 * ("cache_only", "prefer_cache" while fresh, "prefer_network" with the cache as the fallback).
 * Editions and pages live in the content database ("template" pages in the template tables).
 * Every result is handed to its listener on the main thread.
 */
public class PSContentManager implements IContentManager {

    private static final String TAG = "PS_PSContentManager";
    /**
     * The page type that sends reads and writes to the template edition and page tables instead of
     * the reader, page-zero and popup ones.
     */
    public static final String PAGE_TYPE_TEMPLATE = "template";
    /**
     * Sent as "maxnumber" when getPublication asks for the latest editions because no date is
     * given.
     */
    private static final int DEFAULT_EDITION_COUNT = 30;

    protected final IReaderManager mReaderManager;
    protected final Context mContext;
    protected final Gson mGson;
    /**
     * Created lazily by queue() and kept for the manager's life.
     */
    private RequestQueue mQueue;

    public PSContentManager(IReaderManager readerManager) {
        mReaderManager = readerManager;
        mContext = readerManager.getApplicationContext();
        // Gson needs a concrete class for interface-typed fields. An IConfigMenu is read as
        // PSConfigFloatingMenu, and every IConfigItem value is read as null, which collectImages
        // skips.
        mGson = new GsonBuilder()
                .registerTypeAdapter(IConfigMenu.class, (JsonDeserializer<IConfigMenu>) (json, typeOfT, context) ->
                        context.deserialize(json, PSConfigFloatingMenu.class))
                .registerTypeAdapter(IConfigItem.class, (JsonDeserializer<IConfigItem>) (json, typeOfT, context) -> null)
                .create();
    }

    /**
     * Every database access goes through initDb with the context taken at construction.
     */
    protected ContentDatabase db() {
        return ContentDatabase.initDb(mContext);
    }

    /**
     * Synchronized so that concurrent background fetches start only one queue. Volley's own cache
     * is NoCache because readCache and writeCache keep the copies, and the queue runs four network
     * threads.
     */
    protected synchronized RequestQueue queue() {
        if (mQueue == null) {
            mQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 4);
            mQueue.start();
        }
        return mQueue;
    }

    // region delivery

    private <T> void deliver(final IContentListener<T> listener, final T content) {
        // A null listener drops the result. Otherwise the result is posted, so the listener runs
        // on the UI thread even when the work finished on a background one.
        if (listener == null) return;
        PSThreadManager.getInstance().submitOnUiThread(() -> listener.deliverContent(content));
    }

    private <T> void deliverList(final IContentListListener<T> listener, final T content) {
        if (listener == null) return;
        PSThreadManager.getInstance().submitOnUiThread(() -> listener.deliverContent(content));
    }

    /**
     * The error is reported even when no listener is given.
     */
    private void fail(final IContentListener<?> listener, final ContentException ex) {
        ReaderManager.reportError(ex);
        if (listener == null) return;
        PSThreadManager.getInstance().submitOnUiThread(() -> listener.failed(ex));
    }

    /**
     * The list variant of fail, with the same reporting.
     */
    private void failList(final IContentListListener<?> listener, final ContentException ex) {
        ReaderManager.reportError(ex);
        if (listener == null) return;
        PSThreadManager.getInstance().submitOnUiThread(() -> listener.failed(ex));
    }

    /**
     * Queues the work on PSThreadManager's shared pool; nothing here waits for it.
     */
    private void background(Runnable runnable) {
        PSThreadManager.getInstance().submit(runnable);
    }

    // endregion

    // region network and cache

    /**
     * Told the bytes fetched (with their cache entry) or why not.
     */
    protected interface FetchListener {
        /**
         * Receives the entry with its bytes in data. On the cache paths it runs on the background
         * thread, so its users pass results on through deliver or fail.
         */
        void fetched(CachedObject entry);

        void failed(ContentException ex);
    }

    /**
     * The temporary "cache" folder, created when it is missing.
     */
    private File cacheDir() {
        File dir = new File(mReaderManager.getPathManager().getTempDirFor("cache"));
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /**
     * read may return fewer bytes than asked, so the loop continues until the buffer is full or
     * the stream ends. Example: a 10 000-byte file returned as 6 000 and then 4 000 bytes ends
     * with off at 10 000. If the file shrinks meanwhile, the end of the buffer stays zero.
     */
    private static byte[] readFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int read = in.read(data, off, data.length - off);
                if (read < 0) break;
                off += read;
            }
            return data;
        }
    }

    /**
     * The cached copy of the URL (with its bytes), or null.
     */
    protected CachedObject readCache(String url) {
        try {
            CachedObject entry = db().cacheDao().getCachedObjectByKey(PSUtils.getCacheKey(url));
            if (entry == null || entry.getDirPath() == null || entry.getFilename() == null) return null;
            File file = new File(entry.getDirPath(), entry.getFilename());
            if (!file.isFile()) return null;
            // The bytes live only in the file. They are read into the entry here, and the entry is
            // marked as coming from the cache.
            entry.data = readFile(file);
            entry.setIsFromCache(true);
            return entry;
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            return null;
        }
    }

    /**
     * The file is named by the cache manager's hash of the URL, so fetching the same URL again
     * overwrites its file, and the index row is upserted with the URL as key. Errors are only
     * reported; the fetch that produced the bytes still succeeds.
     */
    protected void writeCache(String url, CachedObject entry) {
        try {
            String hashed = mReaderManager.getCacheManager().getHashedName(url);
            File file = new File(cacheDir(), hashed);
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (entry.data != null) out.write(entry.data);
            }
            entry.setUrl(url);
            entry.setKey(url);
            entry.setHashedUrl(hashed);
            entry.setDirPath(file.getParent());
            entry.setFilename(file.getName());
            db().cacheDao().upsert(entry);
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    /**
     * Fetches the URL as the options say: their method and body, and their cache strategy.
     */
    protected void fetch(final String url, final ContentOptions contentOptions, final FetchListener listener) {
        // Null options mean the defaults: GET and prefer_cache.
        final ContentOptions options = contentOptions != null ? contentOptions : new ContentOptions();
        // An empty URL fails at once on the caller's thread, before anything is queued.
        if (TextUtils.isEmpty(url)) {
            listener.failed(new ContentException(ContentException.Reason.INVALID_URL, TAG));
            return;
        }
        // Everything after the URL check runs on the background pool, so fetch returns before any
        // answer.
        background(() -> {
            // Only GET answers are read from or written to the cache, because a request with a
            // body can differ on each call.
            final boolean cacheable = options.httpRequestMethod == Request.Method.GET;
            final CachedObject cached = cacheable ? readCache(url) : null;
            // cache_only never reaches the network; a miss fails with FILE_NOT_FOUND.
            if ("cache_only".equals(options.cacheStrategy)) {
                if (cached != null) listener.fetched(cached);
                else listener.failed(new ContentException(ContentException.Reason.FILE_NOT_FOUND, TAG));
                return;
            }
            // A fresh cached copy answers prefer_cache without any request. An expired copy, or
            // any other strategy, goes to the network and keeps the copy as a fallback. Example:
            // prefer_network with a cached copy still sends the request and uses the copy only if
            // the request fails.
            if (cached != null && "prefer_cache".equals(options.cacheStrategy) && !cached.isExpired()) {
                listener.fetched(cached);
                return;
            }
            // The answer path for the request. A success passes the entry on as a CachedObject. A
            // failure falls back to the cached copy when there is one, stale or not.
            final DownloadListener external = new DownloadListener() {
                @Override
                public void onAddedToDownloadQueue() {
                }

                @Override
                public void onSuccess(String u, boolean fromCache, Cache.Entry entry) {
                    listener.fetched((CachedObject) entry);
                }

                @Override
                public void onFailure(String u, BaseError error) {
                    if (cached != null) {
                        listener.fetched(cached);
                    } else {
                        // Without a copy, the failure carries the URL as "arg_url". When the error
                        // is a Reason wrapping a Volley error, that error goes in as "arg_error".
                        ContentException ce = new ContentException(error, TAG);
                        HashMap<String, Object> params = new HashMap<>();
                        if (u != null) params.put("arg_url", u);
                        if (error instanceof ContentException.Reason
                                && ((ContentException.Reason) error).getVolleyError() != null) {
                            params.put("arg_error", ((ContentException.Reason) error).getVolleyError());
                        }
                        ce.setParams(params);
                        listener.failed(ce);
                    }
                }
            };
            // The options travel with the request, which takes its method from them.
            final BytesRequest request = new BytesRequest(options.httpRequestMethod, url, null, options, external, null);
            // The retry listener stores a successful GET answer in the cache before passing it to
            // external; failures pass straight through.
            request.setRetryListener(new DownloadListener() {
                @Override
                public void onAddedToDownloadQueue() {
                }

                @Override
                public void onSuccess(String u, boolean fromCache, Cache.Entry entry) {
                    CachedObject object = (CachedObject) entry;
                    if (cacheable && object != null) writeCache(url, object);
                    external.onSuccess(u, fromCache, object);
                }

                @Override
                public void onFailure(String u, BaseError error) {
                    external.onFailure(u, error);
                }
            });
            queue().add(request);
        });
    }

    @Override
    public void getConfig(final String configName, final IContentListener<PSConfig> listener) {
        // With no config endpoint, the named asset is read on the background pool and the network
        // is never asked.
        Uri endpoint = mReaderManager.getEndpointManager().getConfigEndpoint();
        String url = endpoint != null ? endpoint.toString() : null;
        // A fallback shared by both paths: a missing asset fails with FILE_NOT_FOUND, and
        // unreadable JSON fails with PARSE_ERROR.
        final Runnable fromAsset = () -> {
            String json = FileManipUtils.loadAssetTextAsString(mContext, configName);
            if (json == null) {
                fail(listener, new ContentException(ContentException.Reason.FILE_NOT_FOUND, TAG));
                return;
            }
            try {
                deliver(listener, mGson.fromJson(json, PSConfig.class));
            } catch (Throwable t) {
                fail(listener, new ContentException(ContentException.Reason.PARSE_ERROR, TAG, t));
            }
        };
        if (TextUtils.isEmpty(url)) {
            background(fromAsset);
            return;
        }
        ContentOptions options = new ContentOptions();
        // Under prefer_network the server is asked first, and fetch falls back to any cached copy.
        // The asset is used only when that also fails or the body does not parse.
        options.cacheStrategy = "prefer_network";
        fetch(url, options, new FetchListener() {
            @Override
            public void fetched(CachedObject entry) {
                try {
                    PSConfig config = mGson.fromJson(new String(entry.data, java.nio.charset.StandardCharsets.UTF_8), PSConfig.class);
                    // Gson returns null for an empty body, so that case is turned into a parse
                    // failure and the asset is tried.
                    if (config == null) throw new IllegalStateException("empty config");
                    deliver(listener, config);
                } catch (Throwable t) {
                    // The bad download is reported, but the listener only hears the outcome of the
                    // asset path.
                    ReaderManager.reportError(new ContentException(ContentException.Reason.PARSE_ERROR, TAG, t));
                    fromAsset.run();
                }
            }

            @Override
            public void failed(ContentException ex) {
                fromAsset.run();
            }
        });
    }

    /**
     * Downloads the images the config's navigation items show, so that the reader has them at hand.
     */
    @Override
    public void cacheConfigResources(PSConfig config, final Listeners.CompleteFailedListener listener) {
        // A LinkedHashSet drops URLs shared by several bars and keeps their order, so each image
        // is fetched once.
        final Set<String> urls = new LinkedHashSet<>();
        if (config != null) {
            collectImages(urls, config.reader != null ? config.reader.header.getItems() : null);
            collectImages(urls, config.reader != null ? config.reader.footer.getItems() : null);
            collectImages(urls, config.articles != null ? config.articles.header.getItems() : null);
            collectImages(urls, config.articles != null ? config.articles.footer.getItems() : null);
        }
        // With no images the listener completes at once, posted to the UI thread.
        if (urls.isEmpty()) {
            if (listener != null) PSThreadManager.getInstance().submitOnUiThread(listener::complete);
            return;
        }
        // One-element arrays act as counters the callbacks can change. Both are updated under the
        // lock on remaining, because answers can arrive on different threads. Example: three
        // images with one failing call failed once, after the third answer.
        final int[] remaining = {urls.size()};
        final boolean[] failed = {false};
        for (String url : urls) {
            // Default options mean prefer_cache, so images with fresh cached copies are not
            // downloaded again. An empty URL fails at once and counts as a failure.
            fetch(url, new ContentOptions(), new FetchListener() {
                private void step(boolean ok) {
                    boolean last;
                    synchronized (remaining) {
                        if (!ok) failed[0] = true;
                        last = --remaining[0] == 0;
                    }
                    if (last && listener != null) {
                        PSThreadManager.getInstance().submitOnUiThread(() -> {
                            if (failed[0]) listener.failed();
                            else listener.complete();
                        });
                    }
                }

                @Override
                public void fetched(CachedObject entry) {
                    step(true);
                }

                @Override
                public void failed(ContentException ex) {
                    step(false);
                }
            });
        }
    }

    /**
     * Gathers from the left, middle and right areas, skipping null areas, null items and null
     * image lists.
     */
    private static void collectImages(Set<String> urls, com.sollario.reader_sdk.component.object.config.PSConfigNavigationBarItems items) {
        if (items == null) return;
        for (List<IConfigItem> area : new List[]{items.left, items.middle, items.right}) {
            if (area == null) continue;
            for (IConfigItem item : area) {
                if (item != null && item.getCachableImages() != null) urls.addAll(item.getCachableImages());
            }
        }
    }

    @Override
    public void getFeed(String url, IContentListener<Feed> listener) {
        getFeed(url, new ContentOptions(), listener);
    }

    @Override
    public void getFeed(final String url, ContentOptions options, final IContentListener<Feed> listener) {
        // Null options reach fetch as the defaults.
        fetch(url, options, new FetchListener() {
            @Override
            public void fetched(CachedObject entry) {
                Feed feed = new Feed(entry);
                // The feed is given the requested URL, whatever the entry recorded.
                feed.setUrl(url);
                deliver(listener, feed);
            }

            @Override
            public void failed(ContentException ex) {
                fail(listener, ex);
            }
        });
    }

    @Override
    public void getBytesFromUrl(final String url, ContentOptions options, final IContentListener<ByteContent> listener) {
        fetch(url, options, new FetchListener() {
            @Override
            public void fetched(CachedObject entry) {
                ByteContent content = new ByteContent(entry);
                // As with feeds, the content carries the URL that was asked for.
                content.setUrl(url);
                deliver(listener, content);
            }

            @Override
            public void failed(ContentException ex) {
                fail(listener, ex);
            }
        });
    }

    /**
     * Downloads a zip to the options' requested path (or the temporary folder).
     */
    @Override
    public void getZip(final String url, ContentOptions contentOptions, final IContentProgressListener<ZipContent> listener) {
        final ContentOptions options = contentOptions != null ? contentOptions : new ContentOptions();
        // Progress goes to the listener directly on the current thread, not posted like deliver.
        // The only other update is 100, sent once the file is written.
        if (listener != null) listener.progressUpdate(url, 0, com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager.PSDownloadState.DOWNLOADING);
        fetch(url, options, new FetchListener() {
            @Override
            public void fetched(CachedObject entry) {
                try {
                    // requestedPath is the target file when given. Otherwise the target is the
                    // URL's last path segment inside the temporary "zips" folder.
                    File target = !TextUtils.isEmpty(options.requestedPath) ? new File(options.requestedPath)
                            : new File(mReaderManager.getPathManager().getTempDirFor("zips"), Uri.parse(url).getLastPathSegment());
                    // A folder asked for (an edition's download folder) gets the zip inside it.
                    if (target.isDirectory() || (options.requestedPath != null && options.requestedPath.endsWith(File.separator))) {
                        target = new File(target, Uri.parse(url).getLastPathSegment());
                    }
                    File parent = target.getParentFile();
                    if (parent != null) parent.mkdirs();
                    try (FileOutputStream out = new FileOutputStream(target)) {
                        out.write(entry.data);
                    }
                    // The download id is the absolute value of the path's hash, cast to long first
                    // so that even Integer.MIN_VALUE gives a positive id. deleteTempZip finds the
                    // file with the same calculation.
                    entry.setDownloadId(Math.abs((long) target.getAbsolutePath().hashCode()));
                    entry.setDirPath(target.getParent());
                    entry.setFilename(target.getName());
                    // The zip's location is a file URI, so it opens through the content resolver.
                    options.requestedPath = Uri.fromFile(target).toString();
                    // When the caller passed options, that object is changed as well and travels
                    // with the zip in the entry.
                    entry.setContentOptions(options);
                    ZipContent zip = new ZipContent(entry);
                    if (listener != null) listener.progressUpdate(url, 100, com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager.PSDownloadState.COMPLETED);
                    deliver(listener, zip);
                } catch (Throwable t) {
                    // Any failure while placing the file ends as ZIP_ERROR.
                    fail(listener, new ContentException(ContentException.Reason.ZIP_ERROR, TAG, t));
                }
            }

            @Override
            public void failed(ContentException ex) {
                fail(listener, ex);
            }
        });
    }

    @Override
    public void deleteTempZip(final long zipId, final IContentListener<Boolean> listener) {
        // Only files directly in the temporary "zips" folder are checked, so a zip saved to a
        // requestedPath elsewhere is not found. The answer is true when at least one matching file
        // was deleted.
        background(() -> {
            boolean deleted = false;
            File dir = new File(mReaderManager.getPathManager().getTempDirFor("zips"));
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (Math.abs((long) file.getAbsolutePath().hashCode()) == zipId) deleted |= file.delete();
                }
            }
            deliver(listener, deleted);
        });
    }

    // endregion

    // region publications and editions from the server

    /**
     * The edition list of the publication named by the options' uniqueId (of the month of the
     * options' date, "MM-yyyy" or "dd/MM/yy", when they give one), stored in the content database
     * as it comes.
     */
    @Override
    public void getPublication(final ContentOptions options, final IContentListener<ReaderPublication> listener) {
        // Without a publication guid no request is made, and the listener gets INVALID_URL.
        if (options == null || TextUtils.isEmpty(options.uniqueId)) {
            fail(listener, new ContentException(ContentException.Reason.INVALID_URL, TAG));
            return;
        }
        android.os.Bundle params = new android.os.Bundle();
        params.putString("pub_guid", options.uniqueId);
        Uri uri;
        // A date selects the month endpoint and is sent as both "month" and "date". Without a
        // date, the latest DEFAULT_EDITION_COUNT editions are requested.
        if (!TextUtils.isEmpty(options.date)) {
            params.putString("month", options.date);
            params.putString("date", options.date);
            uri = mReaderManager.getEndpointManager().getEditionsForMonthsEndpoint(params);
        } else {
            params.putInt("maxnumber", DEFAULT_EDITION_COUNT);
            uri = mReaderManager.getEndpointManager().getEditionsForPublicationEndpoint(params);
        }
        // The caller's options go to fetch, so their cache strategy decides between a cached list
        // and a fresh one.
        fetch(uri.toString(), options, new FetchListener() {
            @Override
            public void fetched(CachedObject entry) {
                try {
                    ReaderPublication publication = parsePublication(new String(entry.data, java.nio.charset.StandardCharsets.UTF_8), options.uniqueId);
                    if (publication.getEditions() != null) {
                        for (ReaderEdition edition : publication.getEditions()) {
                            // Each listed edition is merged into the reader edition table, so
                            // stored download and bookmark flags survive, and its publication name
                            // is recorded against the publication guid.
                            mergeEdition(db().readerEditionDao(), edition);
                            mReaderManager.mapPubGuidToPubName(edition.getPublicationId(), edition.getPublicationName());
                        }
                    }
                    deliver(listener, publication);
                } catch (Throwable t) {
                    // Parse and storage errors both end as PARSE_ERROR, and nothing is delivered
                    // even if some editions were already stored.
                    fail(listener, new ContentException(ContentException.Reason.PARSE_ERROR, TAG, t));
                }
            }

            @Override
            public void failed(ContentException ex) {
                fail(listener, ex);
            }
        });
    }

    /**
     * {"publication": {"guid", "name"}, "editions": [{"guid", "name", "date", "lastModified",
     * "pageCount", "zipUrl"}]}
     */
    protected ReaderPublication parsePublication(String json, String publicationGuid) throws org.json.JSONException {
        JSONObject root = new JSONObject(json);
        JSONObject pub = root.optJSONObject("publication");
        ReaderPublication publication = new ReaderPublication();
        publication.setId(pub != null ? pub.optString("guid", publicationGuid) : publicationGuid);
        String pubName = pub != null ? pub.optString("name", null) : null;
        publication.setName(pubName);
        List<ReaderEdition> editions = new ArrayList<>();
        JSONArray list = root.optJSONArray("editions");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject e = list.optJSONObject(i);
                if (e == null) continue;
                ReaderEdition edition = new ReaderEdition();
                // org.json's optString returns "" for a missing key unless a default is given. So
                // a missing edition guid becomes "", while a missing publication name stays null.
                edition.setId(e.optString("guid"));
                edition.setName(e.optString("name"));
                edition.setDisplayName(e.optString("displayName", e.optString("name")));
                edition.setDate(e.optString("date"));
                edition.setPublicationId(publication.getId());
                edition.setPublicationName(pubName);
                edition.setLastModified(e.optLong("lastModified"));
                edition.setPageCount(e.optInt("pageCount"));
                edition.setZipUrl(e.optString("zipUrl", null));
                // The "thumbnail" value is kept as the edition's url.
                edition.setUrl(e.optString("thumbnail", null));
                editions.add(edition);
            }
        }
        publication.setEditions(editions);
        publication.setEditionCount(editions.size());
        // The first edition listed is taken as the latest and supplies the publish date; an empty
        // list leaves both unset.
        if (!editions.isEmpty()) {
            publication.setLatestEditionGuid(editions.get(0).getId());
            publication.setPublishDate(editions.get(0).getDate());
        }
        return publication;
    }

    /**
     * {"guid", "name", "date", "publicationGuid", "publicationName", "lastModified",
     * "sections": [{"id", "name", "target"}], "pages": [{"guid", "pageNumber", "name", "thumbnail"}]}
     */
    protected ReaderEdition parseEdition(String json) throws org.json.JSONException {
        JSONObject root = new JSONObject(json);
        ReaderEdition edition = new ReaderEdition();
        String guid = root.optString("guid");
        String pubGuid = root.optString("publicationGuid", null);
        edition.setId(guid);
        edition.setName(root.optString("name"));
        edition.setDisplayName(root.optString("displayName", root.optString("name")));
        edition.setDate(root.optString("date"));
        edition.setPublicationId(pubGuid);
        edition.setPublicationName(root.optString("publicationName", null));
        edition.setLastModified(root.optLong("lastModified"));
        edition.setZipUrl(root.optString("zipUrl", null));
        List<ReaderSection> sections = new ArrayList<>();
        JSONArray sectionsJson = root.optJSONArray("sections");
        if (sectionsJson != null) {
            for (int i = 0; i < sectionsJson.length(); i++) {
                JSONObject s = sectionsJson.optJSONObject(i);
                if (s == null) continue;
                ReaderSection section = new ReaderSection();
                section.id = s.optString("id");
                section.name = s.optString("name");
                // A section without "target" points at "1".
                section.target = s.optString("target", "1");
                // startPage is "startPage" when present, otherwise the digits of target. Example:
                // target "page12" gives 12, and "cover" has no digits and gives 1. A digit run too
                // long for an int throws, which fails the parse.
                String targetDigits = section.target.replaceAll("\\D", "");
                section.startPage = s.optInt("startPage", targetDigits.isEmpty() ? 1 : Integer.parseInt(targetDigits));
                sections.add(section);
            }
        }
        edition.setSections(sections);
        List<BaseReaderPage> pages = new ArrayList<>();
        JSONArray pagesJson = root.optJSONArray("pages");
        if (pagesJson != null) {
            for (int i = 0; i < pagesJson.length(); i++) {
                JSONObject p = pagesJson.optJSONObject(i);
                if (p == null) continue;
                // Every page built here is a ReaderPage stored as "jpg" with the edition's
                // lastModified.
                ReaderPage page = new ReaderPage();
                page.setId(p.optString("guid"));
                page.setEditionGuid(guid);
                page.setPubGuid(pubGuid);
                // The defaults count from the entry's position, skipped entries included. Example:
                // entries [a, null, c] without numbers give pages 1 and 3.
                page.setPageNum(p.optInt("pageNumber", i + 1));
                page.setName(p.optString("name", String.valueOf(i + 1)));
                page.setDisplayName(p.optString("displayName", page.getName()));
                page.setThumbnailUrl(p.optString("thumbnail", null));
                page.setUrl(p.optString("url", null));
                page.setLastModified(edition.getLastModified());
                page.setContentType("jpg");
                pages.add(page);
            }
            // The page count is set after the loop from the pages kept, so in the example above
            // both pages get 2.
            for (BaseReaderPage page : pages) {
                page.setPageCount(pages.size());
            }
        }
        edition.setPageGroups(new PageGroups(pages));
        // The edition's page count is the number of parsed pages; no count is read from the JSON.
        edition.setPageCount(pages.size());
        return edition;
    }

    /**
     * Inserts a new edition. For a stored one, the downloaded and bookmarked flags are OR-ed in
     * before the row is replaced, so a fresh copy from the server never clears them. Example:
     * stored downloaded true and incoming false saves true. The incoming object is changed too.
     */
    private static <T extends PageCollection> void mergeEdition(PageCollectionDao<T> dao, T edition) {
        T stored = dao.getEdition(edition.getEditionGuid());
        if (stored == null) {
            dao.insert(edition);
        } else {
            edition.setIsDownloaded(stored.isDownloaded() || edition.isDownloaded());
            edition.setIsBookmarked(stored.isBookmarked() || edition.isBookmarked());
            dao.replace(edition);
        }
    }

    @Override
    public void getEdition(String editionGuid, String pageType, IContentListener<PageCollection> listener) {
        ContentOptions options = new ContentOptions();
        options.pageType = pageType;
        getEdition(editionGuid, options, listener);
    }

    /**
     * The edition from the content database with its pages; fetched from the server (and stored)
     * when it is not there, or when the options prefer the network. A template edition comes from
     * the options' additionalUrl, or the template edition endpoint.
     */
    @Override
    public void getEdition(final String editionGuid, ContentOptions contentOptions, final IContentListener<PageCollection> listener) {
        // Null options mean prefer_cache, no page type and no folder.
        final ContentOptions options = contentOptions != null ? contentOptions : new ContentOptions();
        if (TextUtils.isEmpty(editionGuid)) {
            // An empty guid fails at once, before any work is queued.
            fail(listener, new ContentException(ContentException.Reason.INVALID_EDITION, TAG));
            return;
        }
        background(() -> {
            try {
                final boolean template = PAGE_TYPE_TEMPLATE.equals(options.pageType);
                // The stored edition is read and, when the options name a folder, pointed at that
                // folder.
                PageCollection stored = inDir(loadEditionFromDb(editionGuid, template), options);
                // prefer_network counts only for editions that are not downloaded; a downloaded
                // edition is served from the database even then.
                boolean preferNetwork = "prefer_network".equals(options.cacheStrategy) && (stored == null || !stored.isDownloaded());
                // A stored edition with pages answers directly. Example: a stored edition with 20
                // pages under prefer_cache is delivered, while a stored one with no pages is
                // fetched again.
                if (stored != null && !stored.getPages().isEmpty() && !preferNetwork) {
                    deliver(listener, stored);
                    return;
                }
                // cache_only never fetches. A stored edition is delivered even without pages, and
                // a missing one fails with FILE_NOT_FOUND.
                if ("cache_only".equals(options.cacheStrategy)) {
                    if (stored != null) deliver(listener, stored);
                    else fail(listener, new ContentException(ContentException.Reason.FILE_NOT_FOUND, TAG));
                    return;
                }
                final PageCollection fallback = stored;
                String url;
                // additionalUrl takes precedence over both endpoints.
                if (!TextUtils.isEmpty(options.additionalUrl)) url = options.additionalUrl;
                else if (template) url = mReaderManager.getEndpointManager().getTemplateEditionEndpoint(editionGuid, 1).toString();
                else url = mReaderManager.getEndpointManager().getEditionEndpoint(editionGuid, 0).toString();
                // The fetch uses its own options, always prefer_network, so the caller's strategy
                // does not reach the file cache. A failed request can still be answered by a
                // cached body.
                ContentOptions fetchOptions = new ContentOptions();
                fetchOptions.cacheStrategy = "prefer_network";
                fetch(url, fetchOptions, new FetchListener() {
                    @Override
                    public void fetched(CachedObject entry) {
                        try {
                            String json = new String(entry.data, java.nio.charset.StandardCharsets.UTF_8);
                            PageCollection edition;
                            if (template) {
                                TemplateEditionParser parser = mReaderManager.getParserManager().getTemplateEditionParser();
                                edition = mReaderManager.getParserManager().parse(parser, json, null);
                            } else {
                                edition = parseEdition(json);
                            }
                            // A parser that returns null counts as a parse failure.
                            if (edition == null) throw new IllegalStateException("no edition in " + url);
                            inDir(edition, options);
                            // The stored flags are copied onto the new object, so the delivered
                            // edition reports the same download and bookmark state as before.
                            if (fallback != null) {
                                edition.setIsDownloaded(fallback.isDownloaded());
                                edition.setIsBookmarked(fallback.isBookmarked());
                            }
                            // Stored before delivery; pages are merged so stored bookmarks and
                            // downloads survive.
                            storeEdition(edition);
                            deliver(listener, edition);
                        } catch (Throwable t) {
                            // Any failure to parse or store falls back to the stored edition when
                            // there is one.
                            if (fallback != null) deliver(listener, fallback);
                            else fail(listener, new ContentException(ContentException.Reason.PARSE_ERROR, TAG, t));
                        }
                    }

                    @Override
                    public void failed(ContentException ex) {
                        if (fallback != null) deliver(listener, fallback);
                        else fail(listener, ex);
                    }
                });
            } catch (Throwable t) {
                // Errors before the fetch starts, such as a null endpoint, end as EXCEPTION.
                fail(listener, new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            }
        });
    }

    /**
     * The edition and its pages have their files in the folder the options ask for (a downloaded
     * edition's own folder), when they ask for one.
     */
    private static PageCollection inDir(PageCollection edition, ContentOptions options) {
        // The edition and each of its pages are changed in place, so the edition's page list must
        // not be null.
        if (edition != null && !TextUtils.isEmpty(options.requestedPath)) {
            edition.setContentDir(options.requestedPath);
            for (BaseReaderPage page : edition.getPages()) page.setContentDir(options.requestedPath);
        }
        return edition;
    }

    /**
     * The stored edition with its pages, or null.
     */
    protected PageCollection loadEditionFromDb(String editionGuid, boolean template) {
        // Template editions take their pages from the template page table with the template page
        // type. Reader editions take only the reader page table, so page-zero and popup pages are
        // not loaded here.
        if (template) {
            TemplateEdition edition = db().templateEditionDao().getEdition(editionGuid);
            if (edition == null) return null;
            List<BaseReaderPage> pages = new ArrayList<BaseReaderPage>(db().templatePageDao().getPages(editionGuid, PAGE_TYPE_TEMPLATE));
            edition.setPageGroups(new PageGroups(pages));
            return edition;
        }
        ReaderEdition edition = db().readerEditionDao().getEdition(editionGuid);
        if (edition == null) return null;
        List<BaseReaderPage> pages = new ArrayList<BaseReaderPage>(db().readerPageDao().getPages(editionGuid));
        edition.setPageGroups(new PageGroups(pages));
        return edition;
    }

    /**
     * Writes the edition and its pages; stored pages keep their bookmarks and downloads.
     */
    @SuppressWarnings("unchecked")
    protected void storeEdition(PageCollection edition) {
        // The edition row goes first, through mergeEdition. Template sections and pullouts are
        // upserted as they come.
        ContentDatabase db = db();
        if (edition instanceof TemplateEdition) {
            TemplateEdition template = (TemplateEdition) edition;
            mergeEdition(db.templateEditionDao(), template);
            if (template.getTemplateSections() != null) db.templateSectionDao().upsert(template.getTemplateSections());
            if (template.getTemplatePullouts() != null) db.templatePulloutDao().upsert(template.getTemplatePullouts());
        } else if (edition instanceof ReaderEdition) {
            mergeEdition(db.readerEditionDao(), (ReaderEdition) edition);
        }
        // Each page goes to the table of its class; a page of no known class is skipped.
        for (BaseReaderPage page : edition.getPages()) {
            BaseReaderPageDao dao = daoFor(page);
            if (dao == null) continue;
            BaseReaderPage stored = (BaseReaderPage) dao.getPage(page.getId());
            if (stored != null) {
                // A stored bookmark is never lost. A stored download also wins over a page marked
                // not downloaded: its folder and file name are copied over so the downloaded file
                // stays in use. Example: a page stored as downloaded to folder X, refreshed from
                // the server without a download, is saved as downloaded in X.
                page.setIsBookmarked(stored.isBookmarked() || page.isBookmarked());
                if (stored.isDownloaded() && !page.isDownloaded()) {
                    page.setIsDownloaded(true);
                    page.setContentDir(stored.getContentDir());
                    page.setFileName(stored.getFileName());
                }
                dao.replace(page);
            } else {
                dao.insert(page);
            }
        }
    }

    @SuppressWarnings("rawtypes")
    protected BaseReaderPageDao daoFor(BaseReaderPage page) {
        if (page instanceof TemplatePage) return db().templatePageDao();
        if (page instanceof PopupPage) return db().popupPageDao();
        if (page instanceof ReaderPage) return db().readerPageDao();
        if (page instanceof PageZero) return db().pageZeroDao();
        return null;
    }

    @Override
    public void insertEdition(final PageCollection edition, final IContentListener<PageCollection> listener) {
        // Follows the same merge path as a server refresh. The listener gets the same object,
        // whose flags the merge may have raised.
        background(() -> {
            try {
                storeEdition(edition);
                deliver(listener, edition);
            } catch (Throwable t) {
                fail(listener, new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            }
        });
    }

    /**
     * Stores the edition with the given pages (as the page type) unless it is stored already.
     */
    public void insertEditionIfNeeded(final PageCollection edition, final List<BaseReaderPage> pages, final String pageType,
                                      final IContentListener<PageCollection> listener) {
        background(() -> {
            try {
                // The template table is checked only when pageType is "template". An existing
                // edition is delivered as stored, and the given pages and page type are not used.
                PageCollection stored = loadEditionFromDb(edition.getEditionGuid(), PAGE_TYPE_TEMPLATE.equals(pageType));
                if (stored == null) {
                    if (pages != null) edition.setPageGroups(new PageGroups(pages));
                    if (pageType != null) edition.setPageType(pageType);
                    storeEdition(edition);
                    stored = edition;
                }
                deliver(listener, stored);
            } catch (Throwable t) {
                fail(listener, new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            }
        });
    }

    @Override
    public void updateEdition(final PageCollection edition, final IContentListener<PageCollection> listener) {
        background(() -> {
            try {
                // Only the edition row is replaced and its pages are untouched; an edition of any
                // other class is delivered without a write.
                if (edition instanceof TemplateEdition) db().templateEditionDao().replace((TemplateEdition) edition);
                else if (edition instanceof ReaderEdition) db().readerEditionDao().replace((ReaderEdition) edition);
                deliver(listener, edition);
            } catch (Throwable t) {
                fail(listener, new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            }
        });
    }

    // endregion

    // region deleting

    /**
     * Deletes the editions, their pages (but not bookmarked ones) and their downloaded files.
     */
    protected List<PageCollection> deleteEditions(List<String> editionGuids) {
        List<PageCollection> deleted = new ArrayList<>();
        ContentDatabase db = db();
        for (String guid : editionGuids) {
            // Each guid is tried in both the reader and the template tables, so a guid present in
            // both is deleted from both and listed twice.
            for (boolean template : new boolean[]{false, true}) {
                PageCollection edition = loadEditionFromDb(guid, template);
                // Guids with nothing stored are skipped and not listed.
                if (edition == null) continue;
                boolean keepRow = false;
                for (BaseReaderPage page : edition.getPages()) {
                    BaseReaderPageDao dao = daoFor(page);
                    if (dao == null) continue;
                    // A bookmarked page stays, and so does its edition row. Example: ten pages
                    // with two bookmarked delete eight page rows and keep the edition row, marked
                    // as not downloaded.
                    if (page.isBookmarked()) {
                        keepRow = true;
                        continue;
                    }
                    dao.delete(page);
                }
                // The folder given by getPathForEdition with isBookmarked true is removed with
                // everything inside it.
                String dir = mReaderManager.getPathManager().getPathForEdition(edition, true);
                deleteRecursively(new File(dir));
                // The listed edition object is marked not downloaded whether its row is kept or
                // deleted.
                edition.setIsDownloaded(false);
                if (template) {
                    if (keepRow) db.templateEditionDao().replace((TemplateEdition) edition);
                    else db.templateEditionDao().delete((TemplateEdition) edition);
                } else {
                    if (keepRow) db.readerEditionDao().replace((ReaderEdition) edition);
                    else db.readerEditionDao().delete((ReaderEdition) edition);
                }
                deleted.add(edition);
            }
        }
        return deleted;
    }

    /**
     * Depth first, because a folder can only be deleted once it is empty. listFiles gives null for
     * plain files and missing paths, and failed deletes are ignored.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteRecursively(child);
        file.delete();
    }

    /**
     * The same deletion; the options describe the editions (their page type) and change nothing
     * here, since each edition is deleted with its own pages whatever its type.
     */
    public void deleteEditionsByGuid(final List<String> editionGuids, final IContentListListener<List<PageCollection>> listener, ContentOptions options) {
        deleteEditionsByGuid(editionGuids, listener);
    }

    @Override
    public void deleteEditionsByGuid(final List<String> editionGuids, final IContentListListener<List<PageCollection>> listener) {
        background(() -> {
            try {
                // A null guid list is treated as empty and answered with an empty list.
                deliverList(listener, deleteEditions(editionGuids != null ? editionGuids : new ArrayList<>()));
            } catch (Throwable t) {
                failList(listener, new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            }
        });
    }

    @Override
    public void deleteAllEditions(final IContentListListener<List<PageCollection>> listener, final ContentOptions options) {
        background(() -> {
            try {
                List<String> guids = new ArrayList<>();
                // One table per call, chosen by the options' page type; template editions are
                // listed only when it is "template". deleteEditions then still tries each guid in
                // both tables.
                boolean template = options != null && PAGE_TYPE_TEMPLATE.equals(options.pageType);
                List<? extends PageCollection> editions = template ? db().templateEditionDao().getEditions() : db().readerEditionDao().getEditions();
                for (PageCollection edition : editions) guids.add(edition.getEditionGuid());
                deliverList(listener, deleteEditions(guids));
            } catch (Throwable t) {
                failList(listener, new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            }
        });
    }

    /**
     * Deletes the stored editions that were not downloaded.
     */
    @Override
    public void deleteCachedEditions(final IContentListListener<List<PageCollection>> listener) {
        background(() -> {
            try {
                List<String> guids = new ArrayList<>();
                // Both tables are asked, reader first, and all the guids go through the same
                // deleteEditions.
                for (PageCollection edition : db().readerEditionDao().getEditions(false)) guids.add(edition.getEditionGuid());
                for (PageCollection edition : db().templateEditionDao().getEditions(false)) guids.add(edition.getEditionGuid());
                deliverList(listener, deleteEditions(guids));
            } catch (Throwable t) {
                failList(listener, new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            }
        });
    }

    /**
     * Forgets the cached files of the edition, so they are fetched again.
     */
    @Override
    public void removeEditionHashesForPageType(final String editionGuid) {
        if (TextUtils.isEmpty(editionGuid)) return;
        background(() -> {
            try {
                for (CachedObject object : db().cacheDao().getAllCachedObjects()) {
                    // A plain substring match: every cached entry whose URL contains the guid
                    // loses its file and its index row. There is no listener, and errors are only
                    // reported.
                    if (object.getUrl() != null && object.getUrl().contains(editionGuid)) {
                        if (object.getDirPath() != null && object.getFilename() != null) new File(object.getDirPath(), object.getFilename()).delete();
                        db().cacheDao().delete(object);
                    }
                }
            } catch (Throwable t) {
                ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            }
        });
    }

    // endregion

    // region database reads

    @Override
    public void getEditionListFromDb(boolean isDownloaded, IContentListListener<List<PageCollection>> listener) {
        // Null guids and null options mean the reader edition table, filtered only by download
        // state.
        getEditionListFromDb(null, isDownloaded, listener, null);
    }

    @Override
    public void getEditionListFromDb(List<String> editionGuids, IContentListListener<List<PageCollection>> listener) {
        getEditionListFromDb(editionGuids, null, listener, null);
    }

    @Override
    public void getEditionListFromDb(List<String> editionGuids, Boolean isDownloaded, IContentListListener<List<PageCollection>> listener) {
        getEditionListFromDb(editionGuids, isDownloaded, listener, null);
    }

    /**
     * Stored editions, by guid and/or download state; template editions when the options say so.
     */
    @Override
    public void getEditionListFromDb(final List<String> editionGuids, final Boolean isDownloaded,
                                     final IContentListListener<List<PageCollection>> listener, final ContentOptions options) {
        background(() -> {
            try {
                boolean template = options != null && PAGE_TYPE_TEMPLATE.equals(options.pageType);
                PageCollectionDao<? extends PageCollection> dao = template ? db().templateEditionDao() : db().readerEditionDao();
                List<? extends PageCollection> editions;
                // Guids take precedence and are passed along with the download state, which may be
                // null. Otherwise the download state alone filters, and with neither every edition
                // of the table is returned. The list is copied to widen its element type.
                if (editionGuids != null) editions = dao.getEditions(editionGuids, isDownloaded);
                else if (isDownloaded != null) editions = dao.getEditions(isDownloaded);
                else editions = dao.getEditions();
                deliverList(listener, new ArrayList<PageCollection>(editions));
            } catch (Throwable t) {
                failList(listener, new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            }
        });
    }

    @Override
    public void getFirstPageList(final List<String> editionGuids, final ContentOptions options,
                                 final IContentListListener<List<BaseReaderPage>> listener) {
        background(() -> {
            try {
                boolean template = options != null && PAGE_TYPE_TEMPLATE.equals(options.pageType);
                List<BaseReaderPage> pages = new ArrayList<>();
                // A null or empty guid list is answered with an empty list and no query. Reader
                // pages are filtered by the options' page type, which is null when there are no
                // options.
                if (editionGuids != null && !editionGuids.isEmpty()) {
                    if (template) pages.addAll(db().templatePageDao().getFirstPages(editionGuids, PAGE_TYPE_TEMPLATE));
                    else pages.addAll(db().readerPageDao().getFirstPages(editionGuids, options != null ? options.pageType : null));
                }
                deliverList(listener, pages);
            } catch (Throwable t) {
                failList(listener, new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            }
        });
    }

    @Override
    public void getPageListFromDb(final List<String> pageGuids, final ContentOptions options,
                                  final IContentListListener<List<BaseReaderPage>> listener) {
        background(() -> {
            try {
                List<BaseReaderPage> pages = new ArrayList<>();
                if (pageGuids != null) {
                    boolean template = options != null && PAGE_TYPE_TEMPLATE.equals(options.pageType);
                    // Pages are looked up one by one in guid order. Outside template mode, a miss
                    // in the reader table is retried in the popup table. Guids found nowhere are
                    // dropped, so the list can be shorter than the input.
                    for (String guid : pageGuids) {
                        BaseReaderPage page = template ? db().templatePageDao().getPage(guid) : db().readerPageDao().getPage(guid);
                        if (page == null && !template) page = db().popupPageDao().getPage(guid);
                        if (page != null) pages.add(page);
                    }
                }
                deliverList(listener, pages);
            } catch (Throwable t) {
                failList(listener, new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            }
        });
    }

    @Override
    public void getPageListFromDb(final String editionGuid, final ContentOptions options,
                                  final IContentListListener<List<BaseReaderPage>> listener) {
        background(() -> {
            try {
                boolean template = options != null && PAGE_TYPE_TEMPLATE.equals(options.pageType);
                // An empty guid is passed to the DAOs as null.
                String guid = TextUtils.isEmpty(editionGuid) ? null : editionGuid;
                List<BaseReaderPage> pages = new ArrayList<>();
                // The options' bookmarked flag is read only in template mode, where the bookmarks
                // are filtered in memory; a null guid keeps them all.
                if (template && options.bookmarked) {
                    for (BaseReaderPage page : db().templatePageDao().getAllBookmarks()) {
                        if (guid == null || guid.equals(page.getEditionGuid())) pages.add(page);
                    }
                } else if (template) pages.addAll(db().templatePageDao().getPages(guid, PAGE_TYPE_TEMPLATE));
                else pages.addAll(db().readerPageDao().getPages(guid, options != null ? options.pageType : null));
                deliverList(listener, pages);
            } catch (Throwable t) {
                failList(listener, new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            }
        });
    }

    @Override
    public void getPageFromDb(final String editionGuid, final String pageGuid, final IContentListener<BaseReaderPage> listener) {
        background(() -> {
            try {
                // Tried in order: reader pages by edition and page, template pages by page guid
                // alone, then popup pages by edition and page. A page found nowhere is delivered
                // as null, not reported as a failure.
                BaseReaderPage page = db().readerPageDao().getPage(editionGuid, pageGuid);
                if (page == null) page = db().templatePageDao().getPage(pageGuid);
                if (page == null) page = db().popupPageDao().getPage(editionGuid, pageGuid);
                deliver(listener, page);
            } catch (Throwable t) {
                fail(listener, new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public void updatePage(final BaseReaderPage page, final IContentListener<BaseReaderPage> listener) {
        background(() -> {
            try {
                // A null page, or a page of no known class, fails with EXCEPTION. An insert that
                // reports -1 is taken to mean the row already exists, and the page is replaced
                // instead.
                BaseReaderPageDao dao = daoFor(page);
                if (dao == null) throw new IllegalArgumentException("no table for " + page);
                if (dao.insert(page) == -1) dao.replace(page);
                deliver(listener, page);
            } catch (Throwable t) {
                fail(listener, new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public LiveData<List<BaseReaderPage>> getLivePageListFromDb(boolean isBookmarked) {
        // The LiveData methods run on the caller's thread rather than the background pool; the raw
        // cast widens the DAO's element type.
        return (LiveData) db().readerPageDao().getLivePages(isBookmarked);
    }

    @Override
    @SuppressWarnings("unchecked")
    public LiveData<List<BaseReaderPage>> getLivePageListFromDb(String editionGuid, boolean isBookmarked) {
        return (LiveData) db().readerPageDao().getLivePages(editionGuid, isBookmarked);
    }

    @Override
    @SuppressWarnings("unchecked")
    public LiveData<List<BaseReaderPage>> getLivePageListFromDb(String editionGuid, String pageType, boolean isBookmarked) {
        // The middle argument is read as a page type, and "template" selects the template table.
        if (PAGE_TYPE_TEMPLATE.equals(pageType)) return (LiveData) db().templatePageDao().getLivePages(editionGuid, pageType, isBookmarked);
        return (LiveData) db().readerPageDao().getLivePages(editionGuid, pageType, isBookmarked);
    }

    @Override
    @SuppressWarnings("unchecked")
    public LiveData<List<BaseReaderPage>> getLivePageListFromDb2(String pageType, boolean isBookmarked) {
        // The same table choice, made by page type alone.
        if (PAGE_TYPE_TEMPLATE.equals(pageType)) return (LiveData) db().templatePageDao().getLivePagesOfType(pageType, isBookmarked);
        return (LiveData) db().readerPageDao().getLivePagesOfType(pageType, isBookmarked);
    }

    @Override
    public void getTemplateArticlesFromDb(final List<String> articleGuids, ContentOptions options,
                                          final IContentListListener<List<TemplateArticle>> listener) {
        background(() -> {
            try {
                // The articles are delivered in the order the DAO returns them.
                deliverList(listener, db().templateArticleDao().getArticles(articleGuids));
            } catch (Throwable t) {
                failList(listener, new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            }
        });
    }

    @Override
    public void getTemplateSectionsFromDb(final String editionGuid, ContentOptions options,
                                          final IContentListListener<List<IContent>> listener) {
        background(() -> {
            try {
                List<IContent> result = new ArrayList<>();
                for (com.sollario.reader_sdk.component.object.content.template.TemplateSection section
                        : db().templateSectionDao().getTemplateSectionsByEditionGuid(editionGuid)) {
                    // Each stored section is wrapped so it can be delivered as IContent.
                    result.add(new SectionContent(section));
                }
                deliverList(listener, result);
            } catch (Throwable t) {
                failList(listener, new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            }
        });
    }

    @Override
    public void getTemplatePulloutsFromDb(final String editionGuid, ContentOptions options,
                                          final IContentListListener<List<IContent>> listener) {
        background(() -> {
            try {
                List<IContent> result = new ArrayList<>();
                for (com.sollario.reader_sdk.component.object.content.template.TemplatePullout pullout
                        : db().templatePulloutDao().getTemplatePulloutsByEditionGuid(editionGuid)) {
                    // A pullout becomes a ReaderSection whose target holds the edition guid.
                    ReaderSection section = new ReaderSection();
                    section.id = pullout.getSectionid();
                    section.name = pullout.getName();
                    section.target = pullout.getEditionGuid();
                    result.add(section);
                }
                deliverList(listener, result);
            } catch (Throwable t) {
                failList(listener, new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            }
        });
    }

    /**
     * A stored section as content: its guid, name and colour.
     */
    private static class SectionContent extends ReaderSection {
        /**
         * Callers that read target on these sections get the colour.
         */
        SectionContent(com.sollario.reader_sdk.component.object.content.template.TemplateSection section) {
            id = section.getSectionGuid();
            name = section.getName();
            target = section.getColour();
        }
    }

    /**
     * Searches the edition (or the publication): {"results": [{"pageGuid", "pageNumber", "text"}]}.
     */
    @Override
    public void getSearchResults(String query, final String guid, boolean isEditionSearch,
                                 final IContentListListener<List<SearchResult>> listener) {
        // The query, guid and edition flag all go into the endpoint. The request is a GET with
        // prefer_network, so a cached answer is used when the server fails.
        Uri uri = mReaderManager.getEndpointManager().getSearchEndpoint(query, guid, isEditionSearch);
        ContentOptions options = new ContentOptions();
        options.cacheStrategy = "prefer_network";
        fetch(uri.toString(), options, new FetchListener() {
            @Override
            public void fetched(CachedObject entry) {
                try {
                    JSONObject root = new JSONObject(new String(entry.data, java.nio.charset.StandardCharsets.UTF_8));
                    JSONArray results = root.optJSONArray("results");
                    List<SearchResult> list = new ArrayList<>();
                    if (results != null) {
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject r = results.optJSONObject(i);
                            if (r == null) continue;
                            SearchResult result = new SearchResult();
                            // Missing fields default to "" or 0, except the edition name, which
                            // stays null. A missing "results" array gives an empty list.
                            result.setId(r.optString("pageGuid"));
                            result.setPageNum(r.optInt("pageNumber"));
                            result.setText(r.optString("text"));
                            result.setDisplayName(r.optString("editionName", null));
                            list.add(result);
                        }
                    }
                    deliverList(listener, list);
                } catch (Throwable t) {
                    failList(listener, new ContentException(ContentException.Reason.PARSE_ERROR, TAG, t));
                }
            }

            @Override
            public void failed(ContentException ex) {
                failList(listener, ex);
            }
        });
    }

    // endregion
}
