/*
 * Shows a settings list in which each SettingItem is drawn as a plain row, a toggle row or a
 * custom-text row. getItemViewType picks the kind from the item's flags, getLayout maps it to a
 * layout, and getViewHolder attaches one switch listener per holder. onBindViewHolder fills in the
 * icon, title, description, arrow, switch state and custom text. It also stores the position as a
 * tag on the row and on the switch, and the switch listener reads that tag to find the item whose
 * toggleSwitchAction it calls. Failures are reported through NewsstandManager and not thrown.
 */
package com.sollario.readerui.component.adapter

import android.view.View
import com.sollario.reader_sdk.adapter.BaseRecyclerViewAdapter
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.SettingItem
import com.sollario.readerui.component.viewholder.SettingViewHolder

open class SettingsAdapter(clickListener : View.OnClickListener) :
        BaseRecyclerViewAdapter<SettingItem, SettingViewHolder>(clickListener) {

    override fun getViewHolder(view: View, viewType: Int): SettingViewHolder {
        val holder = SettingViewHolder(view, mItemClickListener)
        // The listener is set once per holder and finds its item from the switch's position tag at
        // call time, so a recycled holder calls the action of the item it is currently bound to.
        // If the tag is missing or is not an Int, nothing is invoked.
        holder.mToggleSwitch?.setOnCheckedChangeListener { buttonView, isChecked ->
            var item : SettingItem? = null
            try {
                val pos = buttonView?.getTag(R.id.tag_metaPosition)
                if(pos is Int) {
                    item = items?.get(pos)
                    item?.toggleSwitchAction?.invoke(isChecked)
                }
            } catch (error : Throwable) {
                NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { this.internalException = error })
            }
        }
        return holder
    }

    override fun getItemViewType(position: Int): Int {
        val item = items?.get(position)
        // Toggle wins over custom text, so an item with both flags gets 1. A null item gets 0, the
        // plain layout.
        return when {
            item?.isToggleSwitch == true -> 1
            item?.isCustomText == true -> 2
            else -> 0
        }
    }

    override fun getLayout(viewType : Int) : Int
    {
        return when(viewType) {
            1 -> R.layout.ps_item_setting_toggle
            2 -> R.layout.ps_item_setting_customtext
            else -> R.layout.ps_item_setting
        }
    }

    override fun onBindViewHolder(holder: SettingViewHolder, position: Int) {
        try {
            val item = items?.get(position)
            holder.itemView.setTag(R.id.tag_metaPosition, position)
            if(item != null) {
                // Icon and description use 0 to mean none. A missing icon is removed from the
                // layout with GONE, and a missing description has its text cleared so a recycled
                // row shows no stale text.
                if(item.mIcon != 0) {
                    holder.mIcon?.visibility = View.VISIBLE
                    holder.mIcon?.setImageResource(item.mIcon)
                } else {
                    holder.mIcon?.visibility = View.GONE
                }
                holder.mTitle?.setText(item.mTitle)
                if (item.mDescription != 0) holder.mDescription?.setText(item.mDescription) else holder.mDescription?.text = null

                // Visibility is only written when it must change. A hidden arrow uses INVISIBLE,
                // so it keeps its space.
                if(item.showNextArrow) {
                    if (holder.mNextIcon?.visibility != View.VISIBLE) {
                        holder.mNextIcon?.visibility = View.VISIBLE
                    }
                } else if(holder.mNextIcon?.visibility == View.VISIBLE) {
                    holder.mNextIcon?.visibility = View.INVISIBLE
                }

                if(holder.mToggleSwitch != null) {
                    holder.mToggleSwitch?.setTag(R.id.tag_metaPosition, position)//Set the postion as tag on the switch so easy to get in the onCheckChanged handler
                    // This comes after the tag because changing isChecked calls the switch
                    // listener when the state differs. The listener then reads this tag and
                    // invokes the new item's toggleSwitchAction with item.isToggled.
                    holder.mToggleSwitch?.isChecked = item.isToggled
                }

                if(item.isCustomText) {
                    // Custom text is fetched from the item's getter on every bind. Rows of other
                    // types leave mCustomText untouched.
                    holder.mCustomText?.text = item.customTextGetter?.invoke()
                }
            }
        } catch (error : Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { this.internalException = error })
        }
    }

    companion object {
        /**
         * Source name used in error reports from this adapter.
         */
        val TAG = "SettingsAdapter"
    }

}
