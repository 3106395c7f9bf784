/*
 * Turns events from the base MainTracker into calls on the analytics SDK, and most of these are
 * skipped when analytics is disabled. Section tracking goes to a WapoSectionsTracker, which only
 * the Context constructor creates. Build this class with that constructor before getSectionTracker
 * or trackSectionShown is called, because both dereference the field with !!. Photo changes read
 * tracking data from the article's NativeContent source and flatten the keywords before reporting.
 */
package com.evrerel.sdk.tracker

import android.content.Context

import com.selrator.MainTracker
import com.evrerel.analyticssdk.WapoAnalyticsSDK
import com.evrerel.flagship.features.articles.models.ArticleModel
import com.evrerel.flagship.features.articles.models.AttachedImageItem
import com.evrerel.flagship.features.sections.tracking.SectionsTracker
import com.evrerel.flagship.json.NativeContent
import com.evrerel.flagship.json.TrackingInfo

public open class WapoMainTracker : MainTracker {

    /**
     * Stays null when the no-argument constructor is used.
     */
    private var mSectionsTracker: WapoSectionsTracker? = null
    
    constructor() : super() {
    }

    constructor(context: Context) : super() {
        mSectionsTracker = WapoSectionsTracker(context)
    }

    public override fun galleryLoad(articleModel: ArticleModel?) {
        if (WapoAnalyticsSDK.Analytics.isEnabled()) {
            // Title and id are read null-safely, but the !! on the image list needs a non-null
            // model. Besides the image count, the call passes fixed 0 and empty-string values.
            WapoAnalyticsSDK.Analytics.getAnalytics().trackGalleryLoaded(articleModel?.getTitle(), articleModel?.getId(), "", articleModel?.getImages()!!.size, 0, "", 0, "", "", "", "", "", "")
        }
    }

    public override fun photoChange(position: Int, article: ArticleModel?) {
        // The cast needs a non-null article whose source is a NativeContent, or it throws before
        // anything is reported.
        val nativeContent: NativeContent? = article!!.getSource() as NativeContent
        if (nativeContent?.getOmniture() != null) {
            // Positions at or past the image count send nothing, and only this upper bound is
            // checked.
            if (position < article.getImages().size) {
                val omni: TrackingInfo = nativeContent.getOmniture()
                // A missing directory is reported as an empty string.
                val directory: String = if (omni.getDirectory() != null) omni.getDirectory() else ""
                val keywords: List<String>? = omni.getKeywords()
                val numberOfChars: Long = omni.getNumberOfChars()
                // Each keyword is followed by ", ", so ["a", "b"] becomes "a, b, " with a trailing
                // separator, and null keywords give "".
                val keywordsText: StringBuilder = StringBuilder()
                if (keywords != null) {
                    val keywordIterator = keywords.iterator()
                    while (keywordIterator.hasNext()) {
                        keywordsText.append(keywordIterator.next() + ", ")
                    }
                }
                val current: AttachedImageItem = article.getImages().get(position)
                if (WapoAnalyticsSDK.Analytics.isEnabled()) {
                    WapoAnalyticsSDK.Analytics.getAnalytics().trackGalleryChange(current.title, article.getId(), current.getSurfaceUrl(),
                        article.getImages().size, position, "", "", current.blurb, directory,
                        numberOfChars, keywordsText.toString(), omni.getContentSource(), omni.getContentType(),
                        nativeContent.getSourceid(), omni.getPrintid(), "")
                }
            }
        }
    }

    public override fun getSectionTracker(): SectionsTracker? {
        return mSectionsTracker!!
    }

    /**
     * Reported as a saved page view with "change-tab", the same call trackSavedPageView makes, so
     * the two cannot be told apart downstream.
     */
    public override fun trackAlertSettingsPageView() {
        if (WapoAnalyticsSDK.Analytics.isEnabled()) {
            WapoAnalyticsSDK.Analytics.getAnalytics().trackSavedPageView("change-tab")
        }
    }

    public override fun trackAlertsPageView() {
        if (WapoAnalyticsSDK.Analytics.isEnabled()) {
            WapoAnalyticsSDK.Analytics.getAnalytics().trackAlertsPageView()
        }
    }

    /**
     * The url is not sent; only the "external-link" label goes to the saved page view call.
     */
    public override fun trackExternalLink(url: String?) {
        if (WapoAnalyticsSDK.Analytics.isEnabled()) {
            WapoAnalyticsSDK.Analytics.getAnalytics().trackSavedPageView("external-link")
        }
    }

    public override fun trackMenuPageView() {
        if (WapoAnalyticsSDK.Analytics.isEnabled()) {
            WapoAnalyticsSDK.Analytics.getAnalytics().trackMenuPageView("change-tab")
        }
    }

    public override fun trackSavedPageView() {
        if (WapoAnalyticsSDK.Analytics.isEnabled()) {
            WapoAnalyticsSDK.Analytics.getAnalytics().trackSavedPageView("change-tab")
        }
    }

    public override fun trackSearchResultsView() {
        if (WapoAnalyticsSDK.Analytics.isEnabled()) {
            WapoAnalyticsSDK.Analytics.getAnalytics().trackSearchResultsView(null)
        }
    }

    public override fun trackWebSection(path: String?, url: String?) {
    }

    /**
     * Context and url are unused, and this call is made without checking whether analytics is
     * enabled.
     */
    public override fun trackSectionShown(context: Context?, section: String?, link: String?, url: String?) {
        mSectionsTracker!!.trackSectionShown(section, link)
    }
}
