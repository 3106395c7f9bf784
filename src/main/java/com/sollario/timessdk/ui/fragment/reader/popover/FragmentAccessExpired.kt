/*
 * Shows an access-expired popover whose title and description text come from the fragment
 * arguments, styled with the configured headline and description fonts and the app brand colour.
 * setupArguments stores the two strings, setupViews finds the title, description and OK button
 * views, and setupComponents applies text, fonts, colour and the click handler to whichever of
 * those views were found. The OK button goes to dismissAccessExpired, which hands the click to an
 * attached IClickHandler if there is one. Otherwise it broadcasts a CLOSE_VIEW action through the
 * reader's action manager. Each step catches any Throwable and reports it through
 * ReaderManager.reportError instead of rethrowing.
 */
package com.sollario.timessdk.ui.fragment.reader.popover

import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView

import com.sollario.configlib.util.TemplateConsts
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.utilities.ColourUtils

open class FragmentAccessExpired: FragmentWorking() {

    /**
     * Title and description strings from the arguments, kept until setupComponents copies them
     * into the views.
     */
    protected var mTitleText: String? = null
    protected var mDescriptionText: String? = null

    protected var mDescription: AppCompatTextView? = null
    protected var mOkButton: AppCompatButton? = null

    /**
     * When set, this handler takes over the OK click and the default CLOSE_VIEW action is not
     * sent.
     */
    var listener: IClickHandler? = null

    override fun getLayout(): Int {
        return R.layout.fragment_access_expired
    }

    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)
        // With a null bundle both texts stay null, and the layout's own text is left in place.
        args?.let {
            try {
                // The safe cast turns a missing or non-String value into null rather than
                // throwing.
                mTitleText = it["arg_content"] as? String
                mDescriptionText = it["arg_popup"] as? String
            } catch (e: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
            }
        }
    }

    override fun setupComponents() {
        super.setupComponents()
        try {
            // Every lookup is null-safe, so a missing config section leaves the fonts null and the
            // views keep their default typeface.
            val editionBrowserStyle = SdkManagerInstance.getInstance()?.configModel?.styling?.reader?.editionBrowser
            val headline: Typeface? = SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.getFont(editionBrowserStyle?.fontMap?.get(TemplateConsts.TemplateFonts.FONT_HEADLINE)?.name)
            val description: Typeface? = SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.getFont(editionBrowserStyle?.fontMap?.get(TemplateConsts.TemplateFonts.FONT_DESCRIPTION)?.name)
            val actualColor = SdkManagerInstance.getInstance()?.configModel?.app?.theme?.brandColor
            val colour = ColourUtils.convertRgbToColour(actualColor)

            // mTitle is not declared in this class; setupViews assigns it, and the whole block is
            // skipped while it is still null.
            mTitle?.let {
                mTitleText?.let { text ->
                    if (!TextUtils.isEmpty(text))
                        it.text = text
                }
                headline?.let { font -> it.typeface = font }
            }

            mDescription?.let {
                mDescriptionText?.let { text ->
                    if (!TextUtils.isEmpty(text))
                        it.text = text
                }
                description?.let { font -> it.typeface = font }
            }

            mOkButton?.let {
                it.setBackgroundColor(colour)
                // The click is routed through dismissAccessExpired so that subclasses and
                // listeners share one dismiss path.
                it.setOnClickListener { dismissAccessExpired() }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    override fun setupViews(root: View?) {
        super.setupViews(root)
        root?.let {
            try {
                mTitle = it.findViewById(R.id.accessExpired_title)
                mDescription = it.findViewById(R.id.accessExpired_description)
                mOkButton = it.findViewById(R.id.accessExpired_okButton)
            } catch (e: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
            }
        }
    }

    /**
     * Exactly one of two things happens: the listener's okClicked, or a CLOSE_VIEW action tagged
     * with the custom view name "accessExpired".
     */
    protected fun dismissAccessExpired() {
        try {
            listener?.let {
                it.okClicked()
            } ?: run {
                val action = Action()
                action.name = Action.ActionName.CLOSE_VIEW
                action.addParam(Action.ActionParam.CUSTOM_VIEW, "accessExpired")
                SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(action)
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    /**
     * Lets a host replace the default close behaviour of the OK button.
     */
    interface IClickHandler {
        fun okClicked()
    }
}
