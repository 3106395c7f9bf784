/*
 * Shows a popover about one published edition, filling its name, date and thumbnail, and passes
 * the user's button choice to an IEditionUpdatedListener. setupArguments reads the edition id,
 * setupViews finds the views and applies the headline font and brand tint, and setupComponents
 * fills them in. setupComponents reads fields set by the two earlier steps, so any view that was
 * not found is skipped by the null-safe calls. isUpdate changes the texts and which listener
 * method the download button calls, and it should be set before setupComponents runs because the
 * labels are chosen then. Every step catches Throwable and reports it through
 * ReaderManager.reportError instead of letting it propagate.
 */
package com.sollario.timessdk.ui.fragment.reader.popover

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.sollario.configlib.util.TemplateConsts
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ContentException.Reason
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.utilities.ColourUtils

open class FragmentEditionUpdated : BaseFragment() {

    protected open var mThumbnail: AppCompatImageView? = null
    protected open var mTitle: AppCompatTextView? = null
    protected open var mEditionTitle: AppCompatTextView? = null
    protected open var mEditionDate: AppCompatTextView? = null
    protected open var mDownloadButton: AppCompatButton? = null
    protected open var mContinueButton: AppCompatButton? = null
    /**
     * Comes from "arg_edition_id" and stays null when the key is missing or its value is not a
     * String.
     */
    protected open var mEditionGuid: String? = null

    /**
     * Read once in setupComponents to choose the labels, and again inside each click handler at
     * click time.
     */
    open var isUpdate = false
    open var mListener: IEditionUpdatedListener? = null

    override fun getLayout(): Int {
        return  R.layout.fragment_reader_editionupdated
    }

    override fun setupArguments(arguments: Bundle?) {
        super.setupArguments(arguments)
        if (arguments == null) {
            return
        }
        try {
            if (arguments.containsKey("arg_edition_id")) {
                // The as? cast gives null for a non-String value instead of throwing.
                mEditionGuid = arguments.get("arg_edition_id") as? String
            }
        }
        catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, javaClass.simpleName, ex))
        }
    }

    override fun setupViews(rootView: View?) {
        super.setupViews(rootView)

        if (rootView == null) {
            return
        }

        try {
            // Any missing link in this chain gives null, and the edition title then keeps the
            // typeface from the layout.
            val font = SdkManagerInstance.getInstance()?.configModel?.styling?.reader?.editionBrowser?.fontMap?.get(TemplateConsts.TemplateFonts.FONT_HEADLINE)
            val headlineFont: Typeface? = SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.getFont(font?.name)

            val brandColor = ColourUtils.convertRgbToColour(SdkManagerInstance.getInstance()?.configModel?.app?.theme?.brandColor)

            mTitle = rootView.findViewById<AppCompatTextView>(R.id.editionUpdated_title)
            mEditionTitle = rootView.findViewById<AppCompatTextView>(R.id.editionUpdated_editionTitle)
            headlineFont?.let { mEditionTitle?.setTypeface(it, Typeface.BOLD) }

            mEditionDate = rootView.findViewById<AppCompatTextView>(R.id.editionUpdated_editionDate)

            mDownloadButton = rootView.findViewById<AppCompatButton>(R.id.editionUpdated_downloadButton)
            // A converted value of 0 skips tinting, so the download button keeps its layout
            // background.
            if (brandColor != 0) {
                // SRC_ATOP colours only the drawable's opaque pixels, so the button's shape is
                // kept.
                mDownloadButton?.background?.setColorFilter(PorterDuffColorFilter(brandColor, PorterDuff.Mode.SRC_ATOP))
            }

            mContinueButton = rootView.findViewById<AppCompatButton>(R.id.editionUpdated_continueButton)

            mThumbnail = rootView.findViewById<AppCompatImageView>(R.id.editionUpdated_thumbnail)
        }
        catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, javaClass.simpleName, ex))
        }
    }

    override fun setupComponents() {
        super.setupComponents()

        try {
            //Get the current Edition
            if (SdkManagerInstance.getInstance()?.isUsingPublishedEditions() == true) {
                // A null guid is passed as an empty string, and if no edition comes back the whole
                // block below is skipped.
                val currEdition = SdkManagerInstance.getInstance()
                        ?.publishedEditionsManager?.findPublishedEdition(mEditionGuid ?: "")

                currEdition?.let {
                    // If the reader styling is null, the edition title text is left unchanged.
                    SdkManagerInstance.getInstance()?.configModel?.styling?.reader?.let { reader ->
                        if (reader.useEditionNameLoadingScreen) {
                            mEditionTitle?.text = it.name
                        }
                        else {
                            mEditionTitle?.text = getString(R.string.loading_screen_default_edition_name)
                        }
                    }
                    // Formats the edition's timestamp through the SDK manager, and clears the date
                    // text to null if the manager is missing.
                    mEditionDate?.text = SdkManagerInstance.getInstance()?.formatTimeStampToDate(it.date)

                    // There is no else branch, so a non-update popover keeps the texts from the
                    // layout.
                    if (isUpdate) {
                        mTitle?.text = getString(R.string.editionUpdated_title_update)
                        mDownloadButton?.text = getString(R.string.editionUpdated_downloadButton_update)
                        mContinueButton?.text = getString(R.string.editionUpdated_continueButton_update)
                    }

                    mDownloadButton?.setOnClickListener {
                        try {
                            // The close request goes to the listener before the action call, and
                            // because closeFragment catches its own errors, the action call still
                            // runs.
                            closeFragment()
                            if (isUpdate) {
                                mListener?.forceUpdateContent(mEditionGuid)
                            } else {
                                mListener?.downloadNewEdition()
                            }
                        }
                        catch (ex: Throwable) {
                            ReaderManager.reportError(ContentException(Reason.EXCEPTION, javaClass.simpleName, ex))
                        }
                    }

                    mContinueButton?.setOnClickListener {
                        try {
                            closeFragment()
                            if (isUpdate) {
                                // isUpdate is always true inside this branch, so true is passed;
                                // in the non-update case this button only closes the dialog.
                                mListener?.openCurrentPageAsStandalone(isUpdate)
                            }
                        }
                        catch (ex: Throwable) {
                            ReaderManager.reportError(ContentException(Reason.EXCEPTION, javaClass.simpleName, ex))
                        }
                    }

                    // With an empty or null image URL the thumbnail keeps whatever the layout
                    // shows.
                    if (!TextUtils.isEmpty(it.image)) {
                        mThumbnail?.let { mImage ->
                            mImage.setTag(com.sollario.reader_sdk.R.id.tag_imageUrl, it.image)
                            ReaderManagerInstance.getInstance()?.imageManager?.loadImage(mImage, it.image)
                        }
                    }
                }
            }
        }
        catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, javaClass.simpleName, ex))
        }
    }

    /**
     * Does not remove the fragment itself; it only asks the listener, so with no listener set,
     * nothing closes.
     */
    protected open fun closeFragment() {
        try {
            mListener?.closeDialog()
        }
        catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, javaClass.simpleName, ex))
        }
    }
}
