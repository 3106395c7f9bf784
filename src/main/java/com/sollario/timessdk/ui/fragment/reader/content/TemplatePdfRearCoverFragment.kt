/*
 * Customises the PDF rear-cover page for template content. It tints the progress bar, and for
 * connection errors on "Puzzles" pages it swaps in its own error text and icon. It also applies
 * the double-tap zoom setting and keeps the root view's padding in step with the toolbar heights
 * reported by mDelegate. Padding refreshes start either from InternalContentListener when content
 * is delivered or from a debounced TOOLBAR_CHANGED action. Both paths share the cached
 * mHeaderHeight and mFooterHeight. Each method reports exceptions through
 * ReaderManager.reportError instead of throwing.
 */
package com.sollario.timessdk.ui.fragment.reader.content

import android.content.Context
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
import com.sollario.reader_sdk.fragment.page.edition.pdf.PSPdfRearCoverFragment
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.util.IContentDelegate
import com.sollario.utilities.ColourUtils

open class TemplatePdfRearCoverFragment() : PSPdfRearCoverFragment() {

    /**
     * Supplies the toolbar heights and paddings for a page. When it is null, the heights count as
     * 0 and the current padding is kept.
     */
    open var mDelegate: IContentDelegate? = null
    /**
     * This is the last header height seen; it is written by both shouldUpdatePadding and
     * updatePadding and is compared on the next check.
     */
    protected open var mHeaderHeight: Int = 0
    protected open var mFooterHeight: Int = 0

