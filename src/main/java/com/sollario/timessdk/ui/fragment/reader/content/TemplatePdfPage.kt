/*
 * Specialises the reader SDK's PDF page fragment for pages of type TemplatePage. It sets the top
 * and bottom padding of the root view from the toolbar heights and paddings that an
 * IContentDelegate reports. The header and footer heights are cached in two fields and shared by
 * shouldUpdatePadding and updatePadding. The padding is checked when page content is delivered and
 * again, after a short delay, when the toolbar changes. A connection error on a page whose section
 * is "Puzzles" gets its own icon and message, and the progress bar is tinted for dark mode or with
 * the brand colour.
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
import com.sollario.reader_sdk.fragment.page.edition.pdf.PSPdfPageFragment
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.util.IContentDelegate
import com.sollario.utilities.ColourUtils

open class TemplatePdfPage : PSPdfPageFragment() {
    /**
     * Last header toolbar height read from mDelegate, or 0 when there is no delegate. Both
     * shouldUpdatePadding and updatePadding write it, so a change counts as new only once.
     */
    protected var mHeaderHeight: Int = 0
    protected var mFooterHeight: Int = 0
    /**
     * One Runnable kept in a field so that removeCallbacks can cancel a pending run before a new
     * one is posted.
     */
    protected val updatePadding = Runnable { updatePadding() }
    /**
     * Source of toolbar heights and paddings. While it is null, the heights read as 0 and the
     * current padding is kept.
     */
    var mDelegate: IContentDelegate? = null

    /**
     * Returns the refresh icon only for a CONNECTION_ERROR on a TemplatePage whose section is
     * "Puzzles", compared without case. Every other case, and any exception, falls through to the
     * superclass icon.
     */
    override fun getErrorIcon(error: BaseError): Drawable? {
        try {
            // With no attached context no drawable can be loaded, so the superclass decides.
            val context = context ?: return super.getErrorIcon(error)
            mContent.page?.let { page ->
                when (page) {
                    is TemplatePage -> {
                        when (error) {
                            is ContentException.Reason -> {
                                when (error) {
                                    ContentException.Reason.CONNECTION_ERROR -> {
                                        if (page.section.equals("Puzzles", ignoreCase = true)) {
                                            return ContextCompat.getDrawable(
                                                context,
                                                com.sollario.reader_sdk.R.drawable.ic_refresh
                                            )
                                        }
                                    }
                                    else -> {}
                                }
                            }
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            // Failures are reported, not thrown, so the caller still gets the default icon below.
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    ex
                )
            )
        }
        return super.getErrorIcon(error)
    }

    /**
     * Uses the same match as getErrorIcon: a Puzzles CONNECTION_ERROR gets puzzles_error_message,
     * and anything else gets the superclass text.
     */
    override fun translateException(error: BaseError): String {
        try {
            mContent.page?.let { page ->
                when (page) {
                    is TemplatePage -> {
                        when (error) {
                            is ContentException.Reason -> {
                                when (error) {
                                    ContentException.Reason.CONNECTION_ERROR -> {
                                        if (page.section.equals("Puzzles", ignoreCase = true)) {
                                            return getString(com.sollario.timessdk.R.string.puzzles_error_message)
                                        }
                                    }
                                    else -> {}
                                }
                            }
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    ex
                )
            )
        }
        return super.translateException(error)
    }

    /**
     * Reacts to two actions but always returns the superclass result, so other observers see the
     * action handled as the base class decides.
     */
    override fun handleAction(action: Action?): Boolean {
        try {
            when (action?.name) {
                Action.ActionName.TOOLBAR_CHANGED -> {
                    mContent?.page?.let { page ->
                        if (page is TemplatePage) {
                            if (shouldUpdatePadding(page)) {
                                mRootView?.apply {
                                    // Debounces the update: each TOOLBAR_CHANGED inside the delay
                                    // cancels the pending run, so a burst of changes leads to a
                                    // single padding update.
                                    removeCallbacks(updatePadding)
                                    postDelayed(updatePadding, 333)
                                }
                            }
                        }
                    }
                }
                Action.ActionName.UPDATE_SETTING -> {
                    // The non-null assertion holds because action?.name only matched this case
                    // when action is not null.
                    val params = action!!.params
                    // A FLAG that is missing or not a String skips the setting and returns the
                    // superclass result at once.
                    val key = params[Action.ActionParam.FLAG] as? String ?: return super.handleAction(action)
                    when (key) {
                        "enableDoubleTap" -> {
                            // A VALUE that is not a Boolean leaves double tap as it was.
                            val value = params[Action.ActionParam.VALUE] as? Boolean ?: return super.handleAction(action)
                            mDoubleTapEnable = value
                            // Keeps the stored flag and the PDF view's zoom behaviour in step.
                            mPdfViewCtrl.setAllowDoubleTapZoom(mDoubleTapEnable)
                        }
                    }
                }
                else -> {}
            }
        } catch (ex: Exception) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    ex
                )
            )
        }
        return super.handleAction(action)
    }

    override fun loadPageContent(
        pageGroup: PageGroup?,
        contentListener: IContentManager.IContentListener<PageGroup>?
    ) {
        // Refreshes the padding on the UI thread before handing the requested page group on
        super.loadPageContent(pageGroup, object : IContentManager.IContentListener<PageGroup> {
            // Wraps the caller's listener so the padding is checked before the caller receives the
            // content.
            override fun deliverContent(content: PageGroup?) {
                // The padding touches views, so the check and the delivery run on the UI thread.
                // The caller is therefore called back there too.
                PSThreadManager.getInstance().submitOnUiThread {
                    content?.page?.let { page ->
                        if (page is TemplatePage) {
                            if (shouldUpdatePadding(page)) {
                                updatePadding()
                            }
                        }
                    }
                    contentListener?.deliverContent(pageGroup)
                }
            }

            // Failures skip the padding check and go straight to the caller.
            override fun failed(ex: ContentException?) {
                contentListener?.failed(ex)
            }
        })
    }

    /**
     * Returns true only when the delegate's heights differ from the cached ones, and stores the
     * new heights as it does. Example: cached 0/0 and delegate 56/48 gives true and a cache of
     * 56/48; a second call with the same heights gives false. Any exception yields false.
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
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    ex
                )
            )
        }
        return false
    }

    /**
     * Refreshes the cached heights and applies the delegate's top and bottom padding, keeping the
     * left and right padding. It runs only when the current page is a TemplatePage.
     */
    open fun updatePadding() {
        try {
            mContent?.page?.let { page ->
                if (page is TemplatePage) {
                    mHeaderHeight = mDelegate?.getHeaderToolbarHeight(page) ?: 0
                    mFooterHeight = mDelegate?.getFooterToolbarHeight(page) ?: 0
                    mRootView?.apply {
                        // Without a delegate the current padding is kept, so the comparison below
                        // finds no change.
                        val top = mDelegate?.getTopPadding(page) ?: paddingTop
                        val bottom = mDelegate?.getBottomPadding(page) ?: paddingBottom
                        // setPadding is called only on a real change, which avoids a layout pass
                        // when nothing moved.
                        if (top != paddingTop || bottom != paddingBottom) {
                            setPadding(paddingLeft, top, paddingRight, bottom)
                        }
                    }
                }
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    ex
                )
            )
        }
    }

    /**
     * Tints the bar after the superclass has shown it. Any failure is reported and the bar keeps
     * its default look.
     */
    override fun showProgressBar() {
        super.showProgressBar()
        try {
            mProgressBar?.apply {
                val colour: Int
                val readerManager = SdkManagerInstance.getInstance()?.readerManager
                // Dark mode always wins and tints both drawables white.
                if (readerManager?.isDarkMode == true) {
                    colour = Color.WHITE
                    indeterminateDrawable?.setColorFilter(colour, PorterDuff.Mode.SRC_ATOP)
                    progressDrawable?.setColorFilter(colour, PorterDuff.Mode.SRC_ATOP)
                } else {
                    val brandColor = SdkManagerInstance.getInstance()?.configModel?.app?.theme?.brandColor
                    // With no brand colour, or an empty one, the bar keeps the superclass tint.
                    if (brandColor != null && !TextUtils.isEmpty(brandColor)) {
                        colour = ColourUtils.convertRgbToColour(brandColor)
                        // A conversion result of 0 leaves both drawables untouched.
                        if (colour != 0) {
                            progressDrawable?.setColorFilter(colour, PorterDuff.Mode.SRC_ATOP)
                            indeterminateDrawable?.setColorFilter(colour, PorterDuff.Mode.SRC_ATOP)
                        }
                    }
                }
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    ex
                )
            )
        }
    }

    /**
     * Unregisters this fragment from the SDK action manager so it stops receiving actions after it
     * is destroyed. Nothing is done when there is no manager instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            ReaderManagerInstance.getInstance()?.actionManager?.let { actionManager ->
                actionManager.removeObserver(this)
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    ex
                )
            )
        }
    }
}
