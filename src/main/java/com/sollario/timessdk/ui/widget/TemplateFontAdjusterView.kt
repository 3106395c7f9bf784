/*
 * Four-step font size slider for the reader: seek bar positions 0 to 3 stand for textSizeSmall to
 * textSizeXLarge, which map to the scales 0.85, 1, 1.5 and 2. A change of position is broadcast as
 * an UPDATE_SETTING action through the action manager. Incoming settings actions and the SDK's
 * current text size move the slider back to the matching step. The mDisableCall flag links these
 * paths: it is set before each programmatic move so that progressWasChanged sends nothing unless
 * fromUser is true, and it is cleared at the end of every progressWasChanged call.
 */
package com.sollario.timessdk.ui.widget

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.SeekBar

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.fontadjuster.FontAdjusterView
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.utilities.ColourUtils

open class TemplateFontAdjusterView : FontAdjusterView {

    protected open var mFontAdjusterContainer: View? = null
    protected open var mProgressContainer: View? = null


    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getLayout(): Int {
        return R.layout.template_font_adjuster_view
    }

    override fun initView() {
        // Set before the base setup so that a programmatic progress change reaching
        // progressWasChanged with fromUser false sends no settings action.
        mDisableCall = true

        super.initView()

        try {
            mFontAdjusterContainer = rootView.findViewById(R.id.fontadjuster_container)
            mProgressContainer = rootView.findViewById(R.id.fontadjuster_progressContainer)

            SdkManagerInstance.getInstance()?.getReaderManager()?.getStylingManager()?.let {
                val brand = SdkManagerInstance.getInstance()?.getConfigModel()?.app?.theme?.brandColor
                // With a brand colour, the thumb is tinted with the styling colour
                // reader_text_primary, with the converted brand colour passed alongside. mutate()
                // keeps the tint off drawables shared with other views. Without a brand colour,
                // any tint is removed.
                if (!TextUtils.isEmpty(brand)) {
                    val bgColour = it.getColor("reader_text_primary", ColourUtils.convertRgbToColour(brand))
                    mSeekBar?.thumb?.mutate()?.colorFilter = PorterDuffColorFilter(bgColour, PorterDuff.Mode.SRC_ATOP)
                } else {
                    mSeekBar?.thumb?.mutate()?.colorFilter = null
                }
                it.applyBackgroundColor(rootView, "reader_primary")
                it.applyBackgroundColor(mFontAdjusterContainer, "reader_primary")
                it.applyBackgroundColor(mProgressContainer, "reader_primary")
            }

            // Four steps, 0 to 3, one per font size handled in progressWasChanged and setTextSize;
            // this is set even when no styling manager is available.
            mSeekBar?.max = 3
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        if (mContext != null) {
            mContext = null
        }

        try {
            // Unregisters mActionListener so it receives no more actions after destroy.
            ReaderManagerInstance.getInstance().getActionManager().removeObserver(mActionListener)
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    override fun progressWasChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        try {
            // Programmatic moves are dropped while mDisableCall is set; user moves are always
            // sent.
            if (!mDisableCall || fromUser) {

                val action = Action(Action.ActionName.UPDATE_SETTING, javaClass.simpleName)
                action.isForceNotify = true

                SdkManagerInstance.getInstance()?.getReaderManager()?.getActionManager()?.addDefaultParams(action)

                // Reads mSeekBar's progress, not the progress argument; a value outside 0 to 3
                // still sends the action, but with no FONT_SIZE.
                when (mSeekBar?.progress) {
                    0 -> {
                        action.addParam(Action.ActionParam.FONT_SIZE, "textSizeSmall")
                    }
                    1 -> {
                        action.addParam(Action.ActionParam.FONT_SIZE, "textSizeMedium")
                    }
                    2 -> {
                        action.addParam(Action.ActionParam.FONT_SIZE, "textSizeLarge")
                    }
                    3 -> {
                        action.addParam(Action.ActionParam.FONT_SIZE, "textSizeXLarge")
                    }
                }

                action.addParam(Action.ActionParam.FORCE_NOTIFY, true)
                ReaderManagerInstance.getInstance().getActionManager().notify(action)
            }

            // Cleared after every call, whether or not an action was sent, so a set flag
            // suppresses only one programmatic change.
            mDisableCall = false
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    protected open fun setTextSize(currentSize: Float?) {
        try {
            // A null size counts as 1f and selects step 1. Matching is exact float equality, so a
            // scale such as 1.2f selects no step and leaves both the slider and mDisableCall
            // unchanged.
            when (currentSize ?: 1f) {
                0.85f -> {
                    mDisableCall = true
                    mSeekBar?.progress = 0
                }
                1f -> {
                    mDisableCall = true
                    mSeekBar?.progress = 1
                }
                1.5f -> {
                    mDisableCall = true
                    mSeekBar?.progress = 2
                }
                2f -> {
                    mDisableCall = true
                    mSeekBar?.progress = 3
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    override fun updateProgress() {
        try {
            // Syncs the slider with the SDK's current text size; a null size selects step 1.
            setTextSize(SdkManagerInstance.getInstance()?.getCurrentTextSize())
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    override fun updateSetting(action: Action) {
        super.updateSetting(action)
        try {
            // Example: a FONT_SIZE of textSizeXLarge gives 2.0f, and setTextSize then sets
            // mDisableCall and moves the slider to step 3, so that move sends no new action if it
            // reaches progressWasChanged as a non-user change.
            if (action.params != null && action.params.containsKey(Action.ActionParam.FONT_SIZE)) {
                val textSize = when (action.getParam(Action.ActionParam.FONT_SIZE)) {
                    "textSizeSmall" -> {
                        0.85f
                    }
                    "textSizeMedium" -> {
                        1.0f
                    }
                    "textSizeLarge" -> {
                        1.5f
                    }
                    "textSizeXLarge" -> {
                        2.0f
                    }
                    else -> {
                        //Default to 1.0f
                        1.0f
                    }
                }

                setTextSize(textSize)
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }
}
