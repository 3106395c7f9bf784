/*
 * A template page fragment built on the PDF page fragment that fits the root view's padding to the
 * header and footer toolbar heights given by mDelegate. It also tints the progress bar, gives a
 * refresh icon and a custom message for connection errors in the "Puzzles" section, and reacts to
 * double-tap and toolbar actions. After content loads, and again after TOOLBAR_CHANGED actions,
 * shouldUpdatePadding compares fresh heights with the cached mHeaderHeight and mFooterHeight, and
 * updatePadding runs only on a change. Exceptions are passed to ReaderManager.reportError rather
 * than thrown.
 */
package com.sollario.timessdk.ui.fragment.reader.content

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.text.TextUtils

import androidx.core.content.ContextCompat

import com.sollario.downloads.components.BaseError
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageGroup
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.reader_sdk.fragment.page.edition.pdf.PSPdfDPSPageFragment
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.util.IContentDelegate
import com.sollario.utilities.ColourUtils

open class TemplateDpsPageFragment : PSPdfDPSPageFragment() {

    /**
     * Source of toolbar heights and paddings; while null, heights count as 0 and the root view
     * keeps its current padding.
     */
    open var mDelegate: IContentDelegate? = null
    /**
     * Kept as a single instance so removeCallbacks in handleAction can cancel an update that is
     * still pending; a new lambda on each post would never match.
     */
    protected open val updatePadding = Runnable { updatePadding() }
    /**
     * Last header height seen; together with mFooterHeight it lets shouldUpdatePadding spot a
     * change.
     */
    protected open var mHeaderHeight: Int = 0
    protected open var mFooterHeight: Int = 0

    override fun onDestroy() {
        super.onDestroy()
        try {
            //Remove ActionListener
            ReaderManagerInstance.getInstance()?.actionManager?.removeObserver(this)

        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }

    }

    /**
     * Returns true only when either height differs from the cache, and it stores the new values as
     * it does so. For example, with a cache of 0/0 and the delegate reporting 56/0, it returns
     * true and caches 56/0, and a second call then returns false. On an exception it reports the
     * error and returns false.
     */
    open fun shouldUpdatePadding(page: TemplatePage): Boolean {
        //See if they should have their padding updated based on their header and footer heights
        try {
            val headerHeight: Int = mDelegate?.getHeaderToolbarHeight(page) ?: 0
            val footerHeight: Int = mDelegate?.getFooterToolbarHeight(page) ?: 0

            if (headerHeight != mHeaderHeight || footerHeight != mFooterHeight) {
                mHeaderHeight = headerHeight
                mFooterHeight = footerHeight
                return true
            }

        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }

        return false
    }

