/*
 * Acts as a static service locator for the SDK: nested holder classes keep shared objects such as
 * factories, managers, resolvers and injected activity classes, several of them created lazily on
 * first access. Loading the class runs the static block that creates the single instance and one
 * object of each holder. initialize(application) must then run first, since it sets the
 * application and builds the disk cache, request queue, image loader, sync settings, periodic sync
 * adapter and environment that the lazy getters read. start() afterwards assembles the content
 * manager from the injected factories and starts it.
 */
package com.evrerel.sdk;

import android.graphics.Bitmap;

import com.main.paywall.network.IAPIManager;
import com.selrator.BaseFragmentActivity;
import com.selrator.GalleryBaseActivity;
import com.selrator.ads.AdInfo;
import com.selrator.ads.sections.WlAdViewFactory;
import com.selrator.articles.ArticlesActivity;
import com.selrator.cache.DbCacheManager;
import com.selrator.content.ArticleFactory;
import com.selrator.content.ContentManager;
import com.selrator.content.ContentManagerEnvironment;
import com.selrator.content.MenuFactory;
import com.selrator.content.PageFactory;
import com.selrator.content.SettingsBasedContentManagerEnvironment;
import com.selrator.network.DefaultImageResizerConfig;
import com.selrator.network.ImageResizerProxy;
import com.selrator.sync.OfflineModeSyncSettings;
import com.selrator.sync.SyncSettings;
import com.selrator.sync.Syncer;
import com.selrator.sync.syncadapter.SyncAdapterManager;
import com.evrerel.flagship.features.pagebuilder.AdViewFactory;
import com.evrerel.flagship.features.pagebuilder.AdViewListener;
import com.evrerel.flagship.json.mapper.UrlResolver;
import com.evrerel.sdk.activity.WapoArticlesActivity;
import com.evrerel.sdk.activity.WapoGalleryActivity;
import com.evrerel.sdk.settings.WapoSettingsActivity;
import com.evrerel.sdk.utils.UrlHelperImpl;
import com.lorvalor.android.volley.RequestQueue;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;
import com.lorvalor.android.volley.toolbox.BasicNetwork;
import com.lorvalor.android.volley.toolbox.HurlStack;
import com.lorvalor.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.util.concurrent.TimeUnit;

public final class WapoSDK {

    public static ApiMgr sApiMgr;
    private static AppController sAppController;
    private static AppStateListener sAppStateListener;
    public static ConfigMgr sConfigMgr;
    public static ContentMgr sContentMgr;
    /**
     * Content manager built by start(); getContentManager copies it into
     * ContentMgr.sContentManager, and that slot is the value callers actually receive.
     */
    public static ContentManager mContentManager;
    private static ContentManagerEnvironment mContentManagerEnvironment;
    private static DbCacheManager mCacheManager;
    private static AnimatedImageLoader mImageLoader;
    private static RequestQueue mRequestQueue;
    private static SyncAdapterManager mSyncAdapterManager;
    private static SyncSettings mSyncSettings;
    public static FactoryInjector sFactoryInjector;

    /**
     * Set by initialize() and null until then; each lazy getter that builds from it uses whatever
     * value it holds at its first call.
     */
    public static WapoApplication sApplication;

    public static AdView sAdView;
    private static Alerts sAlerts;
    private static ImageUrlResolver sImageUrlResolver;
    public static SearchManager sSearchMgr;
    public static PaywallManager sPaywallMgr;
    public static UrlHelper sUrlHelper;

    private static SectionSyncer sSectionSyncer;

    public static DbCacheManager getCacheManager() {
        return mCacheManager;
    }

    public static ContentManager getContentManager() {

        // The public ContentMgr slot takes priority: if something is stored there it is returned
        // and mContentManager is ignored. Otherwise the slot is filled from mContentManager, which
        // stays null until start() creates it.
        if (ContentMgr.sContentManager == null) {
            ContentMgr.sContentManager = mContentManager;
        }

        return ContentMgr.sContentManager;
    }

    public static ContentManagerEnvironment getContentManagerEnvironment() {
        return mContentManagerEnvironment;
    }

