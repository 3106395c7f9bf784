/*
 * Assembles one set of app-wide service objects and hands them out through the getters of
 * MainAppController, so the rest of the app reaches navigation, paywall, tracking, content,
 * search, ads and networking through this one object. Everything is created or stored once in the
 * constructor. Each getter returns that stored object, except getAlertsManager, which asks
 * AlertsManager.getInstance() on each call, and getInterstitialAdManager, which returns null. The
 * caller supplies the request queue, image loader, content manager and notification builder
 * provider; the rest are built here, most of them from the application context.
 */
package com.dorbeza;

import android.content.Context;

import com.dorbeza.ads.AdInfoImpl;
import com.dorbeza.ads.AdTrackImple;
import com.dorbeza.mainapp.LatMainNavigation;
import com.dorbeza.mainapp.MainCrashWrapperImpl;
import com.dorbeza.mainapp.MainLATTrackerImpl;
import com.dorbeza.mainapp.PaywallManagerImpl;
import com.dorbeza.mainapp.TopicApiManager;
import com.dorbeza.mainapp.UrlHelperImpl;
import com.dorbeza.search.LatSearchManager;
import com.selrator.DefaultSizeManager;
import com.selrator.ITopicAPI;
import com.selrator.MainAppController;
import com.selrator.MainCrashWrapper;
import com.selrator.MainNavigation;
import com.selrator.MainTracker;
import com.selrator.PaywallManager;
import com.selrator.ScreenSizeManager;
import com.selrator.UrlHelper;
import com.selrator.ads.AdInfo;
import com.selrator.ads.InterstitialAdManager;
import com.selrator.ads.sections.WlAdViewFactory;
import com.selrator.articles.FontSizeManager;
import com.selrator.content.ContentManager;
import com.selrator.mainmenu.SectionsMenuManager;
import com.selrator.notifications.AlertsManager;
import com.evrerel.flagship.features.articles.ArticleManager;
import com.evrerel.flagship.features.notification.NotificationBuilderProvider;
import com.evrerel.flagship.features.pagebuilder.AdViewFactory;
import com.evrerel.flagship.features.pagebuilder.AdViewListener;
import com.evrerel.flagship.features.search.SearchManager;
import com.evrerel.flagship.features.sections.PageManager;
import com.lorvalor.android.volley.RequestQueue;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;

public class LatAppController implements MainAppController {

    /** application context */
    private final Context mContext;

    /** PaywallManager instance */
    private final PaywallManagerImpl paywallManager;

    /** MainNavigation instance */
    private LatMainNavigation mainNavigation;

    /** ITopicAPI instance */
    private final TopicApiManager topicAPIManager;

    /** MainCrashWrapper instance */
    private MainCrashWrapper mainCrashWrapper;

    /** ScreenSizeManager instance */
    private ScreenSizeManager screenSizeManager;

    /** UrlHelper instance */
    private UrlHelper urlHelper;

    /** SearchManager instance */
    private SearchManager searchManager;

    /** PageManager instance */
    private PageManager pageManager;

    /** ArticleManager instance */
    private ArticleManager articleManager;

    /** SectionsMenuManager instance */
    private SectionsMenuManager sectionsMenuManager;

    /** MainTracker instance */
    private final MainLATTrackerImpl mainActivityTracker;

    /** FontSizeManager instance */
    private FontSizeManager fontSizeManager;

    /** AnimatedImageLoader instance */
    private AnimatedImageLoader imageLoader;

    /** top-level request queue */
    private final RequestQueue requestQueue;

    /** NotificationBuilderProvider instance */
    private final NotificationBuilderProvider notificationBuilderProvider;


    /** AdInfo instance */
    private final AdInfo adInfo;

    /** AdTrackImple instance */
    private final AdTrackImple adTrackImple;

    /** AdViewFactory instance */
    private final WlAdViewFactory latAdViewFactory;

    /** AdViewListener instance */
    private final AdViewListener adViewListener;

