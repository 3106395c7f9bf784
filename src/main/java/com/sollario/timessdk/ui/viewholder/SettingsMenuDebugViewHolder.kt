/*
 * Shows a settings row that holds a nested vertical list of sub-items inside its own RecyclerView.
 * init runs after the superclass setup and builds the nested list through the open
 * getLayoutManager and getAdapter hooks. bindDataToViewHolder runs the superclass state and title
 * logic first, then loads the toolbar item's children into the nested adapter. On bind it also
 * installs a click listener that copies the text of "textView" children to the clipboard.
 */
package com.sollario.timessdk.ui.viewholder

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollario.configlib.model.ToolbarItem
import com.sollario.psreadersdk.widget.ItemOffsetDecoration
import com.sollario.reader_sdk.R
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.timessdk.ui.adapter.SettingsAdapter

internal open class SettingsMenuDebugViewHolder (itemView: View, onClickListener: View.OnClickListener?) : SettingsMenuButtonViewHolder(itemView, onClickListener) {
    protected open var mRecyclerView: RecyclerView? = null
    protected open var mAdapter: SettingsAdapter? = null

    override fun init(itemView: View?) {
        super.init(itemView)
        try {
            mRecyclerView = itemView?.findViewById(com.sollario.timessdk.R.id.item_subItem_container)
            // Must follow the findViewById above, because getLayoutManager takes its context from
            // mRecyclerView.
            mRecyclerView?.layoutManager = getLayoutManager()
            mAdapter = getAdapter()
            mAdapter?.showDividers = true
            mRecyclerView?.adapter = mAdapter
            // Clears the row's own click listener so that taps act only through the nested items.
            itemView?.setOnClickListener(null)
        }  catch (ex:Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex))
        }
    }

    override fun bindDataToViewHolder(obj: Any?, position: Int) {
        super.bindDataToViewHolder(obj, position)
        try {
            if (obj is ToolbarItem) {
                // The child list is handed to the adapter as-is under an unchecked cast to
                // IConfigItem.
                mAdapter?.setItems(obj.items as List<IConfigItem>)
                // apply returns the same adapter. Inside the block, items is the list that was
                // just set and setItemClickListener is the adapter's own.
                mRecyclerView?.adapter = mAdapter?.apply {
                    setItemClickListener { view ->
                        if(view != null) {
                            // The tag is the position that the nested row's bind stored under
                            // tag_metaPosition, and it indexes the adapter's items. Views without
                            // an Int tag are ignored.
                            val tag = view.getTag(R.id.tag_metaPosition)
                            if(tag is Int) {
                                val item = items?.get(tag)
                                if(item is ToolbarItem) {
                                    // Only children whose itemType is "textView" react, copying
                                    // their text and subText using the nested list's context.
                                    if(item.itemType == "textView") {
                                        PSUtils.copyToClipboard(this@SettingsMenuDebugViewHolder.mRecyclerView?.context, item.text, item.subText)
                                    }
                                }
                            }
                        }
                    }
                }
                // Rebinds every nested row after the list swap, because no finer-grained change is
                // known.
                mAdapter?.notifyDataSetChanged()
            }
            itemView.setTag(R.id.tag_metaPosition, position)
        }  catch (ex:Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex))
        }
    }

    /**
     * Gives the nested adapter the row's outer click listener until a bind installs the clipboard
     * listener.
     */
    protected open fun getAdapter(): SettingsAdapter? {
        val settingsAdapter = SettingsAdapter()
        settingsAdapter.setItemClickListener(mClickListener)
        return settingsAdapter
    }

    protected open fun getLayoutManager(): RecyclerView.LayoutManager? {
        return LinearLayoutManager(mRecyclerView?.context, LinearLayoutManager.VERTICAL, false)
    }

    /**
     * Adds spacing from the padding_large dimension, and each missing view, context or resources
     * step skips quietly.
     */
    protected open fun setupItemDecoration() {
        try {
            if (mRecyclerView != null) {
                val context = mRecyclerView?.context
                if (context != null) {
                    val resources = context.resources
                    if (resources != null) {
                        val itemOffset = resources.getDimensionPixelSize(com.pdftron.pdf.tools.R.dimen.padding_large)
                        mRecyclerView?.addItemDecoration(ItemOffsetDecoration(0, itemOffset, false))
                    }
                }
            }
        }  catch (ex:Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex))
        }
    }
}
