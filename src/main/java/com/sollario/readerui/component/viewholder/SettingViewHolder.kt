package com.sollario.readerui.component.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.sollario.reader_sdk.component.viewholders.BaseRecyclerViewVH
import com.sollario.readerui.R

/**
 * A row of the newsstand settings: icon, title, description and, by kind, a switch, a value text
 * or a next arrow.
 */
open class SettingViewHolder(v: View, mItemClickListener: View.OnClickListener?) : BaseRecyclerViewVH(v, mItemClickListener) {

    open var mTitle: TextView? = v.findViewById(R.id.ps_item_setting_title)
    open var mDescription: TextView? = v.findViewById(R.id.ps_item_setting_description)
    open var mIcon: ImageView? = v.findViewById(R.id.ps_item_setting_icon)
    open var mNextIcon: ImageView? = v.findViewById(R.id.ps_item_setting_nextIcon)
    open var mToggleSwitch: SwitchCompat? = v.findViewById(R.id.ps_item_setting_toggle)
    open var mCustomText: TextView? = v.findViewById(R.id.ps_item_setting_customText)
}
