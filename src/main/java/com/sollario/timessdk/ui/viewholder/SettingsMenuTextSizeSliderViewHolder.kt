/*
 * A settings row that hosts a TemplateFontAdjusterView for choosing text size and restyles it from
 * the reader's styling manager. init finds and shows the adjuster, then replaces its container
 * background with a solid colour. refreshViews reapplies the "reader_primary" background to the
 * container and progress container and tints the seek-bar thumb. onDestroy hands teardown to the
 * adjuster view. refreshViews depends on init having found mTemplateFontAdjusterView, because
 * every lookup goes through it.
 */
package com.sollario.timessdk.ui.viewholder

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.res.ResourcesCompat
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.widget.TemplateFontAdjusterView
import com.sollario.utilities.ColourUtils

open class SettingsMenuTextSizeSliderViewHolder(itemView: View, onClickListener: View.OnClickListener?) : SettingsMenuButtonViewHolder(itemView, onClickListener) {

    protected open var mTemplateFontAdjusterView: TemplateFontAdjusterView? = null

    override fun init(itemView: View?) {
        super.init(itemView)
        try {
            mTemplateFontAdjusterView = itemView?.findViewById(R.id.settings_fontAdjustView)

            mTemplateFontAdjusterView?.showView()

            val mFontAdjuster_container: View? = mTemplateFontAdjusterView?.findViewById(R.id.fontadjuster_container)
            // Removing the layout's background first means only the flat colour set below remains.
            mFontAdjuster_container?.background = null

            // Without resources, white is the starting colour.
            var mBackgroundColor = if (itemView?.resources != null) ResourcesCompat.getColor(itemView.resources, R.color.defaults_settings_background_color, null) else Color.WHITE

            val mStylingManager = SdkManagerInstance.instance?.readerManager?.stylingManager
            if (mStylingManager != null){

                // The resource-based colour is passed as the second argument, so that value is
                // used as the default for "reader_primary".
                mBackgroundColor = mStylingManager.getColor("reader_primary",mBackgroundColor)

            }
            mFontAdjuster_container?.setBackgroundColor(mBackgroundColor)
        }catch (ex: Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,this.javaClass.simpleName,ex))
        }
    }

    /**
     * Only the adjuster view is told to destroy; this override does not call the superclass
     * onDestroy.
     */
    override fun onDestroy() {
        mTemplateFontAdjusterView?.onDestroy()
    }

    override fun refreshViews() {
        super.refreshViews()
        try {
            val mFontAdjuster_container: View? = mTemplateFontAdjusterView?.findViewById(R.id.fontadjuster_container)
            val mFontAdjuster_progressContainer: View? = mTemplateFontAdjusterView?.findViewById(R.id.fontadjuster_progressContainer)
            // The seek bar is searched for inside the outer container, not inside the progress
            // container.
            val mFontAdjuster_progressBar: AppCompatSeekBar? = mFontAdjuster_container?.findViewById(R.id.fontadjuster_seekBar)

            val mStylingManager = SdkManagerInstance.instance?.readerManager?.stylingManager
            // Without a styling manager, nothing here is restyled.
            if (mStylingManager != null){

                mStylingManager.applyBackgroundColor(mFontAdjuster_container,"reader_primary")
                mStylingManager.applyBackgroundColor(mFontAdjuster_progressContainer,"reader_primary")

                val mBrandColor = SdkManagerInstance.instance?.configModel?.app?.theme?.brandColor
                // TextUtils.isEmpty is true for both a null and an empty brand colour.
                if (!TextUtils.isEmpty(mBrandColor)) {

                    // The brand colour, converted from its RGB string, is passed as the default
                    // for "reader_text_primary".
                    val mAccentColour = mStylingManager.getColor("reader_text_primary",ColourUtils.convertRgbToColour(mBrandColor))

                    var mProgressDrawable: Drawable? = null
                    // mutate gives this thumb its own drawable state, so the colour filter does
                    // not spread to other seek bars that share the same drawable.
                    mProgressDrawable = mFontAdjuster_progressBar?.thumb?.mutate()

                    mProgressDrawable?.colorFilter = PorterDuffColorFilter(mAccentColour, PorterDuff.Mode.SRC_ATOP)
                }else{
                    var mProgressDrawable: Drawable? = null
                    mProgressDrawable = mFontAdjuster_progressBar?.thumb?.mutate()

                    // Clearing the filter returns the thumb to its own colours when no brand
                    // colour is configured.
                    mProgressDrawable?.colorFilter = null
                }
            }
        }catch (ex: Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,this.javaClass.simpleName,ex))
        }
    }
}