    public static AnimatedImageLoader getImageLoader() {
        return mImageLoader;
    }

    public static RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public static SyncAdapterManager getSyncAdapterManager() {
        return mSyncAdapterManager;
    }

    public static SyncSettings getSyncSettings() {
        return mSyncSettings;
    }

    /**
     * Assigned by the static block when the class loads; initialize() and start() both return it.
     */
    public static WapoSDK instance;

    // Image cache that keeps nothing in memory.
    static final class NoInMemoryCache implements ImageLoader.ImageCache {
        private NoInMemoryCache() {
        }

        @Override
        public Bitmap getBitmap(final String s) {
            // Always missing here sends every image request through the request queue, which
            // initialize() builds on the DbCacheManager rooted at the files/images directory.
            return null;
        }

        @Override
        public void putBitmap(final String s, final Bitmap bitmap) {
            // No Op
        }

    }

    public static final class AdView {
        public static AdInfo sAdInfo;
        public static WlAdViewFactory sAdViewFactory;
        public static AdViewListener sAdViewListener;

        public static AdInfo getAdInfo() {
            return sAdInfo;
        }

        /**
         * Built once, on the first call, from sApplication, sAdInfo and sAdViewListener as they
         * are then; later changes to those fields do not rebuild the factory.
         */
        public static AdViewFactory getAdViewFactory() {
            if (sAdViewFactory == null) {
                sAdViewFactory = new WlAdViewFactory(sApplication, sAdInfo, sAdViewListener);
            }

            return sAdViewFactory;
        }
    }

    public static final class Alerts {

    }

    public static final class ApiMgr {

        public static IAPIManager sApiManager;

    }

    public static final class AppController {
        private static WapoAppController sMainAppController;

        /**
         * Uses mContentManager directly rather than getContentManager(), and the first call fixes
         * it, so call this only after start() has created the content manager.
         */
        public static WapoAppController getAppController() {
            if (sMainAppController == null) {
                sMainAppController = new WapoAppController(sApplication, mContentManager);
            }

            return sMainAppController;
        }
    }

    public static final class AppStateListener {

    }

    public static final class ConfigMgr {

        public static WapoConfigManager sConfigManager;

        /**
         * Lazily creates the config manager; getPageFactory goes through here, so the page factory
         * and other callers share the stored instance.
         */
        public static WapoConfigManager getConfigManager() {
            if (sConfigManager == null) {
                sConfigManager = new WapoConfigManager();
            }

            return sConfigManager;
        }

    }

    public static final class ContentMgr {
        /**
         * Public slot read first by WapoSDK.getContentManager(); a manager stored here before
         * start() makes start use it instead of building one.
         */
        public static ContentManager sContentManager;
    }

    public static final class FactoryInjector {

        /**
         * Public so a replacement factory can be stored before start(); each getter builds its
         * default only while its field is null.
         */
        public static ArticleFactory sArticleFactory;
        public static MenuFactory sMenuFactory;
        public static PageFactory sPageFactory;

        public static ArticleFactory getArticleFactory() {
            if (sArticleFactory == null) {
                // Needs initialize() to have run, because the factory is given sApplication and
                // mRequestQueue as they are at this moment.
                sArticleFactory = new WapoArticleFactory(sApplication, mRequestQueue);
            }

            return sArticleFactory;
        }

        public static MenuFactory getMenuFactory() {
            if (sMenuFactory == null) {
                sMenuFactory = new WapoMenuFactory(sApplication);
            }

            return sMenuFactory;
        }

        public static PageFactory getPageFactory() {
            if (sPageFactory == null) {
                // The page factory takes the lazily created config manager and the shared request
                // queue, so it too depends on initialize() having run first.
                sPageFactory = new WapoPageFactory(ConfigMgr.getConfigManager(), mRequestQueue);
            }

            return sPageFactory;
        }

    }

    public static final class ImageUrlResolver {

        /**
         * Private with no setter, so getUrlResolver always returns this SimpleUrlResolver.
         */
        private static UrlResolver sUrlResolver = new SimpleUrlResolver();

        public static UrlResolver getUrlResolver() {
            return sUrlResolver;
        }

