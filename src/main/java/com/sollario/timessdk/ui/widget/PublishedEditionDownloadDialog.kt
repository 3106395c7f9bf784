package com.sollario.timessdk.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.widget.DownloadEditionDialog
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.utilities.ColourUtils

open class PublishedEditionDownloadDialog @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    DownloadEditionDialog(context, attrs) {

    companion object {
        const val TAG = "PublishedEditionDownloadDialog"
        const val PUBLIUSHED_SHOW_PROMPT_PREF = "showPublishedDownloadPrompt"
    }

    override fun getLayout(): Int {
        return R.layout.widget_published_download_dialog
    }

    /**
     * The string's value is the saved preference key. Changing it would ignore choices stored
     * under the old value.
     */
    override fun getUserPrefShowPrompt(): String {
        return PUBLIUSHED_SHOW_PROMPT_PREF
    }

    override fun getShowAnimation(): Int {
        return R.anim.in_from_bottom
    }

    override fun getHideAnimation(): Int {
        return R.anim.out_to_bottom
    }

    override fun getAnimationTarget(): View {
        return mDialogBox
    }

    /**
     * Never downloads without the user answering the prompt.
     */
    override fun shouldAutoDownload(): Boolean {
        return false
    }

    override fun getTitleTypefaceStyle(): Int {
        return Typeface.BOLD
    }

    override fun shouldShow(editionGuid: String?): Boolean {
        return super.shouldShow(editionGuid)
    }

    override fun clickedYes() {
        // Base handling runs first, then the choice is broadcast with flag true.
        super.clickedYes()
        toggleAction(true)
    }

    override fun clickedNo() {
        // Same as clickedYes, but broadcasts flag false.
        super.clickedNo()
        toggleAction(false)
    }

    override fun initView() {
        super.initView()
        try {
            // Falls back to Int.MAX_VALUE when no usable brand colour is configured
            val brandColor = SdkManagerInstance.getInstance()?.getConfigModel()?.app?.theme?.brandColor
                ?.let { if (it.isNotEmpty()) ColourUtils.convertRgbToColour(it) else null } ?: Int.MAX_VALUE

            if (tvYes != null) {
                tvYes.setBackgroundColor(mStylingManager.getColor("reader_text_primary", brandColor))
                tvYes.setTextColor(mStylingManager.getColor("reader_text_primary_dark", Color.WHITE))
            }

            if (tvNo != null) {
                // mutate() gives tvNo its own drawable, so the tint does not spread to other views
                // sharing that background.
                tvNo.background.mutate().colorFilter = PorterDuffColorFilter(
                    mStylingManager.getColor("reader_text_primary", brandColor),
                    PorterDuff.Mode.SRC_ATOP
                )
                tvNo.setTextColor(mStylingManager.getColor("reader_text_primary", brandColor))
            }
        } catch (t: Throwable) {
            // Styling failures are only printed, leaving the base colours in place.
            t.printStackTrace()
        }
    }

    override fun showView() {
        // Makes this view visible before the base show, so the dialog box is not animated inside a
        // hidden parent.
        setVisibility(View.VISIBLE)
        super.showView()
    }

    /**
     * Broadcasts an OPEN_CUSTOM_VIEW action for "downloadWhileReading" carrying the choice and
     * edition. It is skipped silently when the SDK or reader manager is null.
     */
    protected fun toggleAction(flag: Boolean) {
        try {
            val action = Action(Action.ActionName.OPEN_CUSTOM_VIEW, TAG)
            action.addParam(Action.ActionParam.FLAG, "downloadWhileReading")
            action.addParam(Action.ActionParam.CUSTOM_VIEW, "downloadWhileReading")
            action.addParam(Action.ActionParam.VALUE, flag)
            action.addParam(Action.ActionParam.EDITION_GUID, editionGuid)

            SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(action)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }
}
