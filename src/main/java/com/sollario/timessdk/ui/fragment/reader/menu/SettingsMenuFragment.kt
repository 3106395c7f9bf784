/*
 * Shows a reader settings menu: a RecyclerView of ToolbarItem rows whose taps become reader
 * actions, plus a version label, and it redraws or swaps its rows in response to actions from the
 * reader's action manager. setupViews finds the list and label, applies styling and an optional
 * divider, passes the list to the pager listener and registers an action listener. setupComponents
 * then installs the layout manager, spacing decoration and adapter. The listener is enabled in
 * onResume, disabled in onPause and removed in onDestroy. Opening a sub-menu pushes the shown list
 * onto mPreviousItems, so showPreviousItems can step back.
 */
package com.sollario.timessdk.ui.fragment.reader.menu

import android.content.res.Configuration
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.adapter.SettingsAdapter
import com.sollario.timessdk.ui.adapter.SettingsPagerAdapter
import com.sollario.timessdk.ui.widget.SettingsMenuItemDecoration
import com.sollario.utilities.MiscUtils

/**
 * Open so subclasses can override the protected setup hooks and the click and action handlers;
 * most methods catch any Throwable and report it as a ContentException instead of letting it crash
 * the host.
 */
open class SettingsMenuFragment : BaseFragment() {
    protected var mAdapter: SettingsAdapter? = null
    protected var mRecyclerView: RecyclerView? = null
    protected var mLayoutManager: RecyclerView.LayoutManager? = null
    protected var mClickCount = 0
    /**
     * Read only once, by setupAdapter, so it must be set before setupComponents runs for the rows
     * to appear.
     */
    var mItems: List<ToolbarItem>? = null
    /**
     * Called from setupViews with mTitle and the found RecyclerView, which may be null.
     */
    var mMenuRecyclerListener: SettingsPagerAdapter.MenuRecyclerListener? = null
    var mTitle: String? = null
    protected var mVersionText: AppCompatTextView? = null
    /**
     * Stays null until setupViews creates it, so lifecycle calls before then pass null to the
     * action manager.
     */
    protected var mActionListener: IActionListener? = null
    /** The lists the shown sub-items were opened from, the latest last. */
    protected val mPreviousItems = ArrayList<List<IConfigItem>>()
    override fun getLayout(): Int {
        return R.layout.fragment_settings_menu
    }

