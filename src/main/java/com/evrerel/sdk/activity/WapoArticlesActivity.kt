/*
 * Supplies the base articles activity with an ad injector and an article tracker, each built on
 * first request and cached in a private field so later calls return the same instance. Three
 * navigation and error callbacks are sealed with final overrides that only call the base behavior,
 * and five tracking hooks are left empty.
 */
package com.evrerel.sdk.activity

import android.util.SparseArray
import android.view.ViewGroup

import com.selrator.articles.ArticlesActivity
import com.evrerel.flagship.features.articles.AdInjector
import com.evrerel.flagship.features.articles.AdView
import com.evrerel.flagship.features.articles.AdViewInfo
import com.evrerel.flagship.features.articles.models.ArticleModel
import com.evrerel.flagship.features.articles.tracking.ArticleTracker
import com.evrerel.flagship.features.articles.tracking.SimpleArticleTracker
import com.evrerel.flagship.json.TrackingInfo

/**
 * A simple "ArticlesActivity" with a stub ad injector that places no ads and a "SimpleArticleTracker".
 * To provide your own implementations, extend "ArticlesActivity".
 */
public open class WapoArticlesActivity : ArticlesActivity() {
    
    /**
     * Null until the first getAdInjector call and never reset afterwards.
     */
    private var mAdInjector: AdInjector? = null
    private var mArticleTracker: SimpleArticleTracker? = null

    /**
     * The null check makes the first call create a StubAdInjector, and every later call returns
     * that same object for the life of the activity.
     */
    public override fun getAdInjector(): AdInjector? {
        if (mAdInjector == null) {
            mAdInjector = StubAdInjector()
        }
        return mAdInjector
    }

    /**
     * Same lazy caching as getAdInjector, but the SimpleArticleTracker is handed back through the
     * ArticleTracker type.
     */
    public override fun getArticleTracker(): ArticleTracker? {
        if (mArticleTracker == null) {
            mArticleTracker = SimpleArticleTracker()
        }
        return mArticleTracker
    }

    /**
     * Being final with only a super call, this keeps the base handling and stops subclasses from
     * replacing it; onLinkClick and onWebviewStart follow the same rule.
     */
    public final override fun onArticleLoadingError(id: String, type: Int) {
        super.onArticleLoadingError(id, type)
    }

    public final override fun onLinkClick(url: String) {
        super.onLinkClick(url)
    }

    /**
     * Left empty, so this activity sends no tracking for favorites, gallery clicks, shares, topic
     * follows or opened notifications.
     */
    public override fun trackFavorite(title: String?, url: String?, sharedUrl: String?, keywords: String?,
                                       author: String?, article: ArticleModel, trackingInfo: TrackingInfo) {
    }

    public override fun trackGalleryClick(trackingInfo: TrackingInfo, url: String?) {
    }

    public override fun trackShare(title: String?, type: String?, sharedUrl: String?, contentUrl: String?, author: String?,
                                   trackingInfo: TrackingInfo) {
    }

    public override fun trackTopicFollow(topicToFollow: String?, isFollow: Boolean) {
    }

    public override fun trackOpenNotification(notificationId: String?, contentId: String?, contentType: String?, contentSource: String?, trackingUrl: String?, surfaceUrl: String?) {
    }

    public final override fun onWebviewStart(url: String) {
        super.onWebviewStart(url)
    }

    /**
     * Ads are not suppressed, yet every position map it returns is empty, so there is no place for
     * an ad to go.
     */
    internal inner class StubAdInjector : AdInjector {

        public override fun shouldSuppressAds(): Boolean {
            return false
        }

        public override fun getAdPositions(article: ArticleModel): SparseArray<AdViewInfo> {
            // empty array: no ad locations for the given article.
            return SparseArray()
        }

        /**
         * The modelSources list is ignored, and the result is the same empty map as the
         * single-argument overload.
         */
        public override fun getAdPositions(article: ArticleModel, modelSources: List<Any>): SparseArray<AdViewInfo> {
            return SparseArray()
        }

        /**
         * Returns no view for any position or parent.
         */
        public override fun getAdView(position: Int, parent: ViewGroup): AdView? {
            // return null unless you provide an AdView
            return null
        }
    }

}
