/*
 * Sets item spacing in the settings menu, changing the base ItemOffsetDecoration only when the
 * RecyclerView uses a SettingsAdapter. Disabled ToolbarItems get no space above or below, and
 * dividers get no space below. The space above an item depends on the row before it, where a
 * divider or a login button changes the gap. Every other case falls back to the base spacing, as
 * does any exception raised while reading items.
 */
package com.sollario.timessdk.ui.widget

import androidx.recyclerview.widget.RecyclerView
import com.sollario.configlib.model.ToolbarItem
import com.sollario.psreadersdk.widget.ItemOffsetDecoration
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.ui.adapter.SettingsAdapter

open class SettingsMenuItemDecoration : ItemOffsetDecoration
{
    // Set only by the first constructor. With the second constructor it stays 0, so the tall gap
    // after a login button becomes 0.
    protected var mExtraTall: Int = 0

    constructor(hSpacing: Int, vSpacing: Int, includeEdge: Boolean, extraTall: Int) : super(hSpacing, vSpacing, includeEdge)
    {
        mExtraTall = extraTall
    }

    constructor(hSpacing: Int, vSpacing: Int, includeEdge: Boolean, multiSpanItems: Boolean) : super(hSpacing, vSpacing, includeEdge, multiSpanItems)

    override fun getBottomSpacingForItem(position: Int, parent: RecyclerView?): Int
    {
        try
        {
            val adapter = parent?.adapter
            if (adapter is SettingsAdapter)
            {
                // A null items list throws here, and a position past the end throws on the next
                // line. Both are reported, and the method then returns the base spacing.
                if(adapter.items!!.isNotEmpty())
                {
                    val item = adapter.items!![position]
                    if(item is ToolbarItem)
                    {
                        // Only an explicit enabled == false counts as disabled. A null state keeps
                        // the normal spacing.
                        if(item.currentItemState?.enabled == false)
                        {
                            return 0
                        }
                        if(item.itemType == "divider")
                        {
                            return 0
                        }
                    }
                }
            }
        }
        catch(t: Throwable)
        {
            ReaderManager.reportError(ContentException(
                ContentException.Reason.EXCEPTION,
                javaClass.simpleName, t))
        }
        return super.getBottomSpacingForItem(position, parent)
    }

    override fun getTopSpacingForItem(position: Int, parent: RecyclerView?): Int
    {
        try
        {
            val adapter = parent?.adapter
            if (adapter is SettingsAdapter)
            {
                if(adapter.items!!.isNotEmpty())
                {
                    var item = adapter.items!![position]
                    if(item is ToolbarItem)
                    {
                        if(item.currentItemState?.enabled == false)
                        {
                            return 0
                        }
                        // The restore purchases button always gets the plain vertical gap above
                        // it, whatever row comes before it.
                        if(item.isButton == true && item.action == "restorePurchases")
                        {
                            return mVerticalSpacing
                        }
                    }

                    // From here on, the gap depends on the previous row. Position 0 has no
                    // previous row and uses the base value.
                    if(position > 0)
                    {
                        item = adapter.items!![position -1]
                        if(item is ToolbarItem)
                        {
                            if(item.itemType == "divider")
                            {
                                return mVerticalSpacing
                            }
                            // For example, with mExtraTall at 10, the row after a login button in
                            // its default state gets 30, and in any other state it gets
                            // mVerticalSpacing.
                            if(item.isButton == true && item.action == "login")
                            {
                                // Extra room below the login button while it is in its default state
                                return if (item.currentState == PSConfigItemState.ITEM_STATE.DEFAULT) mExtraTall*3 else mVerticalSpacing
                            }
                        }
                    }
                }
            }
        }
        catch(t: Throwable)
        {
            ReaderManager.reportError(ContentException(
                ContentException.Reason.EXCEPTION,
                javaClass.simpleName, t))
        }
        return super.getTopSpacingForItem(position, parent)
    }
}
