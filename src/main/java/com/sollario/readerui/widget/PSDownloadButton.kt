/*
 * Provides a download button view that shows one of several states: not downloaded, working,
 * downloading with progress, or complete. Callers only pick the state, and the view swaps the
 * icon, spinner and progress bar itself. At construction, readAttrs loads drawables, tints,
 * paddings and an optional layout from XML, and init then inflates that layout and looks up the
 * child views. Each state method queues its visibility and drawable changes with post on the
 * affected child, so the work runs later on the UI thread in the order it was queued. Any
 * Throwable is caught and passed to NewsstandManager.reportError as a ContentException instead of
 * reaching the caller.
 */
package com.sollario.readerui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.widget.CircularProgressBar
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager

/**
 * Download button that handles its own progress bar, spinner and icon visibility, so callers
 * only need to set the state.
 */
open class PSDownloadButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet) :
        FrameLayout(context, attrs) {

    companion object {
        /**
         * Passed as the source name of every ContentException this view reports.
         */
        val TAG = PSDownloadButton::class.java.simpleName
    }

    /**
     * Layout that init inflates. readAttrs can replace it through the downloadButtonLayout
     * attribute, so readAttrs must run before inflation.
     */
    protected open var mLayoutId: Int = R.layout.ps_widget_downloadbutton
    /**
     * This single image view shows the download, cancel and complete icons in turn, and it is also
     * the view that receives click listeners.
     */
    protected open var mDownloadImageView: ImageView? = null
    /**
     * Determinate progress indicator. updateProgress sets its value, and setNotDownloaded resets
     * it to 0.
     */
    protected open var mProgressBar: CircularProgressBar? = null
    /**
     * Indeterminate spinner. Only setShowWorking shows it; the other state methods hide it.
     */
    protected open var mSpinner: ProgressBar? = null

    // All resources to use.
    open var mDownloadSelector: Drawable? = null
    open var mDownloadImage: Drawable? = null
    /**
     * When this is null, showCancelButton shows a placeholder colour drawable in place of a cancel
     * icon.
     */
    open var mCancelImage: Drawable? = null
    /**
     * Shown by setDownloadComplete, tinted with mCompleteIconTintColour and padded with
     * mCompleteIconPadding.
     */
    open var mDownloadCompleteImage: Drawable? = null

    // Tint colours and paddings read from the XML attributes.
    protected open var mTintColour: Int = Color.TRANSPARENT
    /**
     * For every tint field, Color.TRANSPARENT means no tint was configured, so a fully transparent
     * tint cannot be requested.
     */
    protected open var mIconTintColour: Int = Color.TRANSPARENT
    protected open var mSpinnerTintColour: Int = Color.TRANSPARENT
    protected open var mCompleteIconTintColour: Int = Color.TRANSPARENT
    /**
     * The three padding fields are in pixels, from getDimensionPixelSize, and the same value is
     * applied to all four sides.
     */
    protected open var mIconPadding: Int = 0
    protected open var mCompleteIconPadding: Int = 0
    protected open var mCancelIconPadding: Int = 0

    /**
     * All icon tinting in this class goes through here.
     */
    private fun applyTintColourToDownloadImage(tintColour: Int) {
        // When a styling manager is present, it decides how the tint is applied under the
        // "reader_icon_primary" key. Otherwise an SRC_ATOP colour filter is set directly on the
        // image view.
        if(ReaderManagerInstance.getInstance().stylingManager != null) {
            ReaderManagerInstance.getInstance().stylingManager?.applyImageTint(mDownloadImageView, "reader_icon_primary", tintColour)
        } else {
            mDownloadImageView?.setColorFilter(tintColour, PorterDuff.Mode.SRC_ATOP)
        }
    }

    /**
     * Runs after the property initialisers above, so readAttrs can overwrite their defaults before
     * the layout is inflated.
     */
    init {
        try {
            // Must come first: the layout id and every tint and drawable used below come from the
            // attributes.
            readAttrs(attrs);
            // Set up views
            val view = inflate(context, mLayoutId, this)
            // If inflation or the lookups fail, the catch below reports the error and leaves the
            // child references null. Later calls then do nothing, because every access uses ?. on
            // those references.
            if (view != null) {
                // Store references
                mDownloadImageView = view.findViewById<View>(R.id.ps_downloadButton_image) as ImageView?
                val stylingManager = ReaderManagerInstance.getInstance().stylingManager
                // If a selector is set, use it as the background.
                if (mDownloadSelector != null) {
                    // The selector is only installed when the selectorDrawable attribute was
                    // given; otherwise the layout's own background is kept.
                    mDownloadImageView?.background = mDownloadSelector

                    // The general tint is only applied together with a selector.
                    if (mTintColour != Color.TRANSPARENT) applyTintColourToDownloadImage(mTintColour)
                }
                // The casts are nullable, so a custom layout without these ids leaves the field
                // null instead of throwing.
                mProgressBar = view.findViewById<View>(R.id.ps_downloadButton_progress) as CircularProgressBar?
                mSpinner = view.findViewById<View>(R.id.ps_downloadButton_spinner) as ProgressBar?

                // Set any new overwritten tints.
                if (mSpinnerTintColour != Color.TRANSPARENT) {
                    // The spinner tint goes to both the spinner and the progress bar, so the two
                    // indicators share one colour.
                    if(stylingManager != null) {
                        ReaderManagerInstance.getInstance().stylingManager?.applyImageTint(mSpinner, "reader_icon_primary", mSpinnerTintColour)
                        ReaderManagerInstance.getInstance().stylingManager?.applyImageTint(mProgressBar, "reader_icon_primary", mSpinnerTintColour)
                    } else {
                        // mutate keeps this colour filter from reaching other users of the same
                        // indeterminate drawable.
                        mSpinner?.indeterminateDrawable?.mutate()?.setColorFilter(PorterDuffColorFilter(mSpinnerTintColour, PorterDuff.Mode.SRC_ATOP))
                        mProgressBar?.setColor(mSpinnerTintColour)
                    }
                }

                // Set default state
                setNotDownloaded()
            }
        } catch (t: Throwable) {
            // Construction errors are reported here rather than thrown, so inflating a layout that
            // uses this view does not fail because of it.
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.internalException = t
            NewsstandManager.reportError(contentException)
        }
    }

    /**
     * Hides whichever of the spinner, image and progress bar are currently visible. Drawables,
     * padding and progress values are left as they are, ready for the next state call.
     */
    open fun reset() {
        try {
            // Turn off all visibilities so ready for new state!
            if (mSpinner?.visibility == VISIBLE) {
                mSpinner?.post {
                    try {
                        mSpinner?.visibility = INVISIBLE
                    } catch (t: Throwable) {
                        val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        contentException.internalException = t
                        NewsstandManager.reportError(contentException)
                    }
                }
            }
            // The visibility is checked now, but the change is posted. A change already queued but
            // not yet run can therefore make this check see the old value.
            if (mDownloadImageView?.visibility == VISIBLE) {
                mDownloadImageView?.post {
                    try {
                        mDownloadImageView?.visibility = INVISIBLE
                    } catch (t: Throwable) {
                        val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        contentException.internalException = t
                        NewsstandManager.reportError(contentException)
                    }
                }
            }
            // Like the other reset steps, this only queues a hide when the view is visible at the
            // time of the call.
            if (mProgressBar?.visibility == VISIBLE) {
                mProgressBar?.post {
                    try {
                        mProgressBar?.visibility = INVISIBLE
                    } catch (t: Throwable) {
                        val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        contentException.internalException = t
                        NewsstandManager.reportError(contentException)
                    }
                }
            }
        } catch (t: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.internalException = t
            NewsstandManager.reportError(contentException)
        }
    }

    /**
     * Attach a click handler to the download image.
     */
    open fun setClickHandler(clickHandler: (() -> Unit)) {
        // Replaces any listener set earlier on the image view. The handler is attached to the
        // icon, not to the FrameLayout.
        try {
            // The same listener stays in place while the icon changes between download, cancel and
            // complete.
            this.mDownloadImageView?.setOnClickListener {
                try {
                    // A Throwable from the caller's handler is reported here and does not reach
                    // the click dispatch.
                    clickHandler.invoke()
                } catch (t: Throwable) {
                    val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                    contentException.internalException = t
                    NewsstandManager.reportError(contentException)
                }
            }
        } catch (t: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.internalException = t
            NewsstandManager.reportError(contentException)
        }
    }

    /**
     * Set the 'download complete' icon.
     *
     *
     * Hide progress bars and spinner.
     */
    open fun setDownloadComplete() {
        // Leaves the icon visible, now showing the complete image, and hides both indicators.
        try {
            if (mSpinner?.visibility == VISIBLE) {
                mSpinner?.post {
                    try {
                        mSpinner?.visibility = INVISIBLE
                    } catch (t: Throwable) {
                        val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        contentException.internalException = t
                        NewsstandManager.reportError(contentException)
                    }
                }
            }
            // Posted without a visibility check, so the progress bar is hidden whatever its
            // current state.
            mProgressBar?.post {
                try {
                    mProgressBar?.visibility = INVISIBLE
                } catch (t: Throwable) {
                    val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                    contentException.internalException = t
                    NewsstandManager.reportError(contentException)
                }
            }

            // Drawable, tint, visibility and padding change in one posted task, so they are
            // applied together on the icon.
            mDownloadImageView?.post {
                try {
                    mDownloadImageView?.setImageDrawable(mDownloadCompleteImage)
                    // Uses the complete tint even when it is TRANSPARENT. With no styling manager,
                    // that sets a transparent SRC_ATOP filter, replacing any earlier icon tint.
                    applyTintColourToDownloadImage(mCompleteIconTintColour)
                    // Padding is either mCompleteIconPadding or 0. For example, 8px gives 8 on
                    // each side, while 0 clears padding left from the cancel or download state.
                    if (mDownloadImageView?.visibility != VISIBLE) {
                        mDownloadImageView?.visibility = VISIBLE
                    }

                    // Reapply padding if it was not 0
                    if (mCompleteIconPadding > 0) mDownloadImageView?.setPadding(
                            mCompleteIconPadding,
                            mCompleteIconPadding,
                            mCompleteIconPadding,
                            mCompleteIconPadding
                    ) else mDownloadImageView?.setPadding(0, 0, 0, 0)
                } catch (t: Throwable) {
                    val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                    contentException.internalException = t
                    NewsstandManager.reportError(contentException)
                }
            }
        } catch (t: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.internalException = t
            NewsstandManager.reportError(contentException)
        }
    }

    /**
     * Show the circular progress bar and the cancel button.
     */
    open fun setIsDownloading() {
        // Hides the spinner, makes the progress bar visible and shows the cancel icon. The
        // progress value itself is not changed; updateProgress sets it.
        try {
            if (mSpinner?.visibility == VISIBLE) {
                mSpinner?.post {
                    try {
                        mSpinner?.visibility = INVISIBLE
                    } catch (t: Throwable) {
                        val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        contentException.internalException = t
                        NewsstandManager.reportError(contentException)
                    }
                }
            }
            // Only queues the show when the bar is not already visible.
            if (mProgressBar?.visibility != VISIBLE) {
                mProgressBar?.post {
                    try {
                        mProgressBar?.visibility = VISIBLE
                    } catch (t: Throwable) {
                        val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        contentException.internalException = t
                        NewsstandManager.reportError(contentException)
                    }
                }
            }
            // Queued after the visibility tasks above, on the image view's own post.
            showCancelButton()
        } catch (t: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.internalException = t
            NewsstandManager.reportError(contentException)
        }
    }

    /**
     * Returns the button to its starting state. init calls this as its last step, so a new button
     * starts here.
     */
    open fun setNotDownloaded() {
        try {
            // Hide spinner if visible.
            if (mSpinner?.visibility == VISIBLE) {
                mSpinner?.post {
                    try {
                        mSpinner?.visibility = INVISIBLE
                    } catch (t: Throwable) {
                        val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        contentException.internalException = t
                        NewsstandManager.reportError(contentException)
                    }
                }
            }
            // Set colour back to the icon tint.
            if (mDownloadImage != null && mIconTintColour != Color.TRANSPARENT) {
                mDownloadImageView?.post {
                    try {
                        applyTintColourToDownloadImage(mIconTintColour)
                    } catch (t: Throwable) {
                        val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        contentException.internalException = t
                        NewsstandManager.reportError(contentException)
                    }
                }
            }

            // Set not downloaded with set defaults (or overrides).
            if (!isInEditMode()) {
                mDownloadImageView?.post {
                    try {
                        setNotDownloadedState()
                    } catch (t: Throwable) {
                        val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        contentException.internalException = t
                        NewsstandManager.reportError(contentException)
                    }
                }
            } else {
                setNotDownloadedState()
            }

            // Hide & reset progress bar
            mProgressBar?.post {
                try {
                    if (mProgressBar?.visibility == VISIBLE) {
                        mProgressBar?.visibility = INVISIBLE
                    }
                    // Reset even when the bar was already hidden, so stale progress is never shown
                    // when the bar reappears.
                    mProgressBar?.progress = 0
                } catch (t: Throwable) {
                    val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                    contentException.internalException = t
                    NewsstandManager.reportError(contentException)
                }
            }
        } catch (t: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.internalException = t
            NewsstandManager.reportError(contentException)
        }
    }

    /**
     * Applies the download icon, the selector background and mIconPadding on all sides. Subclasses
     * can override this to draw a different idle state.
     */
    protected open fun setNotDownloadedState() {

        try {
            // Does nothing when the image view was not found in the inflated layout.
            mDownloadImageView?.let { downloadImageView ->
                // Default state
                downloadImageView.setImageDrawable(mDownloadImage)
                if (downloadImageView.visibility != VISIBLE) {
                    downloadImageView.visibility = VISIBLE
                }
                // The identity check avoids setting the same background again. Without a selector,
                // whatever background is on the view stays in place.
                if (mDownloadSelector != null && downloadImageView.background !== mDownloadSelector) downloadImageView.background =
                        mDownloadSelector

                // Reset padding
                downloadImageView.setPadding(mIconPadding, mIconPadding, mIconPadding, mIconPadding)
            }
        } catch (t: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.internalException = t
            NewsstandManager.reportError(contentException)
        }

    }

    /**
     * Show the spinner and set to the working state.
     */
    open fun setShowWorking() {
        // Shows the indeterminate spinner and the cancel icon, so the user can cancel before any
        // progress arrives. The progress bar is not touched here.
        try {
            mSpinner?.post {
                try {
                    // The show is posted unconditionally; the visibility is not checked first.
                    mSpinner?.visibility = VISIBLE
                } catch (t: Throwable) {
                    val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                    contentException.internalException = t
                    NewsstandManager.reportError(contentException)
                }
            }

            // Show the cancel button as soon as the work starts.
            showCancelButton()
        } catch (t: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.internalException = t
            NewsstandManager.reportError(contentException)
        }
    }

    /**
     * Show the cancel icon, or a near-transparent placeholder if no cancel icon is set.
     */
    protected open fun showCancelButton() {
        // The whole update is posted, so it runs after state tasks already queued on the image
        // view.
        mDownloadImageView?.post {
            try {
                // The icon must be visible so it can show the cancel image and take the click that
                // cancels.
                if (mDownloadImageView?.visibility != VISIBLE) {
                    mDownloadImageView?.visibility = VISIBLE
                }

                // Cancel button icon
                if (mCancelImage != null) {
                    // The drawable is only swapped and re-tinted when it is not already the cancel
                    // image, so repeated progress calls do not repeat the work.
                    if (mDownloadImageView?.drawable !== mCancelImage) {
                        mDownloadImageView?.setImageDrawable(mCancelImage)
                        // The cancel icon uses the regular icon tint, not the complete-state tint.
                        applyTintColourToDownloadImage(mIconTintColour)
                    }

                    // Reapply padding if it was not 0
                    if (mCancelIconPadding > 0) mDownloadImageView?.setPadding(
                            mCancelIconPadding,
                            mCancelIconPadding,
                            mCancelIconPadding,
                            mCancelIconPadding
                    )
                } else {
                    // Show the invisible icon instead!
                    mDownloadImageView?.setImageDrawable(
                            ColorDrawable(Color.parseColor("#01ffffff"))
                    )
                }
            } catch (t: Throwable) {
                // Errors inside the posted task are reported here; the caller's try block cannot
                // catch them because it has already returned.
                val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                contentException.internalException = t
                NewsstandManager.reportError(contentException)
            }
        }
    }

    /**
     * A total of -1 keeps the current maximum. For example, updateProgress(30, 120) sets max to
     * 120 and progress to 30, and a later updateProgress(60) keeps max at 120 and sets progress to
     * 60.
     */
    open fun updateProgress(progress: Int, total: Int = -1) {
        try {
            // Progress replaces the working spinner, so the spinner is hidden before the bar is
            // shown.
            if (mSpinner?.visibility == VISIBLE) {
                mSpinner?.post {
                    try {
                        mSpinner?.visibility = INVISIBLE
                    } catch (t: Throwable) {
                        val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        contentException.internalException = t
                        NewsstandManager.reportError(contentException)
                    }
                }
            }
            // The bar is shown on every call, so calling updateProgress alone also moves the
            // button into the downloading look, apart from the icon.
            mProgressBar?.post {
                try {
                    if (mProgressBar?.visibility != VISIBLE) {
                        mProgressBar?.visibility = VISIBLE
                    }
                    // max is set before progress, so the new value is measured against the new
                    // total.
                    if (total != -1) mProgressBar?.max = total
                    mProgressBar?.progress = progress
                } catch (t: Throwable) {
                    val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                    contentException.internalException = t
                    NewsstandManager.reportError(contentException)
                }
            }
        } catch (t: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.internalException = t
            NewsstandManager.reportError(contentException)
        }
    }

    /**
     * Read the drawables, colours, paddings and layout from the XML attributes.
     */
    protected open fun readAttrs(attrs: AttributeSet) {

        // Called from init before inflation, so it must not use any child view reference.
        try {
            // obtainStyledAttributes resolves the attributes against the theme. The TypedArray is
            // recycled once every value has been read.
            val a = if (context != null) context.obtainStyledAttributes(
                    attrs,
                    R.styleable.PSDownloadButton
            ) else null
            if (a != null) {

                // A resource id of 0 means the attribute is absent, and the matching drawable
                // field keeps its null default.
                var drawableId = a.getResourceId(R.styleable.PSDownloadButton_buttonSelectorDrawable, 0)
                if (drawableId != 0) {
                    val drawable = ContextCompat.getDrawable(context, drawableId)
                    // mutate gives this button its own drawable state, so later tints and filters
                    // do not reach other users of the same resource.
                    this.mDownloadSelector = drawable?.mutate()
                }
                // The same variable is reused for each drawable attribute in turn.
                drawableId = a.getResourceId(R.styleable.PSDownloadButton_iconDrawable, 0)
                if (drawableId != 0) {
                    val drawable = ContextCompat.getDrawable(context, drawableId)
                    this.mDownloadImage = drawable?.mutate()
                }
                drawableId = a.getResourceId(R.styleable.PSDownloadButton_completeIconDrawable, 0)
                if (drawableId != 0) {
                    val drawable = ContextCompat.getDrawable(context, drawableId)
                    this.mDownloadCompleteImage = drawable?.mutate()
                }

                // Custom cancel icon.
                drawableId = a.getResourceId(R.styleable.PSDownloadButton_cancelIconDrawable, 0)
                // mCancelImage stays null if no cancel icon is given, which leads showCancelButton
                // to the placeholder branch.
                if (drawableId != 0) {
                    val drawable = ContextCompat.getDrawable(context, drawableId)
                    this.mCancelImage = drawable?.mutate() ?: null
                }

                // Use default layout unless overwritten.
                mLayoutId = a.getResourceId(R.styleable.PSDownloadButton_downloadButtonLayout, mLayoutId)
                // All colour reads default to TRANSPARENT, which the rest of the class treats as
                // no tint.
                mTintColour = a.getColor(R.styleable.PSDownloadButton_tintColour, Color.TRANSPARENT)
                mIconTintColour = a.getColor(R.styleable.PSDownloadButton_iconTintColour, Color.TRANSPARENT)
                mCompleteIconTintColour = a.getColor(R.styleable.PSDownloadButton_completeIconTintColour, Color.TRANSPARENT)
                // Paddings default to 0. setNotDownloadedState applies mIconPadding even when it
                // is 0, which clears earlier padding.
                mIconPadding = a.getDimensionPixelSize(R.styleable.PSDownloadButton_iconPadding, 0)
                mCompleteIconPadding = a.getDimensionPixelSize(R.styleable.PSDownloadButton_completeIconPadding, 0)
                mCancelIconPadding = a.getDimensionPixelSize(R.styleable.PSDownloadButton_cancelIconPadding, 0)
                // Read last. init uses it to tint both the spinner and the progress bar.
                mSpinnerTintColour = a.getColor(R.styleable.PSDownloadButton_spinnerTintColour, Color.TRANSPARENT)
                // Recycled only on the success path. If a read above throws, the catch below
                // reports the error and the fields already read keep their new values.
                a.recycle()
            }
        } catch (t: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.internalException = t
            NewsstandManager.reportError(contentException)
        }
    }
}
