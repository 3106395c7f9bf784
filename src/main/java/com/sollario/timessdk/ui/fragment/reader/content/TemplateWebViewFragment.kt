/*
 * Shows HTML template pages in a WebView popup and, for paged article templates, turns horizontal
 * scrolling into whole-page snaps tracked by a dot progress bar. Arguments are read in
 * setupArguments and loadUrl; loadUrl works out a base URL and, after a short delay, loads the
 * bundled HTML or the remote page. pageFinished waits until the WebView has a positive size and
 * then calls initPage. The SnappingWebView reports its scroll width, a debounced updater turns
 * that into mPageCount, and swipes or dot taps move mCurrentPage through scrollToPage. Paging runs
 * only at the initial zoom scale, and isWebViewScrolling keeps overlapping animations from
 * starting.
 */
package com.sollario.timessdk.ui.fragment.reader.content

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.view.animation.LinearInterpolator
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView

import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature

import com.sollario.reader_sdk.ReaderManager.reportError
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.fragment.page.popup.PopupWebViewFragment
import com.sollario.reader_sdk.util.Consts
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.reader_sdk.widget.DotProgressBar
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.widget.SnappingWebView
import com.sollario.utilities.NetworkUtils

import java.lang.ref.WeakReference

import kotlin.math.roundToInt

open class TemplateWebViewFragment : PopupWebViewFragment() {

    /**
     * Bundle keys shared by setupArguments and loadUrl; the TAG is also the source name passed to
     * every reported ContentException.
     */
    companion object {
        internal val TAG = "TemplateWebViewFragment"
        const val ARGS_TEMPLATE_TYPE = "templateType"
        const val ARGS_TEMPLATE = "templateContents"
        const val ARGS_APPEND_TO_URL = "templateAppendToUrl"
        const val ARGS_IS_SCROLLING_TEMPLATE = "templateIsScrolling"
        const val ARGS_IS_MULTICOLUMN = "templateIsMulticolumn"
    }

    /**
     * Compared case-insensitively with "templateArticle" to enable paging, and exactly with
     * "templateSection" on rotation; it becomes an empty string when the argument is absent.
     */
    protected open var mTemplateType: String? = null
    /**
     * True for templates that scroll freely. It turns off page snapping and the scroll-driven page
     * tracking in onWebViewScroll.
     */
    protected open var isScrollingTemplate = false
    /**
     * Selects the JavaScript initPage(width, height) call in initPage and keeps the wide-viewport
     * setup in setupWebSettings from being applied.
     */
    protected open var isMultiColumn = false

    protected open var mDotProgressBar: DotProgressBar? = null
    protected open var mRootObserver: OnGlobalLayoutListener? = null
    protected open var mWebViewObserver: OnGlobalLayoutListener? = null
    /**
     * Visible page width in pixels, taken from a measured size. scrollToPage multiplies it by the
     * page index to get the target scrollX.
     */
    protected open var mWidth: Int = 0
    protected open var mHeight: Int = 0
    /**
     * Total horizontal content width reported by the SnappingWebView callback. Only a change to
     * this value schedules a new page count.
     */
    protected open var mScrollWidth: Int = 0
    /**
     * Number of snap pages, computed as the scroll width divided by the page width and rounded. A
     * value of 1 or less hides the dot bar.
     */
    protected open var mPageCount = 0
    /**
     * Zero-based index of the page in view. Swipes, dot taps and scroll tracking all write it, and
     * initPage resets it to 0.
     */
    protected open var mCurrentPage = 0
    protected open var mTemplateAndroidInterface: ClickListener? = null
    /**
     * True while a snap animation runs and for one extra mDuration after it ends. While set,
     * swipes, dot taps and scroll tracking are ignored.
     */
    protected open var isWebViewScrolling = false
    /**
     * Short animation time in milliseconds from the platform config. It is used both as the snap
     * length and as the delay before touch is released.
     */
    protected open var mDuration: Int = 0
    /**
     * Set by updateWebView so the next initPage also calls onActivePage() in the page. initPage
     * clears it afterwards, so the call happens once per request.
     */
    protected open var shouldLoadJavascript= false
    /**
     * Cached HTML from the courier manager. It is reused on later loadUrl calls and cleared in
     * resetFirstLoad, which forces a fresh lookup.
     */
    private var bundledTarget: String? = null