    /**
     * Tints the progress bar white in dark mode, otherwise with the brand colour from the theme config
     */
    override fun showProgressBar() {
        super.showProgressBar()
        try {
            // The base class has already shown the bar, so a missing bar just leaves its default
            // tint.
            val progressBar = mProgressBar ?: return
            // A null anywhere in this chain counts as not dark.
            val isDarkTheme = SdkManagerInstance.getInstance()?.getReaderManager()?.isDarkMode == true
            if (isDarkTheme) {
                progressBar.indeterminateDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                progressBar.progressDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                return
            }
            val brand = SdkManagerInstance.getInstance()?.getConfigModel()?.app?.theme?.brandColor
            if (null == brand || TextUtils.isEmpty(brand)) {
                return
            }
            val colour = ColourUtils.convertRgbToColour(brand)
            // A Color.TRANSPARENT result leaves the default tint untouched.
            if (colour == Color.TRANSPARENT) {
                return
            }
            progressBar.progressDrawable?.setColorFilter(colour, PorterDuff.Mode.SRC_ATOP)
            progressBar.indeterminateDrawable?.setColorFilter(colour, PorterDuff.Mode.SRC_ATOP)
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
    }

    override fun translateException(error: BaseError): String {
        try {
            // This is true only for a TemplatePage with a CONNECTION_ERROR whose section equals
            // "Puzzles" ignoring case, so "puzzles" matches but a null section does not.
            val isInPuzzles =
                (mContent.page is TemplatePage && ContentException.Reason.CONNECTION_ERROR == error && (mContent.page as TemplatePage?)?.section?.equals(
                    "Puzzles",
                    true
                ) == true)
            if (isInPuzzles) {
                return getString(R.string.puzzles_error_message)
            }
        } catch (ex: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
        // This is reached for every other error and also after a caught exception.
        return super.translateException(error)
    }

    override fun getErrorIcon(error: BaseError): Drawable? {
        try {
            // Without an attached context no drawable can be loaded, so the base icon is used.
            val context: Context = context ?: return super.getErrorIcon(error)
            val isInPuzzles =
                (mContent.page is TemplatePage && ContentException.Reason.CONNECTION_ERROR == error && (mContent.page as TemplatePage?)?.section?.equals(
                    "Puzzles",
                    true
                ) == true)
            if (isInPuzzles) {
                return ContextCompat.getDrawable(context, com.sollario.reader_sdk.R.drawable.ic_refresh)
            }
        } catch (ex: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
        return super.getErrorIcon(error)
    }

    override fun getPageTypeDef(): String {
        return "template"
    }

    override fun handleAction(action: Action?): Boolean {
        try {
            when (action?.name) {
                Action.ActionName.TOOLBAR_CHANGED -> {
                    if (mContent != null) {
                        val page = mContent.page
                        if (page is TemplatePage) {
                            if (shouldUpdatePadding(page)) {
                                // Removing the pending post before posting again debounces the
                                // update, so several toolbar changes within 333 ms give one
                                // update, 333 ms after the last. Because shouldUpdatePadding
                                // caches the new heights, a repeat action with unchanged heights
                                // posts nothing.
                                mRootView?.removeCallbacks(updatePadding)
                                mRootView?.postDelayed(updatePadding, 333L)
                            }
                        }
                    }
                }

                Action.ActionName.UPDATE_SETTING -> {
                    // The setting is applied only when FLAG is "enableDoubleTap" and VALUE is a
                    // Boolean; any other type is ignored.
                    if (action.params.containsKey(Action.ActionParam.FLAG)) {
                        val flag: Any? = action.params.get(Action.ActionParam.FLAG)
                        when (flag as? String) {
                            "enableDoubleTap" -> {
                                if (action.params.containsKey(Action.ActionParam.VALUE)) {
                                    val value: Any? = action.params.get(Action.ActionParam.VALUE)
                                    val multipageMode = if ((value is Boolean)) value else null
                                    if (null != multipageMode) {
                                        mDoubleTapEnable = multipageMode
                                        mPdfViewCtrl.setAllowDoubleTapZoom(mDoubleTapEnable)
                                    }
                                }
                            }
                        }
                    }
                }
                else -> {
                    // Do Nothing
                }
            }
        } catch (ex: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
        // The base class always handles the action too, and its result is what gets returned.
        return super.handleAction(action)
    }

    /**
     * Compares the delegate's heights with the cached ones; on a change it stores the new heights
     * and returns true. For example, with 0/0 cached and the delegate giving 56/48, it returns
     * true and caches 56/48, and the next call returns false. An exception yields false.
     */
    open fun shouldUpdatePadding(page: TemplatePage): Boolean {
        try {
            val headerHeight = mDelegate?.getHeaderToolbarHeight(page) ?: 0
            val footerHeight = mDelegate?.getFooterToolbarHeight(page) ?: 0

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

    // Posted to the root view after toolbar changes
    protected open val updatePadding = Runnable { updatePadding() }

    open fun updatePadding() {
        try {
            if (mContent != null) {
                val page = mContent.page
                if (page is TemplatePage) {

                    // The heights are re-cached so that later shouldUpdatePadding calls compare
                    // against what was applied here.
                    mHeaderHeight = mDelegate?.getHeaderToolbarHeight(page) ?: 0
                    mFooterHeight = mDelegate?.getFooterToolbarHeight(page) ?: 0

                    mRootView?.apply {
                        // Fall back to the current padding when the delegate gives none
                        val topPadding = mDelegate?.getTopPadding(page) ?: paddingTop
                        // For example, a top of 120 with a current top of 0 and a null bottom
                        // gives setPadding(left, 120, right, oldBottom).
                        val bottomPadding = mDelegate?.getBottomPadding(page) ?: paddingBottom

                        // Only update the padding if there is a change to save processing
                        if (topPadding != paddingTop || bottomPadding != paddingBottom) {
                            setPadding(paddingLeft, topPadding, paddingRight, bottomPadding)
                        }
                    }
                }
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
    }

    override fun loadPageContent(pageGroup: PageGroup?, contentListener: IContentManager.IContentListener<PageGroup?>?) {
        // Wrapping the caller's listener makes the padding check run as soon as content is
        // delivered.
        super.loadPageContent(pageGroup, InternalContentListener(contentListener, pageGroup, this))
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // The fragment is unregistered from the action manager, so handleAction stops
            // receiving actions after destruction.
            ReaderManagerInstance.getInstance()?.actionManager?.removeObserver(this)
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
    }
}