    override fun onResume() {
        super.onResume()
        try {
            val readerManager = ReaderManagerInstance.getInstance()
            val actionManager = readerManager?.actionManager
            // Pairs with disableObserver in onPause: the observer registered in setupViews only
            // handles actions while the fragment is resumed.
            actionManager?.enableObserver(mActionListener)
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t)
            )
        }
    }

    override fun onPause() {
        try {
            val readerManager = ReaderManagerInstance.getInstance()
            val actionManager = readerManager?.actionManager
            actionManager?.disableObserver(mActionListener)
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t)
            )
        }
        super.onPause()
    }

    override fun onDestroy() {
        try {
            if (mAdapter != null) {
                // The adapter is told it is destroyed before the listener is removed, and both
                // happen before the base class tears down.
                mAdapter!!.onAdapterDestroyed()
            }
            val readerManager = ReaderManagerInstance.getInstance()
            val actionManager = readerManager?.actionManager
            actionManager?.removeObserver(mActionListener)
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t)
            )
        }
        super.onDestroy()
    }

    private fun removeItemDecorations(recyclerView: RecyclerView) {
        // Always removes index 0 because each removal shrinks the count; with three decorations
        // the loop runs three times and ends at zero.
        while (recyclerView.itemDecorationCount > 0) {
            recyclerView.removeItemDecorationAt(0)
        }
    }

    /**
     * Re-applies the background and text colours after a configuration change. When the divider
     * flag is set it also rebuilds the decorations.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        try {
            SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.applyBackgroundColor(
                mRootView, "reader_primary"
            )
            SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.applyBackgroundColor(
                mRecyclerView, "reader_primary"
            )
            SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.applyTextColor(
                mVersionText, "reader_text_primary"
            )
            SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.applyBackgroundColor(
                mVersionText, "reader_primary"
            )
            if (mRecyclerView != null && mRecyclerView!!.context != null && mRecyclerView!!.context.resources != null && mRecyclerView!!.context.resources.getBoolean(
                    R.bool.flag_settings_showDividers
                )
            ) {
                if (mRecyclerView != null) {
                    // This clears every decoration, including the spacing one from
                    // setupItemDecoration, and only the divider is added back below.
                    removeItemDecorations(mRecyclerView!!)
                }
                // Right after the clear the count is zero, so the divider is added exactly once.
                if (mRecyclerView == null || mRecyclerView!!.itemDecorationCount == 0) {
                    mRecyclerView?.addItemDecoration(
                        DividerItemDecoration(
                            mRecyclerView?.context,
                            LinearLayoutManager.VERTICAL
                        )
                    )
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t)
            )
        }
    }

    override fun setupComponents() {
        super.setupComponents()
        try {
            val baseObject = ReaderManagerInstance.getInstance()
            val stylingManager = baseObject.stylingManager
            stylingManager?.applyBackgroundColor(mRootView, "reader_secondary")
            // Layout manager, decorations and adapter are installed only if setupViews found the
            // list view.
            if (mRecyclerView != null) {
                setupLayoutManager()
                setupItemDecoration()
                setupAdapter()
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t)
            )
        }
    }

    protected open fun setupLayoutManager() {
        try {
            mLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            if (mRecyclerView != null) {
                mRecyclerView!!.setLayoutManager(mLayoutManager)
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t)
            )
        }
    }

    protected open fun setupItemDecoration() {
        try {
            // Spacing is added only when no decoration exists yet. If setupViews already added a
            // divider because the flag is set, this spacing is skipped.
            if (mRecyclerView != null && mRecyclerView!!.itemDecorationCount == 0) {
                // Top and bottom spacing both come from the same padding_large dimension.
                val top = resources.getDimensionPixelSize(com.pdftron.pdf.tools.R.dimen.padding_large)
                val bottom = resources.getDimensionPixelSize(com.pdftron.pdf.tools.R.dimen.padding_large)
                mRecyclerView!!.addItemDecoration(
                    SettingsMenuItemDecoration(
                        0, top, false, bottom
                    )
                )
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t)
            )
        }
    }

    protected open fun setupAdapter() {
        try {
            // A new adapter starts at the top-level list, so sub-menu history from the previous
            // adapter is dropped; otherwise showPreviousItems could restore lists the new adapter
            // never showed.
            mPreviousItems.clear()
            mAdapter = SettingsAdapter()
            if (mAdapter != null) {
                mAdapter!!.setItemClickListener { view -> handleClickedItem(view) }
            }
            if (mAdapter != null) {
                // The unchecked cast relies on ToolbarItem being an IConfigItem. A null mItems
                // passes straight through to the adapter.
                mAdapter!!.setItems(mItems as List<IConfigItem>?)
            }
            if (mRecyclerView != null) {
                mRecyclerView!!.setAdapter(mAdapter)
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t)
            )
        }
    }

    protected open fun handleClickedItem(view: View?) {
        try {
            // The row position comes from a view tag. Views without an Int tag are ignored.
            if (view != null && view.getTag(com.sollario.reader_sdk.R.id.tag_metaPosition) is Int) {
                val pos = view.getTag(com.sollario.reader_sdk.R.id.tag_metaPosition) as Int
                var meta: IConfigItem? = null
                if (mAdapter != null && mAdapter!!.items != null) {
                    // The index is taken from the adapter's current list, which may be a sub-menu
                    // after OPEN_CUSTOM_MENU. An out-of-range position throws and is reported by
                    // the catch below.
                    meta = mAdapter!!.items[pos]
                }
                if (meta is ToolbarItem) {
                    if (meta.currentItemState != null && meta.currentItemState?.action != null) {
                        // The tapped item is attached as MEDIA_OBJECT. OPEN_CUSTOM_MENU in
                        // handledAction reads it back from there and matches it against the rows
                        // shown.
                        val action = Action(meta.currentItemState!!.action!!)
                        action.setOrigin(this.javaClass.simpleName)
                        action.addParam(Action.ActionParam.MEDIA_OBJECT, meta)
                        ReaderManagerInstance.getInstance().actionManager.notify(action)
                    }
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t)
            )
        }
    }

    /**
     * Dispatches actions from the listener registered in setupViews. It always returns false.
     */
    protected open fun handledAction(action: Action?): Boolean {
        try {
            if (action != null) {
                when (action.name) {
                    Action.ActionName.TOOLBAR_CHANGED -> {
                        var items: List<ToolbarItem>? = null
                        if (mAdapter != null && mAdapter!!.items != null) {
                            // Copies the adapter's current list into mItems, keeping the old
                            // mItems when the adapter has none. While a sub-menu is shown, mItems
                            // therefore becomes that sub-list. The rows are not redrawn here.
                            items = mAdapter!!.items as List<ToolbarItem>
                        }
                        if (items == null) {
                            items = mItems
                        }
                        mItems = items
                    }
                    // Rows are redrawn only when the CUSTOM_VIEW parameter is the exact string
                    // "Settings". Other custom views are ignored.
                    Action.ActionName.OPEN_CUSTOM_VIEW -> if (action.params != null && action.params!!.containsKey(
                            Action.ActionParam.CUSTOM_VIEW
                        ) && action.params!![Action.ActionParam.CUSTOM_VIEW] is String && action.params!![Action.ActionParam.CUSTOM_VIEW] == "Settings"
                    ) {
                        if (mRecyclerView != null) {
                            // The redraw is posted to the view's message queue rather than run in
                            // the listener call.
                            mRecyclerView!!.post {
                                try {
                                    if (mAdapter != null) {
                                        mAdapter!!.notifyDataSetChanged()
                                    }
                                } catch (t: Throwable) {
                                    ReaderManager.reportError(
                                        ContentException(
                                            ContentException.Reason.EXCEPTION,
                                            this@SettingsMenuFragment.javaClass.simpleName,
                                            t
                                        )
                                    )
                                }
                            }
                        }
                    }
                    // A row of this list that opens a custom menu shows its sub-items in the list's place.
                    Action.ActionName.OPEN_CUSTOM_MENU -> {
                        val item = action.params?.get(Action.ActionParam.MEDIA_OBJECT)
                        // The identity check means only the same object shown in this list opens
                        // here; an equal item from another list does not. A row inside a sub-menu
                        // that has its own items pushes again, giving a deeper stack.
                        if (item is ToolbarItem && item.items != null && mAdapter?.items?.any { it === item } == true) {
                            mPreviousItems.add(mAdapter!!.items)
                            // Null sub-items are dropped before display.
                            mAdapter!!.setItems(item.items.filterNotNull())
                            mAdapter!!.notifyDataSetChanged()
                        }
                    }
                    // These five actions only trigger a posted redraw of the current rows.
                    Action.ActionName.TOGGLE_MENU, Action.ActionName.LOGIN_SUCCESS, Action.ActionName.ORIENTATION_CHANGED, Action.ActionName.LOGIN_LOGOUT, Action.ActionName.UPDATE_SETTING -> if (mRecyclerView != null) {
                        mRecyclerView!!.post {
                            try {
                                if (mAdapter != null) {
                                    mAdapter!!.notifyDataSetChanged()
                                }
                            } catch (t: Throwable) {
                                ReaderManager.reportError(
                                    ContentException(
                                        ContentException.Reason.EXCEPTION,
                                        this@SettingsMenuFragment.javaClass.simpleName,
                                        t
                                    )
                                )
                            }
                        }
                    }
                    else -> {}
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t)
            )
        }
        return false
    }

    /**
     * Shows the list the shown sub-items were opened from; false when the page's own list shows.
     */
    open fun showPreviousItems(): Boolean {
        // Entries come back last-in, first-out. For top list A with sub-menus B then C opened, the
        // stack is [A, B]: the first call shows B, the second shows A, and the third returns
        // false.
        if (mPreviousItems.isEmpty() || mAdapter == null) return false
        mAdapter!!.setItems(mPreviousItems.removeAt(mPreviousItems.size - 1))
        mAdapter!!.notifyDataSetChanged()
        return true
    }

    override fun setupViews(root: View?) {
        super.setupViews(root)
        try {
            if (root != null) {
                SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.applyBackgroundColor(
                    root,
                    "reader_primary"
                )
                // setupComponents depends on this lookup; if it fails, no adapter or layout
                // manager is installed.
                mRecyclerView = root.findViewById(R.id.settings_menu_recycler)
                if (root.context != null && root.context.resources != null && root.context.resources.getBoolean(
                        R.bool.flag_settings_showDividers
                    )
                ) {
                    // A divider is added only if the list exists and has no decorations yet.
                    if (mRecyclerView == null || mRecyclerView!!.itemDecorationCount == 0) {
                        mRecyclerView?.addItemDecoration(
                            DividerItemDecoration(
                                root.context,
                                LinearLayoutManager.VERTICAL
                            )
                        )
                    }
                }
                if (mMenuRecyclerListener != null) {
                    mMenuRecyclerListener!!.recyclerCreated(
                        mTitle,
                        mRecyclerView
                    )
                }
                mVersionText = root.findViewById(R.id.settings_menu_versionText)
                if (mVersionText != null) {
                    mVersionText!!.text = "Version " + MiscUtils.getAppVersion(root.context)
                }
                SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.applyTextColor(
                    mVersionText, "reader_text_primary"
                )
                SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.applyBackgroundColor(
                    mVersionText, "reader_primary"
                )
                if (mVersionText != null) {
                    // Taps on the version label are forwarded to the SDK manager with the tapped
                    // view.
                    mVersionText!!.setOnClickListener { view ->
                        SdkManagerInstance.getInstance()?.handleVersionClicked(view)
                    }
                }
                val readerManager = ReaderManagerInstance.getInstance()
                // The previous listener is removed before it is replaced, so a repeated setupViews
                // does not leave two observers that would both handle each action.
                if (mActionListener != null && readerManager != null && readerManager.actionManager != null) {
                    readerManager.actionManager.removeObserver(mActionListener)
                }
                mActionListener =
                    IActionListener { action: Action? -> this@SettingsMenuFragment.handledAction(action) }
                if (readerManager != null && readerManager.actionManager != null) {
                    readerManager.actionManager.addObserver(mActionListener)
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t)
            )
        }
    }
}