        // Returns image urls unchanged.
        static final class SimpleUrlResolver implements UrlResolver {
            private SimpleUrlResolver() {
            }

            @Override
            public final String resolveUrl(String url) {
                return url;
            }
        }
    }

    public static final class SearchManager {

        /**
         * Has no default; getSearchManager returns null until something assigns this public field.
         */
        public static com.evrerel.flagship.features.search.SearchManager sSearchManager;

        public static com.evrerel.flagship.features.search.SearchManager getSearchManager() {
            return sSearchManager;
        }
    }

    public static final class PaywallManager {

        /**
         * Has no default; getPaywallManager returns null until something assigns this public
         * field.
         */
        public static com.selrator.PaywallManager sPaywallManager;

        public static com.selrator.PaywallManager getPaywallManager() {
            return sPaywallManager;
        }
    }

    public static final class ActivityInjector {

        /**
         * Defaults that WapoMainNavigation launches until an inject call replaces them; they are
         * set when this holder class initializes, which the static block triggers by creating an
         * instance.
         */
        private static Class<? extends BaseFragmentActivity> sSettingsActivity = WapoSettingsActivity.class;

        private static Class<? extends ArticlesActivity> sArticlesActivity = WapoArticlesActivity.class;

        private static Class<? extends GalleryBaseActivity> sGalleryActivity = WapoGalleryActivity.class;

        public static Class<? extends ArticlesActivity> getArticlesActivityClass() {
            return sArticlesActivity;
        }

        public static Class<? extends GalleryBaseActivity> getGalleryActivityClass() {
            return sGalleryActivity;
        }

        public static Class<? extends BaseFragmentActivity> getSettingsActivityClass() {
            return sSettingsActivity;
        }

        /**
         * Replaces the articles screen for later navigation calls, which read the class each time;
         * the returned object is the shared injector created in the static block, so calls can be
         * chained.
         */
        public static ActivityInjector injectArticlesActivity(Class<? extends ArticlesActivity> activity) {
            if(instance == null) {
                throw new WapoSdkException(
                        "SDK has not been initialized.  Call WapoSDK.initialize()");
            }

            ActivityInjector.sArticlesActivity = activity;
            return sActivityInjector;
        }

        /**
         * Same rule as injectArticlesActivity, for the gallery screen that article and gallery
         * navigation both launch.
         */
        public static ActivityInjector injectGalleryActivity(Class<? extends GalleryBaseActivity> activity) {
            if(instance == null) {
                throw new WapoSdkException(
                        "SDK has not been initialized.  Call WapoSDK.initialize()");
            }

            ActivityInjector.sGalleryActivity = activity;
            return sActivityInjector;
        }

        /**
         * Same rule as injectArticlesActivity, for the screen openSettings launches.
         */
        public static ActivityInjector injectSettingsActivity(Class<? extends BaseFragmentActivity> activity) {
            if(instance == null) {
                throw new WapoSdkException(
                        "SDK has not been initialized.  Call WapoSDK.initialize()");
            }

            ActivityInjector.sSettingsActivity = activity;
            return sActivityInjector;
        }

    }

    /**
     * Created in the static block and returned by each inject method.
     */
    private static ActivityInjector sActivityInjector;

    public static final class SectionSyncer {

        private static Syncer sSyncer;

        static {
            // Runs when SectionSyncer first initializes, which WapoSDK's static block triggers, so
            // a WapoSyncer exists before initialize() runs.
            sSyncer = new WapoSyncer();
        }

        public static Syncer getSyncer() {
            return sSyncer;
        }

        /**
         * Swaps the syncer getSyncer hands out; callers that already fetched the old one keep
         * their reference to it.
         */
        public static SectionSyncer injectSyncer(Syncer syncer) {
            if(instance == null) {
                throw new WapoSdkException(
                        "SDK has not been initialized.  Call WapoSDK.initialize()");
            }

            sSyncer = syncer;
            return sSectionSyncer;
        }

    }

    public static final class UrlHelper {
        public static com.selrator.UrlHelper sUrlHelperImpl;

