/*
 * A RelativeLayout that shows one lead edition of a publication type T as a cover image, a title
 * and a download button. The constructor resolves the layout id from XML attributes, inflates that
 * layout, binds the three child views and reads date patterns from resources. loadLeadEdition then
 * posts work to the view's queue, where it stores the publication and calls the subclass's image
 * and title loaders and the download button setup. Subclasses can use the URL image and date-title
 * helpers, and the download callbacks switch the button state. Errors are wrapped in
 * ContentException and passed to NewsstandManager.reportError rather than rethrown.
 */
package com.sollario.readerui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.`object`.content.ByteContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * T is the publication type the subclass works with; every abstract hook and callback receives it
 * unchanged.
 */
abstract class AbstractLeadEditionView<T> : RelativeLayout {

    companion object {
        val TAG: String = AbstractLeadEditionView::class.java.simpleName
    }

    //Templatable Elements
    protected open var mLayoutId = R.layout.ps_widget_newsstand_leadedition
    protected open var mLeadEditionImage : ImageView? = null
    protected open var mLeadEditionTitle : TextView? = null
    /**
     * Callers may read the bound button but only this class and its subclasses may replace it.
     */
    open var mLeadEditionDownloadButton : PSDownloadButton? = null
        protected set

    //Payload Passthrough
    open var mDateFormatInput : String? = null
    /**
     * Fallback pattern, tried by updateTitleText only when parsing with mDateFormatInput throws.
     */
    open var mDateFormatInputSecond : String? = null
    open var mDateFormatOutput : String? = null
    /**
     * Applied to the button only when non-null, so the button's own images remain otherwise.
     */
    open var mDownloadImage : Drawable? = null
    open var mDownloadCompleteImage : Drawable? = null
    /**
     * Assigned inside the posted runnable of loadLeadEdition, so it is still null right after that
     * call returns.
     */
    open var mLeadPublication : T? = null

    //Generic Callback
    open var imageClickListener: ((T)->Unit)? = null
    open var blockedClickHandler: (()->Unit)? = null

    /**
     * loadEditionImage and loadEditionTitle are invoked from loadLeadEdition; the other hooks are
     * for the subclass and its callers to drive.
     */
    abstract fun downloadEdition(readerEdition: T)
    abstract fun addDownloadListener(readerEdition: T)
    abstract fun loadEditionImage(leadPublication: T)
    abstract fun loadEditionTitle(leadPublication: T)

    abstract fun deleteEdition(readerEdition: T)

    abstract fun onResume()
    abstract fun onDestroy()

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        // Must run before inflate so that a leadEditionLayout attribute decides which layout is
        // used.
        readAttrs(attrs)

