/*
 * Gives framework code one place to reach the app-wide services, found through
 * IMainApp.getMainAppController(). GalleryBaseActivity looks the controller up again on each call
 * instead of keeping services.
 */
package com.selrator;

import com.selrator.ads.AdInfo;
import com.selrator.ads.InterstitialAdManager;
import com.selrator.articles.FontSizeManager;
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

/**
 * Hands out the app-wide services.
 */
public interface MainAppController {

    AdInfo getAdInfo();

    AdViewFactory getAdViewFactory();

    AdViewListener getAdViewListener();

    AlertsManager getAlertsManager();

    /**
     * GalleryBaseActivity hands this out as its image loader.
     */
    AnimatedImageLoader getAnimatedImageLoader();

    /**
     * GalleryBaseActivity loads a gallery through this, calling getArticle with the gallery URL
     * and two true flags.
     */
    ArticleManager getArticleManager();

    MainCrashWrapper getCrashWrapper();

    FontSizeManager getFontSizeManager();

    InterstitialAdManager getInterstitialAdManager();

    MainTracker getMainTracker();

    MainNavigation getNavigation();

    NotificationBuilderProvider getNotificationBuilderProvider();

    PageManager getPageManager();

    PaywallManager getPaywallManager();

    RequestQueue getRequestQueue();

    /**
     * Typed as ScreenSizeManager; DefaultSizeManager is one implementation, reading the bucket
     * from the app config.
     */
    ScreenSizeManager getScreenSizeController();

    SearchManager getSearchManager();

    SectionsMenuManager getSectionsMenuManager();

    ITopicAPI getTopicApiManager();

    UrlHelper getUrlHelper();
}