    /**
     * Ends a snap. It updates the dot bar at once, but clears the scrolling flag and unblocks
     * touch only mDuration later, so a new swipe can't begin while the page is still settling.
     */
    protected open var mAnimationListener: Animator.AnimatorListener = object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            try {
                mDotProgressBar?.setCurrentPage(mCurrentPage)
                mWebView?.run {
                    postDelayed({
                        if (mWebView != null) {
                            isWebViewScrolling = false
                            mWebView!!.setShouldBlockTouch(false)
                        }
                    }, mDuration.toLong())
                }
            } catch (t: Throwable) {
                reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
            }
        }
    }

    protected open val mInterpolator: TimeInterpolator = LinearInterpolator()

    /**
     * Posted with no delay after the dot bar is set up. The updater removes it first, so a pending
     * reveal from an earlier run is dropped.
     */
    protected open var mProgressVisibility = Runnable {
        try {
            mDotProgressBar?.setVisibility(View.VISIBLE)
        } catch (t: Throwable) {
            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    /**
     * Built in onViewCreated and posted 333 ms after a scroll-width change. It recounts pages only
     * while the WebView is at its initial scale.
     */
    protected open var mDotProgressUpdater: Runnable? = null
    /**
     * Runs after a scroll of a paged article, but only while zoomed (current scale differs from
     * initial). In that state it derives the page from scrollX rather than snapping, so the dots
     * follow free panning.
     */
    protected open var mScroller = Runnable {
        try {
            if (!isWebViewScrolling) {
                if ("templateArticle".equals(
                        mTemplateType,
                        ignoreCase = true
                    ) && mContentType != "webview" && mInitialScale != mCurrentScale
                ) {
                    calculateCurrentPage()
                    mDotProgressBar?.setCurrentPage(mCurrentPage)
                    Log.d("zoomtest", "mScroller: $mCurrentPage")
                }
            }
        } catch (t: Throwable) {
            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    /**
     * Both scales start at the screen density, or 1 when no SDK instance exists. Equality between
     * them means "not zoomed", and that gates paging, snapping and scroll locking.
     */
    protected var mInitialScale =
            SdkManagerInstance.getInstance()?.getScreenDensityScale() ?: 1F
    protected var mCurrentScale =
            SdkManagerInstance.getInstance()?.getScreenDensityScale() ?: 1F
    /**
     * Handles links tapped inside template pages. http/https links are sent as an OPEN_CUSTOM_VIEW
     * action and mailto links as an OPEN_EMAIL action, and both return true. Everything else, and
     * any link when the content type is "webview", falls through to super.
     */
    override fun overrideUrl(
        view: WebView?,
        rawUrl: Uri?
    ): Boolean {
        try {
            if (rawUrl != null && "webview" != mContentType &&
                rawUrl.scheme != null && ("http".equals(rawUrl.scheme, ignoreCase = true) ||
                        "https".equals(rawUrl.scheme, ignoreCase = true))
            ) {
                var url = rawUrl
                try {
                    // Extra query parameters are appended before the URL is passed on. If
                    // appending throws, the error is reported and the unmodified URL is used.
                    if (null != externalQueryParam && externalQueryParam!!.size > 0) {
                        val newRawUrl = PSUtils.appendQueryParamToUrl(rawUrl.toString(), externalQueryParam)
                        url = Uri.parse(newRawUrl)
                    }
                } catch (t: Throwable) {
                    reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
                }

                val action = Action()
                action.setName(Action.ActionName.OPEN_CUSTOM_VIEW)

                SdkManagerInstance.getInstance()?.readerManager?.actionManager?.addDefaultParams(action)
                action.addParam(Action.ActionParam.CUSTOM_VIEW, "webview")
                action.addParam(Action.ActionParam.URI, url.toString())
                SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(action)

                return true
            } else if (rawUrl != null && "mailto".equals(rawUrl.scheme, ignoreCase = true)) {
                val action = Action()
                action.setName(Action.ActionName.OPEN_EMAIL)

                SdkManagerInstance.getInstance()?.readerManager?.actionManager?.addDefaultParams(action)
                action.addParam(
                    Action.ActionParam.EMAIL,
                    rawUrl.toString().replace("mailto:", "")
                )

                SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(action)
                return true
            }
        } catch (t: Throwable) {
            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }

        return super.overrideUrl(view, rawUrl)
    }

    override fun getLayout(): Int {
        return R.layout.fragment_template_webview
    }

    /**
     * Loads the bundled template HTML with a derived base URL, or loads the base URL itself when
     * the content type is "webview". Every missing prerequisite (WebView, arguments, HTML, root
     * URL) ends the call quietly, with a stack trace printed only in debug builds.
     */
    override fun loadUrl() {
        try {
            if (mWebView != null) {
                val bundle: Bundle? = arguments
                if (bundle != null) {
                    mArticleId = bundle.getString("popupContent")
                    mTemplateType = bundle.getString(ARGS_TEMPLATE_TYPE, "")
                    isScrollingTemplate = bundle.getBoolean(ARGS_IS_SCROLLING_TEMPLATE)
                    isMultiColumn = bundle.getBoolean(ARGS_IS_MULTICOLUMN)
                    val appendUrl = bundle.getString(ARGS_APPEND_TO_URL)
                    // Uses the cached HTML if present. Otherwise it asks the courier manager to
                    // resolve the bundle, which only happens when "arg_courier_id" is present, and
                    // accepts the result only if it is a String. That String is cached for later
                    // calls.
                    val bundleArgs = if (!TextUtils.isEmpty(bundledTarget)) bundledTarget else {
                        if (bundle.containsKey("arg_courier_id")) {
                            val obj = (SdkManagerInstance.getInstance()?.readerManager?.courierManager?.obtainObjectFromBundle(bundle))
                            if (obj is String) {
                                bundledTarget = obj
                                bundledTarget
                            }else{
                                if (Consts.isDebug) {
                                    Exception("NoBundledTarget()").printStackTrace()
                                }
                                null
                            }
                        }else{
                            if (Consts.isDebug) {
                                Exception("NoCourierId()").printStackTrace()
                            }
                            null
                        }
                    }

                    if (!TextUtils.isEmpty(bundleArgs)) {
                        var rootUrl: String? = null
                        // For template URLs the base is everything up to and including the last
                        // slash; for example, "a/templates/page.html" gives "a/templates/".
                        // Relative references in the HTML then resolve next to the template.
                        if (mUrl.contains("templates")) {
                            val ind = mUrl.lastIndexOf("/")
                            rootUrl = mUrl.substring(0, ind + 1)
                        } else if (mContentType == "webview" || mContentType == "advert") {
                            rootUrl = mUrl
                        } else {
                            val rootDir = bundle.getString("popupContentDir")
                            if (rootDir != null && rootDir.isNotEmpty()) {
                                rootUrl = "file://$rootDir"
                            }
                        }

                        // The extra suffix is added only to a non-empty root, so a suffix alone
                        // never becomes the URL.
                        if (!TextUtils.isEmpty(appendUrl)) {
                            if (rootUrl != null && rootUrl.isNotEmpty()) {
                                rootUrl += appendUrl
                            }
                        }

                        if (rootUrl != null && rootUrl.isNotEmpty()) {
                            // The load runs 333 ms later on the WebView's queue. The WebView is
                            // checked again at that point because the fragment may have dropped it
                            // in the meantime.
                            mWebView!!.postDelayed({
                                try {
                                    if (mWebView != null && bundleArgs != null) {
                                        if (mContentType == "webview") {
                                            // Remote "webview" content needs a connection. Without
                                            // one, the offline view is shown and the content
                                            // listener receives a CONNECTION_ERROR.
                                            if (NetworkUtils.isConnected(mWebView!!.context)) {
                                                mWebView!!.loadUrl(rootUrl)
                                            } else {
                                                showOfflineView()
                                                getWebViewContentLoadListener()?.failed(
                                                    ContentException(
                                                        ContentException.Reason.CONNECTION_ERROR,
                                                        TAG
                                                    )
                                                )
                                            }
                                        } else {
                                            // The WebView is hidden before bundled HTML loads;
                                            // initPage shows it again once layout is known. The
                                            // HTML is loaded as UTF-8 text/html against rootUrl as
                                            // the base.
                                            showHideWebView(false)
                                            mWebView!!.loadDataWithBaseURL(
                                                rootUrl,
                                                bundleArgs,
                                                "text/html",
                                                "UTF-8",
                                                ""
                                            )
                                        }
                                    }
                                } catch (t: Throwable) {
                                    reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
                                }
                            }, 333)
                        } else {
                            if(Consts.isDebug){
                                Exception("NoRootUrl()").printStackTrace()
                            }
                        }
                    } else {
                        if(Consts.isDebug){
                            Exception("NoBundledTarget()").printStackTrace()
                        }
                    }
                } else {
                    if(Consts.isDebug){
                        Exception("NoArgs()").printStackTrace()
                    }
                }
            } else {
                if(Consts.isDebug){
                    Exception("NoWebView()").printStackTrace()
                }
            }
        } catch (t: Throwable) {
            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Read before super runs, so the comparison uses the orientation stored before this change
        // is handled. Only an orientation change hides the page.
        val orientationChanged = mCurrentOrientation != newConfig.orientation
        super.onConfigurationChanged(newConfig)
        if (orientationChanged) {
            try {
                if (mWebView != null && !TextUtils.isEmpty(mUrl)) {
                    showHideWebView(false)
                    // Section templates are reloaded in place after rotation.
                    if ("templateSection" == mTemplateType) {
                        mWebView!!.reload()
                    } else {
                        mWebView = null
                    }
                }
            } catch (t: Exception) {
                reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
            }
        }
    }

    /**
     * Called from both onDestroy and onDestroyView. The method nulls each field it tears down, so
     * the second call finds nothing left to remove.
     */
    override fun onDestroy() {
        removeLayoutListeners()
        super.onDestroy()
    }

    override fun onDestroyView() {
        removeLayoutListeners()
        super.onDestroyView()
    }

    protected open fun removeLayoutListeners() {
        try {
            mDotProgressBar?.onDestroy()
            mDotProgressBar = null
            mRootView?.run {
                viewTreeObserver?.removeOnGlobalLayoutListener(mRootObserver)
            }
            mRootObserver = null
            mWebView?.run {
                viewTreeObserver?.removeOnGlobalLayoutListener(mWebViewObserver)
            }
            mWebViewObserver = null
        } catch (t: Throwable) {
            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    /**
     * Tells the page script it is no longer the active page. Failures are only printed, and
     * super.onPause still runs.
     */
    override fun onPause() {
        try {
            mWebView?.run {
                evaluateJavascript("javascript:onUnactivePage();") {}
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        super.onPause()
    }

    /**
     * Records the new zoom scale. At the initial scale, vertical scrolling stays disabled unless
     * the content is "webview" and the template scrolls; once zoomed, vertical scrolling is always
     * enabled.
     */
    override fun onScaleChanged(
        view: WebView,
        oldScale: Float,
        newScale: Float
    ) {
        super.onScaleChanged(view, oldScale, newScale)
        try {
            mCurrentScale = newScale
            mWebView?.run {
                if (mInitialScale == mCurrentScale) {
                    setDisableVerticalScroll(mContentType != "webview" || !isScrollingTemplate)
                } else {
                    setDisableVerticalScroll(false)
                }
            }
        } catch (t: Throwable) {
            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
        Log.d("zoomtest", "onScaleChanged: old: $oldScale, new: $mCurrentScale")
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        try {
            mDotProgressBar = view.findViewById(R.id.dotProgressBar)

            // Recounts pages and rebuilds the dot bar. A tap on a different dot sets mCurrentPage
            // and animates to that page; a count of 1 or less hides the bar.
            mDotProgressUpdater = Runnable {
                try {
                    if (mInitialScale == mCurrentScale) {
                        Log.d("zoomtest", "mDotProgressUpdater: calculatePageCount")
                        calculatePageCount()
                        mHandler?.removeCallbacks(mProgressVisibility)
                        if (mPageCount > 1) {
                            if (mDotProgressBar != null) {
                                mDotProgressBar?.setup(mCurrentPage, mPageCount) { pg ->
                                    try {
                                        if (pg != mCurrentPage) {
                                            mCurrentPage = pg
                                            Log.d("zoomtest", "mDotProgressUpdater: scrollToPage")
                                            scrollToPage()
                                            isWebViewScrolling = true
                                        }
                                    } catch (t: Throwable) {
                                        reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
                                    }
                                }
                                mHandler?.postDelayed(mProgressVisibility, 0)
                            }
                        } else {
                            mDotProgressBar?.setVisibility(View.GONE)
                        }
                    }
                } catch (t: Throwable) {
                    reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
                }
            }

            // Fires when the SnappingWebView recomputes its scroll width. For paged articles,
            // removing then re-posting the updater with a 333 ms delay collapses a burst of
            // changes into one recount.
            mWebView.setOnRecalculatedScrollCallback { scrollWidth ->
                try {
                    if (mContentType != "webview" && "templateArticle".equals(
                            mTemplateType,
                            ignoreCase = true
                        )
                    ) {
                        if (mScrollWidth != scrollWidth) {
                            mScrollWidth = scrollWidth

                            Log.d("zoomtest", "OnRecalculatedScroll: $mScrollWidth")

                            mWebView!!.removeCallbacks(mDotProgressUpdater)
                            mWebView!!.postDelayed(mDotProgressUpdater, 333)
                        }
                    }
                } catch (t: Throwable) {
                    reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
                }
            }

            // Snapping is turned on only for non-scrolling article templates whose content type is
            // not "webview". The cast assumes the layout's WebView is a SnappingWebView.
            if (mContentType != "webview" && !isScrollingTemplate && "templateArticle".equals(
                    mTemplateType,
                    ignoreCase = true
                )
            ) {
                (mWebView as SnappingWebView).shouldSnapToPage = true
                (mWebView as SnappingWebView).touchListener = (object :
                    SnappingWebView.TouchListener {
                    // Decides the page when a horizontal drag ends. It returns true only when it
                    // started a snap, which happens at the initial scale, with touch unblocked, no
                    // animation running and one pointer. A drag no longer than the paging slop
                    // snaps back to the current page.
                    override fun motionUp(event: MotionEvent?, direction: Int, xDiff: Int): Boolean {
                        try {
                            if (xDiff != 0) {
                                var scrolledBack = false
                                if (mInitialScale == mCurrentScale) {
                                    if (!mWebView.shouldBlockTouch()) {
                                        if (!isWebViewScrolling) {
                                            if (null != event && event.pointerCount == 1) {
                                                if (xDiff > ViewConfiguration.get(mWebView.context).scaledPagingTouchSlop) {
                                                    // Moves one page in the swipe direction, clamped to
                                                    // the valid range. For example, page 2 of 3 plus 1
                                                    // stays at 2, and with 0 pages the upper bound is 0,
                                                    // so the page stays 0.
                                                    mCurrentPage = (mCurrentPage + direction).coerceIn(0, maxOf(mPageCount - 1, 0))
                                                }

                                                Log.d("zoomtest", "motionUp $mCurrentPage")
                                                scrollToPage()
                                                scrolledBack = true
                                            }
                                        }
                                    }
                                }

                                return scrolledBack
                            }
                        } catch (t: Throwable) {
                            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
                        }

                        return false
                    }

                    override fun motionDown(event: MotionEvent?) {
                    }
                })
            }

            mDuration = resources.getInteger(android.R.integer.config_shortAnimTime)
            mRootView?.run {
                viewTreeObserver?.removeOnGlobalLayoutListener(mRootObserver)
            }

            // Records the root view size once both sides are positive and then removes itself. The
            // null check stops work after the listener has already been taken off.
            mRootObserver = OnGlobalLayoutListener {
                try {
                    if (mRootObserver != null) {
                        if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                            mWidth = view.measuredWidth
                            mHeight = view.measuredHeight
                            view.viewTreeObserver.removeOnGlobalLayoutListener(mRootObserver)
                            mRootObserver = null
                        }
                    }
                } catch (t: Throwable) {
                    reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
                }
            }

            view.getViewTreeObserver().addOnGlobalLayoutListener(mRootObserver)
        } catch (t: Throwable) {
            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    /**
     * Scroll events for paged articles are coalesced on the UI handler: any pending mScroller is
     * removed before a new one is posted. Events during a snap animation are ignored.
     */
    override fun onWebViewScroll(l: Int, t: Int, oldl: Int, oldt: Int) {
        try {
            if (!isWebViewScrolling && !isScrollingTemplate) {
                if ("templateArticle".equals(mTemplateType, ignoreCase = true)) {
                    mUIHandler?.run {
                        removeCallbacks(mScroller)
                        post(mScroller)
                    }
                }
            }
        } catch (throwable: Throwable) {
            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, throwable))
        }
    }

    /**
     * Initializes the page only once the WebView has a real size. If it is still unmeasured, a
     * single PageFinishedLayoutListener is installed, replacing any earlier one, to call initPage
     * on the first positive layout.
     */
    override fun pageFinished(
        view: WebView,
        url: String
    ) {
        if (mWebView != null) {
            try {
                if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                    mWidth = view.measuredWidth
                    mHeight = view.measuredHeight
                    initPage(view.measuredWidth, view.measuredHeight)
                } else {
                    view.viewTreeObserver.removeOnGlobalLayoutListener(mWebViewObserver)
                    mWebViewObserver = PageFinishedLayoutListener(view, this)
                    view.viewTreeObserver.addOnGlobalLayoutListener(mWebViewObserver)
                }
            } catch (t: Throwable) {
                reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
            }
            super.pageFinished(view, url)
        }
    }

    /**
     * For paged articles, resets to page 0 and sends setup script. Multi-column templates get
     * initPage with the size in density-independent units; for example, 1080x2000 px at density
     * 2.625 gives initPage(411, 762). Other articles are shown at once with text selection
     * disabled.
     */
    protected fun initPage(
        measuredWidth: Int,
        measuredHeight: Int
    ) {
        try {
            if ("templateArticle".equals(mTemplateType, true) && mContentType != "webview") {
                var js:String? = null
                mCurrentPage = 0
                if (isMultiColumn) {
                    val density:Float = SdkManagerInstance.getInstance()?.getScreenDensityScale()?:1F
                    val width = (measuredWidth / density).roundToInt()
                    val height = (measuredHeight / density).roundToInt()
                    js = "javascript:initPage($width, $height);"
                } else {
                    showHideWebView(true)
                    js = "document.documentElement.style.webkitUserSelect='none';"
                }
                Log.d(TAG, "initPage: $js")
                js?.let {
                    try {
                        // The script is sent only while the fragment is attached.
                        if(isAdded){
                            mWebView!!.evaluateJavascript(it) {}
                        }
                    } catch (t: Throwable) {
                        reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
                    }
                }
            }else{
                showHideWebView(true)
            }

            // Sends the onActivePage() call that updateWebView asked for, now that the page has
            // loaded.
            if(shouldLoadJavascript){
                    mWebView!!.evaluateJavascript("javascript:onActivePage();") {}
                shouldLoadJavascript = false
            }
        } catch (t: Throwable) {
            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    override fun resetFirstLoad() {
        bundledTarget = null
        super.resetFirstLoad()
    }

    /**
     * Divides the scroll width by the page width and rounds. For example, 3240/1080 gives 3, and
     * 3300/1080 = 3.06 also gives 3. It waits until both widths are positive and the fragment is
     * attached.
     */
    protected open fun calculatePageCount() {
        try {
            if (isAdded() && mWidth > 0 && mScrollWidth > 0) {
                Log.d("zoomtest", "calculatePageCount: $mCurrentScale")
                val count =
                    (mScrollWidth.toDouble() / mWidth.toDouble()).roundToInt()
                if (count != mPageCount) {
                    mPageCount = count
                }
            }
        } catch (t: Throwable) {
            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    /**
     * Finds the page holding the horizontal midpoint of the viewport. For example, with scrollX
     * 1080, width 1080 and scroll width 3240 over 3 pages, midX is 1620 and w is 1080, so the
     * midpoint lands on page 1. A midpoint up to 100 below a page's start still matches that page.
     * With 0 pages the division throws, and the error is reported.
     */
    protected open fun calculateCurrentPage() {
        try {
            val xScroll = mWebView!!.scrollX
            val midX = xScroll + mWidth / 2
            Log.d("zoomtest", "calculateCurrentPage scrollX: $xScroll")
            Log.d("zoomtest", "calculateCurrentPage midX: $midX")
            val w = mScrollWidth / mPageCount
            Log.d("zoomtest", "calculateCurrentPage w: $w")
            for (i in 0 until mPageCount) {
                if (midX < (i + 1) * w && midX > i * w - 100) {
                    mCurrentPage = i
                    break
                }
            }
        } catch (t: Throwable) {
            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    /**
     * Animates scrollX to mWidth times the page index; for example, page 2 at 1080 px targets
     * 2160. It sets the scrolling flag and blocks touch first, and mAnimationListener undoes both.
     * A call made during a running snap is ignored.
     */
    protected open fun scrollToPage() {
        try {
            if (!isWebViewScrolling) {
                Log.d("zoomtest", "scrollToPage: $mCurrentPage")
                isWebViewScrolling = true
                mWebView!!.setShouldBlockTouch(true)
                val params = intArrayOf(mWidth * mCurrentPage)
                ObjectAnimator.ofInt(
                    mWebView,
                    "scrollX", *params
                ).apply {
                    setInterpolator(mInterpolator)
                    addListener(mAnimationListener)
                }.setDuration(mDuration.toLong()).start()
            }
        } catch (t: Throwable) {
            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    /**
     * Waits for the WebView's first positive layout, then runs initPage once and unregisters
     * itself. The fragment is held weakly, so a pending listener does not keep the fragment alive.
     */
    protected class PageFinishedLayoutListener(
        private val mWebView: WebView?,
        fragment: TemplateWebViewFragment
    ) : OnGlobalLayoutListener {
        private val mTemplateWebViewFragment: WeakReference<TemplateWebViewFragment>

        override fun onGlobalLayout() {
            if (mWebView != null) {
                mTemplateWebViewFragment.get()?.run {
                    try {
                        if (mWebView.measuredWidth > 0 && mWebView.measuredHeight > 0) {
                            mWidth = mWebView.measuredWidth
                            mHeight = mWebView.measuredHeight
                            initPage(mWebView.measuredWidth, mWebView.measuredHeight)
                            mWebView.viewTreeObserver.removeOnGlobalLayoutListener(this@PageFinishedLayoutListener)
                        }
                    } catch (t: Throwable) {
                        reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
                    }
                }
            }
        }

        init {
            mTemplateWebViewFragment = WeakReference(fragment)
        }
    }

    /**
     * Reads the same argument keys as loadUrl, so the template flags are set before settings and
     * views depend on them.
     */
    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)
        args?.run {
            try {
                mArticleId = getString("popupContent")
                mTemplateType = getString(ARGS_TEMPLATE_TYPE, "")
                isScrollingTemplate = getBoolean(ARGS_IS_SCROLLING_TEMPLATE)
                isMultiColumn = getBoolean(ARGS_IS_MULTICOLUMN)
            } catch (t: Exception) {
              reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
            }
        }
    }

    /**
     * Unless cookies are forced on, third-party cookies are accepted only for a logged-in user or
     * one with a subscription. A missing SDK or security manager counts as neither.
     */
    override fun setupCookies() {
        super.setupCookies()
        try {
            if (!mForceEnableCookies) {
                val isLoggedIn =
                    SdkManagerInstance.getInstance()?.readerManager?.securityManager?.isLoggedIn?:false
                        ?: false
                val hasSubscription =
                    SdkManagerInstance.getInstance()?.readerManager?.securityManager?.hasSubscription()?:false
                        ?: false
                CookieManager.getInstance()
                    .setAcceptThirdPartyCookies(mWebView, isLoggedIn || hasSubscription)
            }
        } catch (t: Exception) {
                reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    /**
     * Shows a different offline message when the page URL contains "crosswordclub".
     */
    override fun setupOfflineView() {
        super.setupOfflineView()
        try {
            if(mOfflineView != null){
                mOfflineView.findViewById<TextView>(com.sollario.reader_sdk.R.id.offlineText1)?.run {
                    setText(if (this@TemplateWebViewFragment.mUrl.contains("crosswordclub"))
                        R.string.webview_offline_crosswordclub_text1
                    else
                        R.string.webview_offline_text1)
                }
            }
        } catch (t: Throwable) {
            reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * Exposes TemplateAndroidInterface to page scripts under the name "AndroidInterface".
     */
    override fun setupViews(root: View) {
        super.setupViews(root)
        try {
            mWebView?.addJavascriptInterface(TemplateAndroidInterface(), "AndroidInterface")
        } catch (t: Throwable) {
            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    /**
     * Keeps the platform from darkening template pages: it uses algorithmic darkening on API 33
     * and later and the force-dark setting below that, each only if the WebView supports it.
     * Errors go to the load listener instead of reportError.
     */
    override fun setupWebSettings() {
        super.setupWebSettings()
        try {
            val settings: WebSettings = mWebView!!.getSettings()
            if (Build.VERSION.SDK_INT >= 33) {
                if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
                    WebSettingsCompat.setAlgorithmicDarkeningAllowed(settings, false)
                }
            } else {
                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                    WebSettingsCompat.setForceDark(
                        settings,
                        WebSettingsCompat.FORCE_DARK_OFF
                    )
                }
            }
            // Single-column local templates use a wide viewport at an initial scale of 100
            // percent. Pinch zoom stays enabled in all cases, with no on-screen zoom buttons.
            if (!isMultiColumn && mContentType != "webview") {
                settings.setUseWideViewPort(true)
                mWebView!!.setInitialScale(100)
            }
            settings.setSupportZoom(true)
            settings.setBuiltInZoomControls(true)
            settings.setDisplayZoomControls(false)
        } catch (e: Exception) {
            webViewLoadListener?.run{
                failed(ContentException(ContentException.Reason.EXCEPTION, this@TemplateWebViewFragment.javaClass.simpleName, e))
            }
        }
    }

    fun hideDotProgress() {
        try {
            mDotProgressBar?.run {
                setVisibility(View.INVISIBLE)
            }
        } catch (t: Throwable) {
            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    /**
     * Asks the page to run onActivePage() now and also marks it to run again from initPage after
     * the next load. That way the call is not lost if the page is still loading.
     */
    fun updateWebView() {
        try {
            shouldLoadJavascript = true
            if (mWebView != null) {
                mWebView!!.post(Runnable {
                    try {
                        mWebView!!.evaluateJavascript("javascript:onActivePage();") {}
                    } catch (t: Throwable) {
                        t.printStackTrace()
                    }
                })
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    fun setTemplateAndroidInterface(templateAndroidInterface: ClickListener?) {
        mTemplateAndroidInterface = templateAndroidInterface
    }

    /**
     * Receives a selection from the page together with the page index that was current at that
     * moment.
     */
    interface ClickListener {
        fun clicked(value: String?, currentPage: Int?)
    }

    inner class TemplateAndroidInterface {
        @JavascriptInterface
        fun articleSelected(value: String?) {
            try {
                mWebView?.run {
                    postDelayed({
                        try {
                            mWebView!!.forceCalculate()
                        } catch (t: Throwable) {
                            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
                        }
                    }, 0)
                }


                if (mTemplateAndroidInterface != null) {
                    mTemplateAndroidInterface!!.clicked(value, mCurrentPage)
                }

                mUIHandler?.run {
                    postDelayed({ showHideWebView(true) }, 100)
                }

            } catch (t: Throwable) {
                reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
            }
        }
    }
}