        public static com.selrator.UrlHelper getUrlHelper() {
            // Needs initialize() first: the helper is built once from sApplication as it is at the
            // first call.
            if (sUrlHelperImpl == null) {
                sUrlHelperImpl = new UrlHelperImpl(sApplication);
            }

            return sUrlHelperImpl;
        }
    }

    static {
        // Runs once when the class first loads; instance is still null then, so this check passes.
        // Creating each holder object also initializes that holder class, which sets
        // ActivityInjector's default activities, the image URL resolver and SectionSyncer's
        // syncer.
        if (instance != null) {
            throw new WapoSdkException("SDK has already been initialized.");
        }

        instance = new WapoSDK();

        sActivityInjector = new ActivityInjector();
        sAlerts = new Alerts();
        sAdView = new AdView();
        sApiMgr = new ApiMgr();
        sAppController = new AppController();
        sAppStateListener = new AppStateListener();
        sConfigMgr = new ConfigMgr();
        sContentMgr = new ContentMgr();
        sFactoryInjector = new FactoryInjector();
        sImageUrlResolver = new ImageUrlResolver();
        sPaywallMgr = new PaywallManager();
        sSearchMgr = new SearchManager();
        sSectionSyncer = new SectionSyncer();
        sUrlHelper = new UrlHelper();
    }

    /**
     * Must run before start() and before any lazy getter that reads sApplication or mRequestQueue;
     * each call rebuilds the cache, queue, loader, settings, sync adapter and environment from the
     * given application.
     */
    public static WapoSDK initialize(WapoApplication application) {
        sApplication = application;

        // Set up Volley Cache
        mCacheManager = new DbCacheManager(sApplication, new File(sApplication.getFilesDir(), "images"));

        // Set up Volley Request Queue
        mRequestQueue = new RequestQueue(mCacheManager,
                                         new BasicNetwork(new ImageResizerProxy(new HurlStack(), new DefaultImageResizerConfig(sApplication))),
                                         2);

        // The queue, created just above on the DbCacheManager with a pool size of 2, dispatches
        // nothing until it is started.
        mRequestQueue.start();

        // The loader uses the same queue; with NoInMemoryCache it keeps no decoded bitmaps, so a
        // repeated image is fetched again through the queue and its cache.
        mImageLoader = new AnimatedImageLoader(mRequestQueue, new NoInMemoryCache(), null);

        // Set up universal SyncSettings.
        mSyncSettings = new OfflineModeSyncSettings("GlobalAppSettings");
        // Published globally so code reading SyncSettings' default instance shares this one
        // settings object.
        SyncSettings.setDefaultInstance(mSyncSettings);

        // Adding a SyncAdapter to facilitate background section sync.
        mSyncAdapterManager = new SyncAdapterManager(sApplication, sApplication.getString(R.string.app_name));
        // Periodic background sync every 3 minutes, which is 180,000 ms.
        mSyncAdapterManager.setPeriodic(TimeUnit.MINUTES.toMillis(3L));

        // This settings-based environment is what getContentManagerEnvironment returns; start()
        // gives the content manager a separate WapoEnvironment instead.
        mContentManagerEnvironment = new SettingsBasedContentManagerEnvironment(sApplication, mSyncSettings);

        return instance;

    }

    /**
     * Needs initialize() first, because the content manager is built from mCacheManager,
     * mImageLoader, mSyncSettings and factories that read sApplication and mRequestQueue.
     */
    public static WapoSDK start() {

        // On the first call the slot and mContentManager are both null, so a manager is built here
        // and the next getContentManager() copies it into ContentMgr; on later calls the stored
        // manager is reused and only started.
        if (WapoSDK.getContentManager() == null) {
            mContentManager = new WapoContentManager(sApplication,
                                                     mCacheManager,
                                                     FactoryInjector.getPageFactory(),
                                                     FactoryInjector.getArticleFactory(),
                                                     FactoryInjector.getMenuFactory(),
                                                     new WapoEnvironment(sApplication),
                                                     mImageLoader,
                                                     mSyncSettings);
        }

        // Start the task processor thread unless one is already running.
        WapoSDK.getContentManager().start();

        return instance;
    }

}
