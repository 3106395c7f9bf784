/*
 * Acts as the MainAppController that shared library code asks for its services. The constructor
 * builds the tracker, navigation, crash wrapper, screen-size manager and font-size manager once
 * and takes three managers from the single ContentManager it is given; the matching getters return
 * these same objects. Ad, paywall, search and URL services are looked up through WapoSDK on each
 * call instead. The image loader and request queue can only be read after WapoApplication.onCreate
 * has assigned the application instance.
 */
package com.evrerel.sdk


import com.selrator.BaseApplication
import com.selrator.ITopicAPI
import com.selrator.MainAppController
import com.selrator.MainCrashWrapper
import com.selrator.MainNavigation
import com.selrator.MainTracker
import com.selrator.PaywallManager
import com.selrator.ScreenSizeManager
import com.selrator.UrlHelper
import com.selrator.ads.AdInfo
import com.selrator.ads.InterstitialAdManager
import com.selrator.articles.FontSizeManager
import com.selrator.content.ContentManager
import com.selrator.mainmenu.SectionsMenuManager
import com.selrator.notifications.AlertsManager
import com.evrerel.flagship.features.articles.ArticleManager
import com.evrerel.flagship.features.notification.NotificationBuilderProvider
import com.evrerel.flagship.features.pagebuilder.AdViewFactory
import com.evrerel.flagship.features.pagebuilder.AdViewListener
import com.evrerel.flagship.features.search.SearchManager
import com.evrerel.flagship.features.sections.PageManager
import com.evrerel.sdk.crashwrapper.WapoCrashWrapperImpl
import com.evrerel.sdk.tracker.WapoMainTracker
import com.lorvalor.android.volley.RequestQueue
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader

class WapoAppController(
    private val context: BaseApplication,
    contentManager: ContentManager
) : MainAppController {

    private val mContext: BaseApplication
    private val mArticleManager: ArticleManager
    private val mFontSizeManager: FontSizeManager
    private val mPageManager: PageManager
    private val mSectionsMenuManager: SectionsMenuManager
    private val mWapoActivityTracker: WapoMainTracker
    private val mainCrashWrapper: WapoCrashWrapperImpl
    private val screenSizeManager: WapoScreenSizeManagerImpl
    /**
     * Public and mutable, so getNavigation returns whatever was last assigned here, not
     * necessarily the instance built in init.
     */
    var mainNavigation: WapoMainNavigation

    init {
        mWapoActivityTracker = WapoMainTracker(context)
        mainNavigation = WapoMainNavigation()
        mainCrashWrapper = WapoCrashWrapperImpl()
        screenSizeManager = WapoScreenSizeManagerImpl()
        mFontSizeManager = FontSizeManager(context)
        // The same contentManager is cast three times, so it must implement PageManager,
        // ArticleManager and SectionsMenuManager; otherwise the constructor throws
        // ClassCastException. All three fields then refer to one object.
        mPageManager = contentManager as PageManager
        mArticleManager = contentManager as ArticleManager
        mSectionsMenuManager = contentManager as SectionsMenuManager
        mContext = context
    }

    /**
     * Each of the three ad getters reads WapoSDK.AdView when called, so it reflects that object's
     * state at call time rather than at construction.
     */
    override fun getAdInfo(): AdInfo? {
        return WapoSDK.AdView.getAdInfo()
    }

    override fun getAdViewFactory(): AdViewFactory {
        return WapoSDK.AdView.getAdViewFactory()
    }

    override fun getAdViewListener(): AdViewListener? {
        return WapoSDK.AdView.sAdViewListener
    }

    /**
     * Always null, as is the topic API manager below, so callers must handle a missing
     * interstitial manager.
     */
    override fun getInterstitialAdManager(): InterstitialAdManager? {
        return null
    }

    override fun getTopicApiManager(): ITopicAPI? {
        return null
    }

    /**
     * Not kept in a field; the singleton is fetched on every call.
     */
    override fun getAlertsManager(): AlertsManager {
        return AlertsManager.getInstance()
    }

    override fun getAnimatedImageLoader(): AnimatedImageLoader? {
        // Fails fast if the application instance has not been created yet
        WapoApplication.instance
        return WapoApplication.imageLoader
    }

    override fun getArticleManager(): ArticleManager {
        return mArticleManager
    }

    override fun getCrashWrapper(): MainCrashWrapper {
        return mainCrashWrapper
    }

    override fun getFontSizeManager(): FontSizeManager {
        return mFontSizeManager
    }

    override fun getMainTracker(): MainTracker {
        return mWapoActivityTracker
    }

    override fun getNavigation(): MainNavigation {
        return mainNavigation
    }

    /**
     * Read from the application on each call rather than cached in this controller.
     */
    override fun getNotificationBuilderProvider(): NotificationBuilderProvider {
        return mContext.notificationBuilderProvider
    }

    override fun getPageManager(): PageManager {
        return mPageManager
    }

    /**
     * Paywall, search and URL helper are fetched from WapoSDK on each call; the paywall and search
     * managers may be null.
     */
    override fun getPaywallManager(): PaywallManager? {
        return WapoSDK.PaywallManager.getPaywallManager()
    }

    override fun getRequestQueue(): RequestQueue {
        // Fails fast if the application instance has not been created yet
        WapoApplication.instance
        return WapoApplication.requestQueue
    }

    override fun getScreenSizeController(): ScreenSizeManager {
        return screenSizeManager
    }

    override fun getSearchManager(): SearchManager? {
        return WapoSDK.SearchManager.getSearchManager()
    }

    override fun getSectionsMenuManager(): SectionsMenuManager {
        return mSectionsMenuManager
    }

    override fun getUrlHelper(): UrlHelper {
        return WapoSDK.UrlHelper.getUrlHelper()
    }
}
