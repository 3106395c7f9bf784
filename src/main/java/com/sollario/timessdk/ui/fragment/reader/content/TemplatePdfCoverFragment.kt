/*
 * Adjusts a template PDF cover page's root-view padding to fit the header and footer toolbar
 * heights that an optional delegate reports, and gives a "Puzzles" section its own
 * connection-error icon and message. The cached heights in mHeaderHeight and mFooterHeight let
 * shouldUpdatePadding detect a change. Both the toolbar-changed action and content delivery use
 * that check to decide whether to run updatePadding, which refreshes the cache and applies the
 * delegate's paddings. Setting actions toggle double-tap zoom, and the progress bar is tinted
 * white in dark mode or with the configured brand colour otherwise. Each override catches
 * exceptions, reports them through ReaderManager and, where it returns a value, falls back to the
 * superclass.
 */
package com.sollario.timessdk.ui.fragment.reader.content

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.text.TextUtils

import androidx.core.content.ContextCompat

import com.sollario.downloads.components.BaseError
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.Action.ActionName
import com.sollario.reader_sdk.component.action.Action.ActionParam
import com.sollario.reader_sdk.component.content.IContentManager.IContentListener
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageGroup
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.reader_sdk.fragment.page.edition.pdf.PSPdfCoverFragment
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.util.IContentDelegate
import com.sollario.utilities.ColourUtils

open class TemplatePdfCoverFragment : PSPdfCoverFragment() {

    /**
     * Optional source of toolbar heights and paddings; while it is null, both heights count as 0
     * and the root view keeps its current top and bottom padding.
     */
    var mDelegate: IContentDelegate? = null

    /**
     * Last toolbar heights seen, which shouldUpdatePadding compares against; both start at 0, so a
     * delegate that reports 0 for both heights never triggers an update.
     */
    protected var mHeaderHeight: Int = 0
    protected var mFooterHeight: Int = 0
    /**
     * Kept as one stored Runnable so removeCallbacks gets the same instance that postDelayed queued.
     * A function value is wrapped in a new Runnable at each call, which would never match, and
     * earlier posts would not be cancelled.
     */
    protected val updatePadding = Runnable { updatePadding() }

    /**
     * For a connection error on a template page whose section equals "Puzzles" (ignoring case),
     * returns the reader SDK's refresh drawable; every other case, and any caught exception, falls
     * through to the superclass icon.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun getErrorIcon(error: BaseError): Drawable? {

        try {

            // Get Context
            val context = context
            if (context != null) {

                // Special Case for puzzles
                val module = mContent.page
                // Pages that are not TemplatePage become null here and get the default icon.
                val page = if (module is TemplatePage) module else null
                if (page != null) {

                    // Supported Reasons?
                    if (ContentException.Reason.CONNECTION_ERROR == error) {
                        if ("Puzzles".equals(page.section, ignoreCase = true))
                            return ContextCompat.getDrawable(context, com.sollario.reader_sdk.R.drawable.ic_refresh)
                    }
                }
            }
        } catch (ex: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }

        return super.getErrorIcon(error)
    }


    /**
     * Identifies this fragment's page type as "template".
     */
    override fun getPageTypeDef(): String {
        return "template"
    }


