/*
 * A settings row that adds a description line and a bottom divider to the button row. init looks
 * up both views and colours the description with "reader_text_primary". Each bind then fills the
 * description from the item's subText and shows or hides the divider.
 */
package com.sollario.timessdk.ui.viewholder

import android.view.View
import android.widget.TextView
import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.R
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.SdkManagerInstance

open class SettingsMenuTextViewHolder(itemView: View, onClickListener: View.OnClickListener?) : SettingsMenuButtonViewHolder(itemView, onClickListener) {

    protected open var mDesc: TextView? = null
    protected open var mDivider: View? = null

    override fun bindDataToViewHolder(obj: Any?, position: Int) {
        super.bindDataToViewHolder(obj, position)

        try {

            if (obj is ToolbarItem) {
                // For objects that are not ToolbarItems, the description keeps its earlier text.
                mDesc?.text = obj.subText
            }

            // The showDividers flag from the superclass decides this. GONE also frees the
            // divider's layout space.
            mDivider?.visibility = if (showDividers) View.VISIBLE else View.GONE

            itemView.setTag(R.id.tag_metaPosition, position)

        } catch (ex: Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,this.javaClass.simpleName,ex))
        }

    }

    override fun init(itemView: View?) {
        super.init(itemView)
        try {
            mDesc = itemView?.findViewById(com.sollario.timessdk.R.id.menu_desc_tv)

            // The text colour is applied once here, not again on each bind.
            if (mDesc != null) {
                val mStylingManager = SdkManagerInstance.instance?.readerManager?.stylingManager
                if (mStylingManager != null){
                    mStylingManager.applyTextColor(mDesc,"reader_text_primary")
                }
            }

            mDivider = itemView?.findViewById(com.sollario.timessdk.R.id.menu_divider_bottom)
        }catch (ex: Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,this.javaClass.simpleName,ex))
        }
    }
}
