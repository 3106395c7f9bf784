/*
 * Shows an error popover with a message and an OK button that hands dismissal to an
 * IDismissListener. Each setup step calls the FragmentWorking version first. setupArguments reads
 * the message from "arg_error", setupViews finds the button and description, and setupComponents
 * wires the click, paints the brand colour and sets the text. Failures are printed and then
 * reported through ReaderManager.reportError.
 */
package com.sollario.timessdk.ui.fragment.reader.popover

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ContentException.Reason
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.utilities.ColourUtils

open class FragmentErrorMessage : FragmentWorking() {

    /**
     * With no listener set, tapping OK does nothing, because the fragment never dismisses itself.
     */
    open var mListener: IDismissListener? = null

    protected open var mError: String? = null
    protected open var mOkButton: AppCompatButton? = null
    protected open var mDescription: AppCompatTextView? = null

    override fun getLayout(): Int {
        return R.layout.fragment_error_message
    }

    override fun setupArguments(arguments: Bundle?) {
        super.setupArguments(arguments)

        if (arguments == null) {
            return
        }

        try {
            if (arguments.containsKey("arg_error")) {
                // A missing key or a non-String value leaves mError null, so the description keeps
                // its layout text.
                mError = arguments.get("arg_error") as? String
            }
        }
        catch (ex: Throwable) {
            ex.printStackTrace()
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, javaClass.simpleName, ex))
        }
    }

    override fun setupViews(rootView: View?) {
        super.setupViews(rootView)

        if (rootView == null) {
            return
        }

        try {
            mOkButton = rootView.findViewById<AppCompatButton>(R.id.error_okButton)
            mDescription = rootView.findViewById<AppCompatTextView>(R.id.error_description)
        }
        catch (ex: Throwable) {
            ex.printStackTrace()
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, javaClass.simpleName, ex))
        }
    }

    override fun setupComponents() {
        super.setupComponents()

        try {
            // The whole block is skipped when the button was not found in the layout.
            mOkButton?.let { mOkButton ->
                mOkButton.setOnClickListener {
                    mListener?.dismiss()
                }

                // Unlike the edition popover's tint, this replaces the button background with a
                // flat colour, and it is applied whenever brandColor is non-null, with no check
                // for 0.
                val brandColor = SdkManagerInstance.getInstance()?.configModel?.app?.theme?.brandColor
                brandColor?.let {
                    mOkButton.setBackgroundColor(ColourUtils.convertRgbToColour(it))
                }
            }

            mError?.let { mDescription?.text = it }
        }
        catch (ex: Throwable) {
            ex.printStackTrace()
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, javaClass.simpleName, ex))
        }
    }
}