    /**
     * Works only when mContent holds a TemplatePage; it refreshes the cached heights, then applies
     * the delegate's top and bottom padding while keeping the left and right padding.
     */
    open fun updatePadding() {
        //Update the padding
        var topPadding: Int
        var bottomPadding: Int
        try {
            if (mContent != null) {
                val page = mContent.page
                if (page != null && page is TemplatePage) {
                    mHeaderHeight = mDelegate?.getHeaderToolbarHeight(page) ?: 0
                    mFooterHeight = mDelegate?.getFooterToolbarHeight(page) ?: 0

                    //Get the new sizes
                    mRootView?.let { rootView ->
                        topPadding = mDelegate?.getTopPadding(page) ?: rootView.paddingTop
                        bottomPadding = mDelegate?.getBottomPadding(page) ?: rootView.paddingBottom

                        // Skips setPadding when both values already match.
                        if (topPadding != rootView.paddingTop || bottomPadding != rootView.paddingBottom) {
                            rootView.setPadding(rootView.paddingLeft, topPadding, rootView.paddingRight, bottomPadding)
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }

    }

    /**
     * Both the content type and the page type def report "template".
     */
    override fun getContentType(): String {
        return "template"
    }

    override fun getPageTypeDef(): String {
        return "template"
    }

    /**
     * The parent shows the bar first. The bar is tinted white in dark mode; otherwise it takes the
     * config's brandColor, but only when that string is non-empty.
     */
    override fun showProgressBar() {
        super.showProgressBar()
        try {
            if (mProgressBar != null) {
                //Now set the theme coloring
                if (SdkManagerInstance.getInstance() != null
                        && SdkManagerInstance.getInstance()?.readerManager != null
                        && SdkManagerInstance.getInstance()?.readerManager?.isDarkMode ?: false) {
                    mProgressBar.indeterminateDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                    mProgressBar.progressDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)

                } else if (SdkManagerInstance.getInstance() != null
                        && SdkManagerInstance.getInstance()?.configModel != null
                        && SdkManagerInstance.getInstance()?.configModel?.app != null
                        && SdkManagerInstance.getInstance()?.configModel?.app?.theme != null
                        && SdkManagerInstance.getInstance()?.configModel?.app?.theme?.brandColor != null
                        && !TextUtils.isEmpty(SdkManagerInstance.getInstance()?.configModel?.app?.theme?.brandColor)) {
                    //Set the colour
                    val webApiColour = ColourUtils.convertRgbToColour(SdkManagerInstance.getInstance()?.configModel?.app?.theme?.brandColor)
                    // A TRANSPARENT conversion result leaves the bar's default colours untouched.
                    if (webApiColour != Color.TRANSPARENT) {
                        mProgressBar.progressDrawable?.setColorFilter(webApiColour, PorterDuff.Mode.SRC_ATOP)
                        mProgressBar.indeterminateDrawable?.setColorFilter(webApiColour, PorterDuff.Mode.SRC_ATOP)
                    }
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }

    }

    /**
     * Returns the refresh icon only for a TemplatePage whose section equals "Puzzles" ignoring
     * case, when error equals CONNECTION_ERROR; every other case, or an exception, falls through
     * to the parent's icon.
     */
    override fun getErrorIcon(error: BaseError?): Drawable? {
        try {
            if (context != null) {
                // Seems we have a puzzle error while opening the puzzles section of the newspaper
                if (mContent.page is TemplatePage && error == ContentException.Reason.CONNECTION_ERROR
                        && (mContent.page as TemplatePage).section.equals("Puzzles", true)) {
                    // show as refreshable.
                    return ContextCompat.getDrawable(context!!, com.sollario.reader_sdk.R.drawable.ic_refresh)
                }
            }
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }

        return super.getErrorIcon(error)
    }

    /**
     * Same condition as getErrorIcon, but it swaps in the puzzles error text instead of the
     * parent's message.
     */
    override fun translateException(error: BaseError?): String {
        try {
            // Seems we have a puzzle error while opening the puzzles section of the newspaper
            if (mContent.page is TemplatePage && error == ContentException.Reason.CONNECTION_ERROR
                    && (mContent.page as TemplatePage).section.equals("Puzzles", true)) {
                // show custom puzzle error.
                return getString(R.string.puzzles_error_message)
            }
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }

        return super.translateException(error)

    }

    /**
     * Handles two action names here and then always passes the action to super as well, so the
     * parent's handling still runs.
     */
    override fun handleAction(action: Action?): Boolean {
        try {
            if (action != null) {
                when (action.name) {
                    Action.ActionName.UPDATE_SETTING -> {
                        //Update any settings into the PdfViewCtrl object
                        if (action.params.containsKey(Action.ActionParam.FLAG)
                                && "enableDoubleTap" == action.params[Action.ActionParam.FLAG] as? String
                                && action.params.containsKey(Action.ActionParam.VALUE)) {
                            //Get the value
                            val value = action.params[Action.ActionParam.VALUE] as? Boolean

                            if (value != null) {
                                //Determine if we allow or deny this now
                                mDoubleTapEnable = value //Set it
                                // Applies the stored flag to the PDF view at once so double-tap
                                // zoom follows the setting.
                                mPdfViewCtrl.setAllowDoubleTapZoom(mDoubleTapEnable)

                            }
                        }
                    }
                    Action.ActionName.TOOLBAR_CHANGED -> {
                        //This may have moved the toolbar, check its new position
                        if (mContent != null && mContent.page != null
                                && mContent.page is TemplatePage && shouldUpdatePadding(mContent.page as TemplatePage)) {
                            mRootView?.removeCallbacks(updatePadding)
                            // The pending update is cancelled before reposting, so a burst of
                            // toolbar changes within 333 ms leads to a single padding update after
                            // the last one.
                            mRootView?.postDelayed(updatePadding, 333)
                        }
                    }
                    else -> {}
                }
            }
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }

        return super.handleAction(action)
    }

    /**
     * Wraps the caller's listener so padding can be fixed before the caller receives the page
     * group.
     */
    override fun loadPageContent(pageGroup: PageGroup?, contentListener: IContentManager.IContentListener<PageGroup>?) {
        super.loadPageContent(pageGroup, object : IContentManager.IContentListener<PageGroup> {
            override fun deliverContent(pageGroupResult: PageGroup?) {
                //Once the content is delivered, update the padding on the UI thread if the toolbar heights changed
                PSThreadManager.getInstance().submitOnUiThread(Runnable {
                    if (pageGroupResult != null && pageGroupResult.page != null
                            && pageGroupResult.page is TemplatePage && shouldUpdatePadding(pageGroupResult.page as TemplatePage)) {
                        updatePadding()
                    }

                    if (contentListener != null) {
                        contentListener.deliverContent(pageGroupResult)
                    }
                })
            }

            // Failures are passed straight to the caller with no padding work and no thread
            // switch.
            override fun failed(exception: ContentException?) {
                if (contentListener != null) {
                    contentListener.failed(exception)
                }
            }

        })
    }
}