    /**
     * Creates the app-wide managers; the content manager serves as page, article and sections menu manager.
     */
    LatAppController(Context context, RequestQueue requestQueue, AnimatedImageLoader imageLoader, ContentManager contentManager, NotificationBuilderProvider notificationBuilderProvider) {
        // The constructor is package-private, so only code in com.dorbeza can create the
        // controller. The context it receives is kept and also passed to the crash wrapper, URL
        // helper, font size manager, ad info and ad view factory.
        this.mContext = context;
        this.imageLoader = imageLoader;
        this.paywallManager = new PaywallManagerImpl();
        this.mainNavigation = new LatMainNavigation();
        this.topicAPIManager = new TopicApiManager();
        this.mainCrashWrapper = new MainCrashWrapperImpl(context);
        this.screenSizeManager = new DefaultSizeManager();
        this.urlHelper = new UrlHelperImpl(context);
        this.searchManager = new LatSearchManager();
        // The same ContentManager object goes into three fields, so getPageManager,
        // getArticleManager and getSectionsMenuManager all return that one object and share
        // whatever state it holds. Changing only one of these fields would split those roles
        // across different objects.
        this.pageManager = contentManager;
        this.articleManager = contentManager;
        this.sectionsMenuManager = contentManager;
        this.mainActivityTracker = new MainLATTrackerImpl();
        this.fontSizeManager = new FontSizeManager(context);

        this.requestQueue = requestQueue;
        this.notificationBuilderProvider = notificationBuilderProvider;

        // Ad info and the listener below must be assigned before the ad view factory is built at
        // the end of the constructor, because the factory receives them through their getters.
        this.adInfo = new AdInfoImpl(context);
        this.adTrackImple = new AdTrackImple();

        // no-op listener for the ad views
        this.adViewListener = new AdViewListener() {
            public void onAdClicked(String s) {
            }

            public void onAdClosed(String s) {
            }

            public void onAdImpression() {
            }

        };
        // This line must stay last, because it reads adInfo and adViewListener through getAdInfo()
        // and getAdViewListener(). If it moved above their assignments, the factory would receive
        // null for both, since the fields are still unset at that point.
        this.latAdViewFactory = new WlAdViewFactory(context, getAdInfo(), getAdViewListener());
    }



    @Override public AdInfo getAdInfo() {
        return adInfo;
    }

    @Override public AdViewFactory getAdViewFactory() { return this.latAdViewFactory; }

    @Override public AdViewListener getAdViewListener() {
        return this.adViewListener;
    }

    /**
     * This value is not cached in a field; each call goes to AlertsManager.getInstance().
     */
    @Override public AlertsManager getAlertsManager() {
        return AlertsManager.getInstance();
    }

    @Override public AnimatedImageLoader getAnimatedImageLoader() {
        return imageLoader;
    }

    @Override public ArticleManager getArticleManager() {
        return articleManager;
    }

    @Override public MainCrashWrapper getCrashWrapper() {
        return mainCrashWrapper;
    }

    @Override public FontSizeManager getFontSizeManager() {
        return fontSizeManager;
    }

    /**
     * No interstitial ad manager is supplied, so callers get null and must handle that case.
     */
    @Override public InterstitialAdManager getInterstitialAdManager() {
        return null;
    }

    @Override public MainTracker getMainTracker() {
        return mainActivityTracker;
    }

    @Override public MainNavigation getNavigation() {
        return mainNavigation;
    }

    @Override public NotificationBuilderProvider getNotificationBuilderProvider() {
        return notificationBuilderProvider;
    }

    @Override public PageManager getPageManager() {
        return pageManager;
    }

    @Override public PaywallManager getPaywallManager() {
        return paywallManager;
    }

    @Override public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * The getter name differs from the field, but it returns the DefaultSizeManager created in the
     * constructor.
     */
    @Override public ScreenSizeManager getScreenSizeController() {
        return screenSizeManager;
    }

    @Override
    public SearchManager getSearchManager() { return searchManager; }

    @Override public SectionsMenuManager getSectionsMenuManager() {
        return sectionsMenuManager;
    }

    /**
     * Exposes the TopicApiManager only through the ITopicAPI interface.
     */
    @Override public ITopicAPI getTopicApiManager() {
        return topicAPIManager;
    }

    @Override public UrlHelper getUrlHelper() {
        return urlHelper;
    }

}
