/*
 * Maps settings-menu items to row layouts and view holders for a RecyclerView. getItemViewType
 * turns each ToolbarItem into a number from its itemType string, then its isButton flag, then
 * whether its current state has a URL. getLayout and getViewHolder each translate that same
 * number, so the three tables must change together. onBindViewHolder fills the holder and applies
 * the primary background colour. Text-size slider holders are collected as they are created and
 * released in onAdapterDestroyed.
 */
package com.sollario.timessdk.ui.adapter

import android.text.TextUtils
import android.view.View

import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.adapter.BaseRecyclerViewAdapter
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.viewholder.SettingsMenuButtonViewHolder
import com.sollario.timessdk.ui.viewholder.SettingsMenuDebugViewHolder
import com.sollario.timessdk.ui.viewholder.SettingsMenuDividerViewHolder
import com.sollario.timessdk.ui.viewholder.SettingsMenuEditTextViewHolder
import com.sollario.timessdk.ui.viewholder.SettingsMenuTextSizeSliderViewHolder
import com.sollario.timessdk.ui.viewholder.SettingsMenuTextViewHolder
import com.sollario.timessdk.ui.viewholder.SettingsMenuToggleViewHolder
import com.sollario.timessdk.ui.viewholder.SettingsMenuViewHolder

/**
 * Every holder is returned as SettingsMenuButtonViewHolder, so each holder class built in
 * getViewHolder is a subtype of it.
 */
open class SettingsAdapter : BaseRecyclerViewAdapter<IConfigItem, SettingsMenuButtonViewHolder>() {

    /**
     * Read only in onBindViewHolder, so a change reaches rows the next time they are bound; even
     * when true, the last row gets no divider.
     */
    open var showDividers = false
    /**
     * Holds only the type 8 slider holders, one entry per holder created, until onAdapterDestroyed
     * releases and clears them.
     */
    protected open val mListeningViewHolders: ArrayList<SettingsMenuButtonViewHolder> = ArrayList<SettingsMenuButtonViewHolder>()

    override fun getLayout(viewType: Int): Int {
        // Type 0 and any number not listed keep this default layout.
        var layout = R.layout.viewholder_settings_menu_item
        when (viewType) {
            1 -> layout = R.layout.viewholder_settings_menu_button_item
            2 -> layout = R.layout.viewholder_settings_menu_toggle_item
            3 -> layout = R.layout.viewholder_settings_menu_debug_item
            4 -> layout = R.layout.viewholder_settings_menu_view_text
            5 -> layout = R.layout.viewholder_settings_menu_view_edittext
            // Type 6 gets its own layout but has no case in getViewHolder, so its holder is the
            // plain SettingsMenuViewHolder.
            6 -> layout = R.layout.viewholder_settings_menu_noimage_item
            7 -> layout = R.layout.viewholder_settings_menu_divider
            8 -> layout = R.layout.viewholder_settings_menu_textsizeslider
        }
        return layout
    }

    /**
     * Returns null when view is null or a holder constructor throws; the throwable is only
     * printed.
     */
    override fun getViewHolder(view: View?, viewType: Int): SettingsMenuButtonViewHolder? {
        if (view != null) {
            try {
                when (viewType) {
                    1 -> return SettingsMenuButtonViewHolder(view, mItemClickListener)
                    2 -> return SettingsMenuToggleViewHolder(view, mItemClickListener)
                    3 -> return SettingsMenuDebugViewHolder(view, mItemClickListener)
                    4 -> return SettingsMenuTextViewHolder(view, mItemClickListener)
                    5 -> return SettingsMenuEditTextViewHolder(view, mItemClickListener)
                    7 -> return SettingsMenuDividerViewHolder(view, mItemClickListener)
                    8 -> {
                        // Kept so the slider can be released when the adapter is destroyed
                        val textSizeSliderViewHolder = SettingsMenuTextSizeSliderViewHolder(view, mItemClickListener)
                        mListeningViewHolders.add(textSizeSliderViewHolder)
                        // Shrinks the backing array to the current count after each add.
                        mListeningViewHolders.trimToSize()
                        return textSizeSliderViewHolder
                    }
                    else -> return SettingsMenuViewHolder(view, mItemClickListener)
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
        return null
    }

    /**
     * The itemType strings are checked before isButton, so a "toggleItem" with isButton true still
     * gets 2. A null isButton counts as false. Example: itemType "other", isButton false and a
     * null current state give a null url, which is empty, so 6; the same item with a non-empty url
     * falls through to 0. Anything that is not a ToolbarItem, a null items list or a failed lookup
     * also gives 0.
     */
    override fun getItemViewType(position: Int): Int {
        try {
            val item = if (items != null) items[position] else null
            if (item is ToolbarItem) {
                if (item.itemType == "editView")
                    return 5
                else if (item.itemType == "textView")
                    return 4
                else if (item.itemType == "debugDetails")
                    return 3
                else if (item.itemType == "toggleItem")
                    return 2
                else if (item.itemType == "divider")
                    return 7
                else if (item.itemType == "textsizeslider")
                    return 8
                else if (item.isButton == true)
                    return 1
                else if (TextUtils.isEmpty(item.currentItemState?.url))
                    return 6
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        return 0
    }

    override fun onBindViewHolder(holder: SettingsMenuButtonViewHolder, position: Int) {
        try {
            val item = if (items != null) items[position] else null
            if (item != null) {
                // With 5 items and showDividers true, positions 0 to 3 get dividers and position 4
                // does not.
                holder.showDividers = showDividers && position != itemCount - 1
                holder.bindDataToViewHolder(item, position)
                holder.refreshViews()
                // Runs after bind and refresh on every bind, so the background is styled each time
                // a recycled row is reused.
                SdkManagerInstance.instance?.readerManager?.stylingManager?.applyBackgroundColor(
                    holder.itemView,
                    "reader_primary"
                )
            }
        } catch (t: Throwable) {
            // Failures are reported, not rethrown; any steps that already ran on the holder stay
            // in effect.
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName, t
                )
            )
        }
    }

    /**
     * The base teardown runs first. Clearing the list afterwards means a second call calls
     * onDestroy on nothing.
     */
    override fun onAdapterDestroyed() {
        super.onAdapterDestroyed()
        try {
            if (mListeningViewHolders.size > 0) {
                for (viewHolder in mListeningViewHolders) {
                    viewHolder.onDestroy()
                }
                mListeningViewHolders.clear()
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }
}