    /**
     * Always returns the superclass result, so the cases below only add side effects and never
     * consume an action.
     */
    override fun handleAction(action: Action?): Boolean {

        try {

            // Switch on Action Name
            when (action?.name) {

                ActionName.TOOLBAR_CHANGED -> {

                    // Any Content?
                    if (mContent != null) {

                        // Get Page
                        val module = mContent.page
                        val page = if (module is TemplatePage) module else null
                        if (page != null) {

                            // Update Padding
                            if (shouldUpdatePadding(page)) {
                                // Removing before re-posting debounces bursts: several toolbar
                                // changes within 333 ms collapse into a single padding pass, run
                                // 333 ms after the last change. shouldUpdatePadding has already
                                // cached the new heights, and updatePadding reads them again from
                                // the delegate.
                                if (null != mRootView) mRootView!!.removeCallbacks(updatePadding)
                                if (null != mRootView) mRootView!!.postDelayed(updatePadding, 333L)
                            }
                        }
                    }
                }

                // Double-tap zoom changes only when FLAG is the String "enableDoubleTap" and VALUE
                // is a Boolean; a value of any other type leaves the setting as it was.
                ActionName.UPDATE_SETTING -> {

                    // Double Tap Enabled?
                    if (action!!.params.containsKey(ActionParam.FLAG)) {
                        val flag = action.params[ActionParam.FLAG]
                        if (flag is String) {
                            if ("enableDoubleTap" == flag) {
                                if (action.params.containsKey(ActionParam.VALUE)) {
                                    val value = action.params[ActionParam.VALUE]
                                    val update: Boolean? = if (value is Boolean) value else null
                                    if (update != null) {
                                        mDoubleTapEnable = update
                                        mPdfViewCtrl.setAllowDoubleTapZoom(mDoubleTapEnable)
                                    }
                                }
                            }
                        }
                    }
                }

                else -> {}
            }
        } catch (ex: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
        return super.handleAction(action)
    }


    /**
     * Wraps the caller's listener so that padding is checked on the UI thread before the listener
     * is told of delivery; failures are forwarded directly without that step.
     */
    override fun loadPageContent(page: PageGroup?, listener: IContentListener<PageGroup>?) {

        // Call Super
        super.loadPageContent(page, object : IContentListener<PageGroup> {

            override fun deliverContent(content: PageGroup?) {

                // Submit on UI Thread
                PSThreadManager.getInstance().submitOnUiThread {

                    // Get Page
                    if (content != null) {
                        val module = content.page
                        val cover = if (module is TemplatePage) module else null
                        if (cover != null) {

                            // Update Padding
                            if (shouldUpdatePadding(cover)) {
                                updatePadding()
                            }
                        }
                    }

                    // Pass Onto Listener
                    listener?.deliverContent(page)
                }
            }

            override fun failed(ex: ContentException?) {
                listener?.failed(ex)
            }
        })
    }


    /**
     * Unregisters this fragment from the action manager after the superclass teardown; a missing
     * manager is skipped, and any throwable is reported rather than rethrown.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            val manager = ReaderManagerInstance.getInstance()
            if(null != manager) {
                manager.actionManager?.removeObserver(this)
            }
        } catch (ex : Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,javaClass.simpleName,ex))
        }
    }

    /**
     * Returns true only when either delegate height differs from the cached one, storing the new
     * heights first, so a repeat call with the same heights returns false. Example: the cache is
     * 0/0 and the delegate reports 56/0, so the call returns true and the cache becomes 56/0; the
     * next call with 56/0 returns false. An exception returns false.
     */
    fun shouldUpdatePadding(page: TemplatePage): Boolean {
        try {
            val headerHeight = mDelegate?.getHeaderToolbarHeight(page)?:0
            val footerHeight = mDelegate?.getFooterToolbarHeight(page)?:0
            if (headerHeight != mHeaderHeight || footerHeight != mFooterHeight) {
                mHeaderHeight = headerHeight
                mFooterHeight = footerHeight
                return true
            }
        } catch (ex: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
        return false
    }

    /**
     * Recolours the bar the superclass has just shown, choosing a white tint when dark mode is on
     * and the configured brand colour otherwise.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun showProgressBar() {

        // Call Super
        super.showProgressBar()

        try {

            // Has Progress Bar?
            if (null != mProgressBar) {

                // Is Dark Mode?
                if (SdkManagerInstance.getInstance() != null
                    && SdkManagerInstance.getInstance()?.readerManager != null
                    && SdkManagerInstance.getInstance()?.readerManager?.isDarkMode!!
                ) {

                    // Colour Progress Bars White
                    val white = Color.WHITE
                    // Each drawable is checked separately because a progress bar may have only one
                    // of the two.
                    if (mProgressBar!!.indeterminateDrawable != null) {
                        mProgressBar!!.indeterminateDrawable.setColorFilter(white, PorterDuff.Mode.SRC_ATOP)
                    }
                    if (mProgressBar!!.progressDrawable != null) {
                        mProgressBar!!.progressDrawable.setColorFilter(white, PorterDuff.Mode.SRC_ATOP)
                    }
                } else {
                    if (SdkManagerInstance.getInstance() != null && SdkManagerInstance.getInstance()?.configModel != null && SdkManagerInstance.getInstance()?.configModel?.app != null && SdkManagerInstance.getInstance()?.configModel!!.app!!.theme != null && SdkManagerInstance.getInstance()?.configModel!!.app!!.theme!!.brandColor != null) {
                        val brandString = SdkManagerInstance.getInstance()?.configModel!!.app!!.theme!!.brandColor
                        // Only a non-empty brandColor string is converted; a conversion result of
                        // 0 leaves the superclass tint in place.
                        if (brandString != null && !TextUtils.isEmpty(brandString)) {

                            // Custom colour found
                            val brandColour = ColourUtils.convertRgbToColour(brandString)
                            if (brandColour != 0) {
                                if (mProgressBar!!.progressDrawable != null) {
                                    mProgressBar!!.progressDrawable.setColorFilter(brandColour, PorterDuff.Mode.SRC_ATOP)
                                }
                                if (mProgressBar!!.indeterminateDrawable != null) {
                                    mProgressBar!!.indeterminateDrawable.setColorFilter(brandColour, PorterDuff.Mode.SRC_ATOP)
                                }
                            }
                        }
                    }
                }
            }
        } catch (ex : Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,javaClass.simpleName,ex))
        }
    }


    /**
     * Covers the same "Puzzles" connection-error case as getErrorIcon but returns the
     * puzzles_error_message string; other reasons, and any caught exception, use the superclass
     * text.
     */
    override fun translateException(reason: BaseError): String {
        try {
            val module = mContent.page
            val page = if (module is TemplatePage) module else null
            if (page != null) {
                if (ContentException.Reason.CONNECTION_ERROR == reason) {
                    if ("Puzzles".equals(page.section, ignoreCase = true))
                        return getString(R.string.puzzles_error_message)
                }
            }
        } catch (ex: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }

        return super.translateException(reason)
    }


    /**
     * Unlike shouldUpdatePadding, this refreshes the cached heights without comparing them, then
     * applies the delegate's top and bottom padding. Left and right padding are kept, and
     * setPadding is called only when top or bottom actually differs. It runs either directly after
     * content delivery or later through the posted updatePadding Runnable.
     */
    fun updatePadding() {
        try {
            if (null != mContent && null != mContent.page && mContent.page is TemplatePage) {
                val page = mContent.page as TemplatePage
                mHeaderHeight = mDelegate?.getHeaderToolbarHeight(page)?:0
                mFooterHeight = mDelegate?.getFooterToolbarHeight(page)?:0
                if (mRootView != null) {
                    // A null delegate falls back to the view's own current padding, so the
                    // comparison below finds no change and nothing is set.
                    val topPadding = mDelegate?.getTopPadding(page) ?: mRootView!!.paddingTop
                    val bottomPadding = mDelegate?.getBottomPadding(page) ?: mRootView!!.paddingBottom
                    if (topPadding != mRootView!!.paddingTop || bottomPadding != mRootView!!.paddingBottom) {
                        mRootView!!.setPadding(mRootView!!.paddingLeft, topPadding, mRootView!!.paddingRight, bottomPadding)
                    }
                }
            }
        } catch (ex : Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,javaClass.simpleName,ex))
        }
    }
}