        try {
            // Passing this as root attaches the inflated views to this layout.
            val leadEdition = RelativeLayout.inflate(context, mLayoutId, this)

            // If the chosen layout lacks an id, findViewById yields null and later calls through
            // ?. silently do nothing for that view.
            if (leadEdition != null) {
                this.mLeadEditionImage = leadEdition.findViewById(R.id.ps_newsstand_leadEdition_image)
                this.mLeadEditionTitle = leadEdition.findViewById(R.id.ps_newsstand_leadEdition_title)
                this.mLeadEditionDownloadButton = leadEdition.findViewById(R.id.ps_newsstand_leadEdition_downloadButton)
            }

            // With a null context these patterns stay null, which disables date formatting in
            // updateTitleText.
            mDateFormatInput = context?.resources?.getString(R.string.ps_dateFormat_leadEdition_input)
            mDateFormatInputSecond = context?.resources?.getString(R.string.ps_dateFormat_leadEdition_inputSecond)
            mDateFormatOutput = context?.resources?.getString(R.string.ps_dateFormat_leadEdition_output)
        } catch (t: Throwable) {
            // A failure here leaves views unbound; it is reported, not thrown, so construction
            // still completes.
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(t)
            NewsstandManager.reportError(contentException)
        }
    }

    /**
     * isDownloaded is only forwarded to loadEditionDownloadButton, whose base version ignores it.
     */
    open fun loadLeadEdition(leadPublication: T, isDownloaded: Boolean? = false) {
        try {
            // View.post runs the block later on the UI thread, so it is queued until the view is
            // attached.
            post {
                try {
                    // Stored before the loaders run so subclass implementations can read
                    // mLeadPublication.
                    mLeadPublication = leadPublication
                    loadEditionImage(leadPublication)
                    loadEditionTitle(leadPublication)
                    loadEditionDownloadButton(leadPublication, isDownloaded)
                } catch (t: Throwable) {
                    val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                    contentException.setInternalException(t)
                    NewsstandManager.reportError(contentException)
                }
            }
        } catch (t: Throwable) {
            // This outer catch only covers scheduling; errors inside the runnable happen later and
            // are caught by the inner handler.
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(t)
            NewsstandManager.reportError(contentException)
        }
    }

    protected open fun loadEditionImageFromUrl(url: String?, path: String?, leadPublication: T) {
        try {
            // The URL is kept as a view tag; a null URL is stored as the string "null" because
            // toString on a nullable gives that.
            mLeadEditionImage?.setTag(R.id.tag_imageUrl, url.toString())

            val imageOptions = ImageOptions()
            imageOptions.placeholderResource = R.drawable.cover_placeholder
            // MATRIX is applied to all four image states so loaded, error, fallback and
            // placeholder images are scaled the same way.
            if (NewsstandManager.useTopCropImages) {
                imageOptions.loadedScaleType = ImageView.ScaleType.MATRIX
                imageOptions.errorScaleType = ImageView.ScaleType.MATRIX
                imageOptions.mFallbackScaleType = ImageView.ScaleType.MATRIX
                imageOptions.placeholderScaleType = ImageView.ScaleType.MATRIX
            }
            imageOptions.requestedPath = path
            // The listener is empty, so this view takes no action of its own on load success or
            // failure.
            ReaderManagerInstance.getInstance().imageManager.loadImage(mLeadEditionImage, url, imageOptions, object : IContentManager.IContentListener<ByteContent>{
                override fun failed(ex: ContentException?) {
                }

                override fun deliverContent(content: ByteContent?) {
                }
            })

            // Each call replaces the click listener, so clicks report the publication from the
            // most recent call; listener errors are reported, not thrown.
            mLeadEditionImage?.setOnClickListener {
                try {
                    imageClickListener?.invoke(leadPublication)
                } catch(t:Throwable){
                    val contentException = ContentException(ContentException.Reason.EXCEPTION, PSLeadEditionView.TAG)
                    contentException.setInternalException(t)
                    NewsstandManager.reportError(contentException)
                }
            }
        } catch(t:Throwable){
            val contentException = ContentException(ContentException.Reason.EXCEPTION, PSLeadEditionView.TAG)
            contentException.setInternalException(t)
            NewsstandManager.reportError(contentException)
        }
    }

    /**
     * The title is reformatted only when the flag is on, the title is non-empty and both the first
     * input and the output patterns are set; otherwise it is shown as given.
     */
    protected open fun updateTitleText(title: String?) {
        try {
            var updatedText = title
            if (NewsstandManager.useFormatDateInLeadEdition) {
                if (updatedText != null && updatedText.isNotEmpty()
                        && !TextUtils.isEmpty(mDateFormatInput) && !TextUtils.isEmpty(mDateFormatOutput)
                ) {
                    try {
                        //try first date format
                        val dateFormatter = SimpleDateFormat(mDateFormatInput, Locale.getDefault())
                        // SimpleDateFormat.parse throws ParseException when the start of the text
                        // does not match, which sends control to the second pattern.
                        val date: Date? = dateFormatter.parse(updatedText) // parsing input
                        if (date != null) updatedText =
                            SimpleDateFormat(mDateFormatOutput, Locale.getDefault()).format(date)
                    } catch (_: Throwable) {
                        try {
                            //try second date format
                            val dateFormatter =
                                SimpleDateFormat(mDateFormatInputSecond, Locale.getDefault())
                            val date: Date? = dateFormatter.parse(updatedText) // parsing input
                            if (date != null) updatedText =
                                SimpleDateFormat(mDateFormatOutput, Locale.getDefault()).format(date)
                        } catch (_: Throwable) {
                            // keep the unformatted title
                        }
                    }
                }
            }

            // setText is posted to the title view's queue, using the value captured once
            // formatting is finished.
            mLeadEditionTitle?.post {
                try {
                    mLeadEditionTitle?.setText(updatedText)
                } catch (t: Throwable) {
                    val contentException = ContentException(
                        ContentException.Reason.EXCEPTION,
                        PSLeadEditionView.TAG
                    )
                    contentException.setInternalException(t)
                    NewsstandManager.reportError(contentException)
                }
            }
        } catch (t: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, PSLeadEditionView.TAG)
            contentException.setInternalException(t)
            NewsstandManager.reportError(contentException)
        }
    }

    protected open fun downloadFailed() {
        try {
            // A failed download returns the button to its not-downloaded state.
            mLeadEditionDownloadButton?.setNotDownloaded()
        } catch (t:Throwable){
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(t)
            NewsstandManager.reportError(contentException)
        }
    }

    protected open fun loadEditionDownloadButton(leadPublication: T, isDownloaded: Boolean? = false) {
        try {
            // Only non-null images are copied so the button keeps its defaults otherwise;
            // leadPublication and isDownloaded are unused in this base version.
            if (mDownloadImage != null) {
                mLeadEditionDownloadButton?.mDownloadImage = mDownloadImage
            }

            if (mDownloadCompleteImage != null) {
                mLeadEditionDownloadButton?.mDownloadCompleteImage = mDownloadCompleteImage
            }
        } catch (t: Throwable){
            val contentException = ContentException(ContentException.Reason.EXCEPTION, PSLeadEditionView.TAG)
            contentException.setInternalException(t)
            NewsstandManager.reportError(contentException)
        }
    }

    protected open fun downloadComplete() {
        try {
            mLeadEditionDownloadButton?.setDownloadComplete()
        } catch (t:Throwable){
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(t)
            NewsstandManager.reportError(contentException)
        }
    }

    protected open fun deletedEdition() {
        try{
            // After a delete the button shows the edition as not downloaded.
            mLeadEditionDownloadButton?.setNotDownloaded()
        } catch (t:Throwable){
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(t)
            NewsstandManager.reportError(contentException)
        }
    }

    protected open fun failedToDelete(contentException: ContentException?) {
        try{
            // A failed delete puts the button back in the download-complete state.
            mLeadEditionDownloadButton?.setDownloadComplete()
        } catch (t:Throwable){
            // Uses the three-argument constructor that takes the cause directly, rather than
            // setInternalException.
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    protected open fun readAttrs(attrs: AttributeSet?) {
        try {
            // Called from the constructor after super, so the context property is available; a
            // missing attribute keeps the current mLayoutId.
            val a = context?.obtainStyledAttributes(
                attrs, R.styleable.PSLeadEditionView
            )
            if (a != null) {
                mLayoutId = a.getResourceId(
                    R.styleable.PSLeadEditionView_leadEditionLayout,
                    mLayoutId
                )
                // recycle returns the TypedArray to the system and must follow the last read from
                // it.
                a.recycle()
            }
        } catch (t: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(t)
            NewsstandManager.reportError(contentException)
        }
    }
}
