/*
 * Builds a settings screen as a vertical RecyclerView list of SettingItem rows and routes row taps
 * to dialogs, preference writes or content deletion. setupViews finds the list, setupComponents
 * attaches a layout manager and an adapter filled by getSettingsItems, and handleSettingClick maps
 * the tapped row's id to a prompt, an options screen or the auto-clean dialog. Two deletion paths
 * share mProgressDialog: delete-all chains bookmark removal into per-edition removal with a
 * counting progress bar, while clear-cache either deletes cached editions or opens the system
 * app-details screen. The auto-clean dialog keeps the chosen row in mForceClearOption and maps it
 * through mDayValues to a day count. Most methods catch any Throwable, wrap it in a
 * ContentException tagged with TAG and report it instead of rethrowing.
 */
package com.sollario.readerui.fragment

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.readerui.R
import com.sollario.readerui.activity.PSContainerActivity
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.SettingsAdapter
import com.sollario.readerui.component.model.SettingItem

//region Class
open class SettingsFragment : BaseFragment() {
    //region Members
    protected open var mRecyclerView: RecyclerView? = null
    /**
     * Built by setupAdapter through getAdapter; handleSettingClick reads its items by position,
     * and the resume and auto-clean paths call notifyDataSetChanged on it so rows are drawn again.
     */
    protected open var mAdapter: SettingsAdapter? = null
    /**
     * Holds the manager returned by getLayoutManager so it stays reachable after
     * setupLayoutManager attaches it to the list.
     */
    protected open var mLayoutManager: RecyclerView.LayoutManager? = null

    /**
     * The one dialog used by both deletion paths. createProgressDialog overwrites this reference
     * without dismissing what it held, so a dialog still showing must be dismissed before the
     * swap, as deleteDownloadedEditions does.
     */
    protected open var mProgressDialog: ProgressDialog? = null

    //Clear Cache Options
    protected open var mForceClearOption: Int = -1
    /**
     * Day counts read from R.array.forceClear_intValues. Index i is taken to match radio row i,
     * built from R.array.forceClear_delayOptions, and mForceClearOption indexes into this array,
     * with -1 meaning no row chosen.
     */
    protected open var mDayValues: IntArray? = null
    //endregion

    //region Lifecycle
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The day table is only loaded after this call; until then mDayValues is null and the
        // auto-clean dialog treats every choice as -1 and preselects nothing.
        super.onActivityCreated(savedInstanceState)
        //Setup Auto Clear Options
        mDayValues = resources.getIntArray(R.array.forceClear_intValues)
    }
    //endregion

    //region Protected Methods
    protected open fun handleSettingClick(it: View?) {
        try {
            // The row position comes from a view tag stored under R.id.tag_metaPosition; a missing
            // tag, a value that is not an Int, or -1 leaves the tap ignored.
            val metaPosition: Any? = it?.getTag(R.id.tag_metaPosition)
            if(metaPosition is Int && metaPosition != -1) {
                // A position outside the adapter's item list throws here and falls to the catch at
                // the bottom, which reports it instead of letting it reach the click listener.
                val selectedItem: SettingItem? = mAdapter?.items?.get(metaPosition)
                if (selectedItem != null) {
                    // Only these five ids open something. Toggle rows such as auto-download and
                    // cellular are not matched here; they carry their own toggle lambda set in
                    // getSettingsItems.
                    when (selectedItem.mId) {
                        R.id.ps_settings_cacheOptions -> {
                            showCacheOptions()
                        }
                        R.id.ps_settings_downloadOptions -> {
                            showDownloadOptions()
                        }
                        R.id.ps_settings_deleteAllCache -> {
                            // Delete-all and soft-delete both go through promptUser first, so no
                            // content is touched until the user presses OK.
                            promptDeleteAll()
                        }
                        R.id.ps_settings_downloadCleanup -> {
                            // Opens the radio-button dialog that sets the auto-cleaner's purge
                            // interval in days.
                            showAutoDeleteOptions()
                        }
                        R.id.ps_settings_softDeleteCache -> {
                            promptClearCache()
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            // The failure is wrapped as a ContentException with reason EXCEPTION and this class's
            // TAG, so the report names where it came from; the same pattern repeats in each catch
            // below.
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    override fun setupViews(root: View?) {
        super.setupViews(root)
        try {
            // A null root leaves mRecyclerView null, which makes setupComponents,
            // setupLayoutManager and setupAdapter skip all of their work.
            if(root != null) {
                // Setting your views
                mRecyclerView = root.findViewById(R.id.ps_settings_recyclerView)
            }
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    override fun setupComponents() {
        super.setupComponents()
        try {
            //Setup LayoutManager for recycler view (could customize this further if needed using `getLayoutManager()`)
            if(mRecyclerView != null) {
                // The layout manager is attached before the adapter; both steps only act when
                // mRecyclerView was already found by setupViews.
                setupLayoutManager()

                setupAdapter()
            }
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    override fun doOnPostResume(isInitialized: Boolean) {
        super.doOnPostResume(isInitialized)
        try {
            // Asks the adapter to redraw every row when the screen resumes, so row content is
            // bound again from the current item data.
            mAdapter?.notifyDataSetChanged()
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    protected open fun setupLayoutManager() {
        try {
            if (mRecyclerView != null) {
                // getLayoutManager is the override point; its result is kept in mLayoutManager and
                // then set on the list.
                mLayoutManager = getLayoutManager()
                mRecyclerView?.layoutManager = mLayoutManager
            }
        } catch (e : Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    protected open fun setupAdapter() {
        try {
            if (mRecyclerView != null) {
                // The listener handed to the adapter funnels every row tap into
                // handleSettingClick, and has its own catch so a failing tap is reported rather
                // than escaping the click handler.
                mAdapter = getAdapter(View.OnClickListener {
                    try {
                        handleSettingClick(it)
                    } catch (e : Throwable) {
                        val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        contentException.setInternalException(e)
                        NewsstandManager.reportError(contentException)
                    }
                })
                mAdapter?.setItems(getSettingsItems())
                mRecyclerView?.adapter = mAdapter
            }
        } catch (e : Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    /**
     * A vertical, non-reversed list built on the hosting activity; subclasses may return any other
     * manager.
     */
    protected open fun getLayoutManager() : RecyclerView.LayoutManager {
        return LinearLayoutManager(
            activity,
            LinearLayoutManager.VERTICAL,
            false
        )
    }

    /**
     * Subclasses may return their own SettingsAdapter; the listener passed in is the route by
     * which row taps reach handleSettingClick.
     */
    protected open fun getAdapter(clickListener: View.OnClickListener): SettingsAdapter {
        return SettingsAdapter(clickListener)
    }

    protected open fun getSettingsItems(): List<SettingItem>? {
        // Rows are added in a fixed order: auto-download if
        // NewsstandManager.includeAutoDownloadInSettings, cellular, download cleanup, delete-all
        // if includeDeleteAllInSettings, and soft delete if includeClearCacheInSettings. Because
        // the inner catch swallows failures, an exception part way through still returns the rows
        // built so far, e.g. the first two; null comes back only when the outer block itself
        // fails.
        try {
            val settingsItems = ArrayList<SettingItem>()
            try {
                if (NewsstandManager.includeAutoDownloadInSettings) {
                    // The switch state is read from preferences once, at item creation; the toggle
                    // lambda writes allowAutoDownload through toggleAllowAutoDownload, the same
                    // key read here.
                    val autoDownloadItem = createSettingItem(
                        R.id.ps_settings_autoDownload,
                        R.drawable.ps_ic_settings_autodownload,
                        R.string.ps_settings_enableAutoDownload,
                        R.string.ps_settings_enableAutoDownload_desc,
                        showNextArrow = false,
                        isToggleSwitch = true,
                        isToggled = getEnabled("allowAutoDownload"),
                        togglesSwitchAction = {
                            toggleAllowAutoDownload(it)
                        })

                    // createSettingItem returns null on failure, so every row below is added only
                    // when it was actually built.
                    if (autoDownloadItem != null) {
                        settingsItems.add(autoDownloadItem)
                    }
                }

                // The cellular row is offered regardless of any NewsstandManager flag; its switch
                // writes allowDownloadsOnCellular through toggleAllowCellularDownload, the key
                // getEnabled reads here.
                val allowDownloadOnCellular = createSettingItem(
                    R.id.ps_settings_allowDownloadOnCellular,
                    R.drawable.ps_ic_settings_cellular,
                    R.string.ps_settings_allowCellular,
                    R.string.ps_settings_allowCellular_desc,
                    showNextArrow = false,
                    isToggleSwitch = true,
                    isToggled = getEnabled("allowDownloadsOnCellular"),
                    togglesSwitchAction = {
                        toggleAllowCellularDownload(it)
                    })

                if (allowDownloadOnCellular != null) {
                    settingsItems.add(allowDownloadOnCellular)
                }

                // The cleanup row shows text from customTextGetter, computed from the
                // auto-cleaner's selectedInterval: -1 becomes the literal Never, while a value
                // such as 7 becomes 7, a space and the ps_settings_days string. Tapping it opens
                // showAutoDeleteOptions.
                val cleanUpDownloads = createSettingItem(
                    R.id.ps_settings_downloadCleanup,
                    R.drawable.ic_delete_sweep,
                    R.string.ps_settings_downloadCleanup,
                    R.string.ps_settings_downloadCleanup_desc,
                    isCustomText = true,
                    customTextGetter = {
                        val delayInDays = ReaderManagerInstance.getInstance().autoCleaner.selectedInterval.toString()
                        if(delayInDays.equals("-1", true)) "Never" else "$delayInDays ${this.getString(R.string.ps_settings_days)}"
                    })

                if (cleanUpDownloads != null) {
                    settingsItems.add(cleanUpDownloads)
                }

                // deleteAll is built without a description argument, so that field keeps the
                // default 0.
                if (NewsstandManager.includeDeleteAllInSettings) {
                    val deleteAll = createSettingItem(
                        R.id.ps_settings_deleteAllCache,
                        R.drawable.ps_ic_downloads_delete,
                        R.string.ps_settings_deleteAllCache,
                        showNextArrow = false
                    )

                    if (deleteAll != null) {
                        settingsItems.add(deleteAll)
                    }
                }

                if (NewsstandManager.includeClearCacheInSettings) {
                    // Soft delete reuses the delete icon but is handled by promptClearCache, which
                    // deletes cached editions or opens system settings instead of removing
                    // everything.
                    val softDeleteCache = createSettingItem(
                        R.id.ps_settings_softDeleteCache,
                        R.drawable.ps_ic_downloads_delete,
                        R.string.ps_settings_softDelete,
                        R.string.ps_settings_softDelete_desc,
                        showNextArrow = false
                    )

                    if (softDeleteCache != null) {
                        settingsItems.add(softDeleteCache)
                    }
                }
                //Clean up list
                settingsItems.trimToSize()
            } catch (e: Throwable) {
                val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                contentException.setInternalException(e)
                NewsstandManager.reportError(contentException)
            }
            return settingsItems
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
        // Reached only when the outer try fails, which callers see as no list at all.
        return null
    }

    override fun getLayout(): Int {
        return R.layout.ps_fragment_settings
    }

    protected open fun getEnabled(preferenceKey: String): Boolean {
        try {
            // Settings live in the private preferences file newsstandSettingsFile; the result is
            // false when there is no activity, no stored value for the key, or an exception.
            val settings = activity?.getSharedPreferences("newsstandSettingsFile", Context.MODE_PRIVATE)
            return settings?.getBoolean(preferenceKey, false) ?: false
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
        return false
    }

    //region Clearing
    protected open fun deleteAllContent() {
        try {
            //Create prompt for progress
            createProgressDialog(getString(R.string.ps_settings_deleting_inProgress), true)
            // An indeterminate, non-cancelable dialog covers the bookmark phase;
            // deleteDownloadedEditions later swaps it for one that counts editions.
            mProgressDialog?.show()

            // Starts the chain: bookmarks are removed first, and every outcome of that step
            // continues to deleteDownloadedEditions.
            deleteBookmarks()
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    protected open fun deleteBookmarks() {
        try {
            // Without a bookmark manager the bookmark phase is skipped and edition deletion starts
            // at once.
            if (ReaderManagerInstance.getInstance().bookmarkManager == null) {
                deleteDownloadedEditions()
                return
            }
            // Each path below, whether bookmarks were removed, removal failed, the list was null
            // or empty, or a callback threw, goes on to deleteDownloadedEditions, so a bookmark
            // problem does not stop edition deletion.
            ReaderManagerInstance.getInstance().bookmarkManager?.getAllBookmarks(object : IContentManager.IContentListListener<List<BaseReaderPage>> {
                override fun deliverContent(bookmarks: List<BaseReaderPage>?) {
                    try {
                        if (bookmarks != null && !bookmarks.isEmpty()) {
                            // The result list of the removal is ignored; only the arrival of
                            // either callback matters, and both continue to edition deletion.
                            ReaderManagerInstance.getInstance().bookmarkManager?.removeBookmarks(bookmarks, null, true, object : IContentManager.IContentListListener<List<BaseReaderPage>> {
                                override fun deliverContent(t: List<BaseReaderPage>?) {
                                    try {
                                        deleteDownloadedEditions()
                                    } catch (e: Throwable) {
                                        val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                                        contentException.setInternalException(e)
                                        // Errors inside these nested callbacks are reported
                                        // through ReaderManager rather than NewsstandManager.
                                        ReaderManager.reportError(contentException)
                                    }
                                }

                                override fun failed(cex: ContentException?) {
                                    try {
                                        deleteDownloadedEditions()
                                    } catch (e: Throwable) {
                                        val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                                        contentException.setInternalException(e)
                                        ReaderManager.reportError(contentException)
                                    }
                                }
                            })
                        } else {
                            deleteDownloadedEditions()
                        }
                    } catch (e: Throwable) {
                        val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        contentException.setInternalException(e)
                        NewsstandManager.reportError(contentException)
                        //Just try and delete anyway
                        deleteDownloadedEditions()
                    }
                }

                override fun failed(cex: ContentException?) {
                    // The received failure is reported as it came before edition deletion is still
                    // attempted.
                    NewsstandManager.reportError(cex)
                    try {
                        //Just try and delete anyway
                        deleteDownloadedEditions()
                    } catch (e: Throwable) {
                        val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        contentException.setInternalException(e)
                        NewsstandManager.reportError(contentException)
                    }
                }
            })
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
            //Just try and delete anyway
            deleteDownloadedEditions()
        }
    }

    protected open fun deleteDownloadedEditions() {
        try {
            // Lists the editions from the database, passing true as given, and removes each one
            // through editionManager while a horizontal progress bar tracks them.
            ReaderManagerInstance.getInstance().contentManager?.getEditionListFromDb(true, object : IContentManager.IContentListListener<List<PageCollection>> {
                override fun deliverContent(pageCollections: List<PageCollection>?) {

                    try {
                        // A null or empty list dismisses the current dialog directly, since there
                        // is nothing to count.
                        if (pageCollections != null && !pageCollections.isEmpty()) {

                            //Update progress
                            mUIHandler?.post {
                                try {
                                    // The indeterminate dialog from deleteAllContent is dismissed
                                    // first because createProgressDialog overwrites
                                    // mProgressDialog and would otherwise lose the handle to it.
                                    // This block is posted before any removal is started, so
                                    // progress updates posted later through mUIHandler queue
                                    // behind it.
                                    mProgressDialog?.dismiss()
                                    //Create prompt for progress
                                    createProgressDialog(getString(R.string.ps_settings_deleting_inProgress), false)
                                    mProgressDialog?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                                    // The bar's maximum is the number of editions, e.g. 4 for four
                                    // editions.
                                    mProgressDialog?.max = pageCollections.size
                                    mProgressDialog?.show()
                                } catch (e: Throwable) {
                                    val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                                    contentException.setInternalException(e)
                                    NewsstandManager.reportError(contentException)
                                }
                            }

                            // deleteProgress counts removals still outstanding and is shared by
                            // every callback below. With 4 editions each finished removal, success
                            // or failure alike, lowers it 4→3→2→1→0, and the bar's progress shows
                            // that remaining count.
                            var deleteProgress: Int = pageCollections.size
                            var pageCollectionsIt = pageCollections.iterator()
                            while (pageCollectionsIt.hasNext()) {
                                val pageCollection = pageCollectionsIt.next()

                                //Delete downloaded content
                                ReaderManagerInstance.getInstance().editionManager.remove(pageCollection.editionGuid, object : IContentManager.IContentListener<PageCollection> {
                                    override fun deliverContent(t: PageCollection?) {
                                        try {
                                            deleteProgress--

                                            //Update progress
                                            mUIHandler?.post {
                                                // The posted block reads deleteProgress when it
                                                // runs, not when it was posted, because a Kotlin
                                                // lambda shares a captured var with the code around
                                                // it.
                                                mProgressDialog?.progress = deleteProgress
                                            }

                                            // Once no removals remain the dialog is closed; failed
                                            // removals count too, so an edition that cannot be
                                            // removed does not keep the dialog open.
                                            if(deleteProgress < 1) {
                                                mProgressDialog?.dismiss()
                                            }
                                        } catch (e: Throwable) {
                                            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                                            contentException.setInternalException(e)
                                            ReaderManager.reportError(contentException)
                                        }
                                    }

                                    override fun failed(cex: ContentException?) {
                                        try {
                                            // Mirrors deliverContent so a failed removal still
                                            // moves the count toward zero.
                                            deleteProgress--

                                            //Update progress
                                            mUIHandler?.post {
                                                mProgressDialog?.progress = deleteProgress
                                            }

                                            if(deleteProgress < 1) {
                                                mProgressDialog?.dismiss()
                                            }
                                        } catch (e: Throwable) {
                                            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                                            contentException.setInternalException(e)
                                            ReaderManager.reportError(contentException)
                                        }
                                    }
                                })
                            }
                        } else {
                            //Hide progress dialog
                            mProgressDialog?.dismiss()
                        }
                    } catch (e: Throwable) {
                        val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        contentException.setInternalException(e)
                        NewsstandManager.reportError(contentException)
                    }
                }

                override fun failed(cex: ContentException?) {
                    // A failed edition listing is reported and the dialog is closed, ending the
                    // delete-all chain.
                    NewsstandManager.reportError(cex)
                    try {
                        //Hide progress dialog
                        mProgressDialog?.dismiss()
                    } catch (e: Throwable) {
                        val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        contentException.setInternalException(e)
                        NewsstandManager.reportError(contentException)
                    }
                }
            })
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    protected open fun clearCache() {
        try {

            // When NewsstandManager.useNativeAppSettings is set, no content is deleted here; the
            // system app-details screen for this app is opened instead.
            if (!NewsstandManager.useNativeAppSettings) {
                //Create prompt for progress
                createProgressDialog(getString(R.string.ps_settings_clearingCache), true)
                mProgressDialog?.show()

                //Delete downloaded cache
                ReaderManagerInstance.getInstance().contentManager.deleteCachedEditions(object : IContentManager.IContentListListener<List<PageCollection>> {
                    // The returned list is ignored; success and failure both only close the
                    // dialog, and failure also reports the error.
                    override fun deliverContent(pageCollections: List<PageCollection>?) {
                        //Dimiss progress
                        try {
                            mProgressDialog?.dismiss()
                        } catch (e: Throwable) {
                            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                            contentException.setInternalException(e)
                            NewsstandManager.reportError(contentException)
                        }
                    }

                    override fun failed(cex: ContentException?) {
                        NewsstandManager.reportError(cex)
                        //Dimiss progress
                        try {
                            mProgressDialog?.dismiss()
                        } catch (e: Throwable) {
                            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                            contentException.setInternalException(e)
                            NewsstandManager.reportError(contentException)
                        }
                    }
                })
            } else {
                // Open the system settings page of this app
                val intentSettings = Intent()
                intentSettings.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // Uri.fromParts builds a package URI from the activity's package name, e.g.
                // package:com.example.app, which the app-details settings action expects as its
                // data.
                intentSettings.data = Uri.fromParts("package", activity?.packageName, null)
                startActivity(intentSettings)
            }
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    protected open fun createProgressDialog(message: String, indeterminate: Boolean) {
        try {
            // Each call builds a fresh ProgressDialog on the current activity and overwrites
            // mProgressDialog; showing it is left to the caller.
            mProgressDialog = ProgressDialog(activity)
            mProgressDialog?.setMessage(message)
            mProgressDialog?.isIndeterminate = indeterminate
            // Non-cancelable, so the back key and outside taps cannot close it and only the
            // deletion callbacks dismiss it.
            mProgressDialog?.setCancelable(false)
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    protected open fun promptUser(title: Int, message: Int, confirmation: (() -> Unit)? = null) {
        try {
            // With no attached activity no dialog appears and confirmation never runs. OK
            // dismisses the dialog and then runs confirmation; Cancel, placed on the neutral
            // button, only dismisses.
            activity?.let { activity ->
                AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                        DialogInterface.OnClickListener { dialog, which ->

                            //Dismiss prompt
                            dialog.dismiss()

                            //Do Confirmation
                            confirmation?.invoke()
                        })
                    .setNeutralButton(android.R.string.cancel,
                        DialogInterface.OnClickListener { dialog, which ->

                            //Dismiss prompt
                            dialog.dismiss()
                        })
                    .show()
            }
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    protected open fun promptDeleteAll() {
        try {
            // deleteAllContent runs only from the OK button, inside its own catch so a failure
            // there is reported.
            promptUser(R.string.ps_settings_deleteAll_title, R.string.ps_settings_deleteAll_message) {
                try {
                    deleteAllContent()
                } catch (e : Throwable) {
                    val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                    contentException.setInternalException(e)
                    NewsstandManager.reportError(contentException)
                }
            }
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    protected open fun promptClearCache() {
        try {
            // clearCache runs only from the OK button, inside its own catch so a failure there is
            // reported.
            promptUser(R.string.ps_settings_softDelete_title, R.string.ps_settings_softDelete_message) {
                try {
                    clearCache()
                } catch (e : Throwable) {
                    val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                    contentException.setInternalException(e)
                    NewsstandManager.reportError(contentException)
                }
            }
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    protected open fun createSettingItem(id: Int, icon: Int, title: Int, description: Int = 0, showNextArrow: Boolean = true,
                                         isToggleSwitch: Boolean = false, isToggled: Boolean = false, togglesSwitchAction: ((Boolean) -> Unit?)? = null,
                                         isCustomText: Boolean = false, customTextGetter: (() -> String?)? = null): SettingItem? {
        // Copies the arguments onto a new SettingItem. The icon is set only when
        // NewsstandManager.useIconInSettings is on; otherwise mIcon keeps the value SettingItem
        // starts with.
        return try {
            val settingItem = SettingItem()
            settingItem.mId = id
            if(NewsstandManager.useIconInSettings) {
                settingItem.mIcon = icon
            }
            settingItem.mTitle = title
            settingItem.mDescription = description
            settingItem.showNextArrow = showNextArrow
            settingItem.isToggleSwitch = isToggleSwitch
            settingItem.isToggled = isToggled
            // The toggle and custom-text lambdas are stored on the item, not called here.
            settingItem.toggleSwitchAction = togglesSwitchAction

            //Custom Text
            settingItem.isCustomText = isCustomText
            settingItem.customTextGetter = customTextGetter


            return settingItem
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
            // Failure yields null, which each caller in getSettingsItems checks before adding the
            // row.
            null
        }
    }
    //endregion

    //region Auto Download + Cellular Downloads + Clear Cache
    protected open fun toggleAllowAutoDownload(allowAutodownload: Boolean) {
        try {
            // Writes the same file and key, allowAutoDownload, that getEnabled reads for the
            // auto-download row; apply() saves without blocking the caller.
            val settings = activity?.getSharedPreferences("newsstandSettingsFile", Context.MODE_PRIVATE)
            // With no activity or no preferences, edit stays null and the write is skipped without
            // any error.
            val edit = if (activity != null && settings != null) settings.edit() else null

            //Set value to prefs
            edit?.putBoolean("allowAutoDownload", allowAutodownload)

            //Apply value
            edit?.apply()
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    protected open fun toggleAllowCellularDownload(allowDownload: Boolean) {
        try {
            val settings = activity?.getSharedPreferences("newsstandSettingsFile", Context.MODE_PRIVATE)
            // Same pattern as toggleAllowAutoDownload, for the allowDownloadsOnCellular key; a
            // null activity skips the write.
            val edit = if (activity != null && settings != null) settings.edit() else null

            //Set value to prefs
            edit?.putBoolean("allowDownloadsOnCellular", allowDownload)

            //Apply value
            edit?.apply()
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    protected open fun showAutoDeleteOptions() {
        try {
            //Get list of deletion intervals
            val intervalOptions = resources.getStringArray(R.array.forceClear_delayOptions)
            val intervalOptionsLength = intervalOptions.size
            // An empty option array shows no dialog at all.
            if (intervalOptionsLength > 0) {
                //Determine the size of each item
                val buttonHeight = resources.getDimensionPixelSize(R.dimen.options_height)

                //Container view
                val group = LinearLayout(activity)
                // A plain container holds the radio group so the group's own margins apply inside
                // the dialog view.
                group.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

                //Create group
                val options = RadioGroup(activity)
                options.orientation = RadioGroup.VERTICAL
                group.addView(options)

                //Get the dimensions to apply to views
                val buttonMargin = resources.getDimensionPixelSize(R.dimen.options_margin)
                val buttonMarginHalf = resources.getDimensionPixelSize(R.dimen.options_halfMargin)

                //Set margin to container
                val optionsLayoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // The radio group is inset by twice the button margin on each side, and each
                // button adds one more margin plus its padding inside that.
                optionsLayoutParams.leftMargin = 2 * buttonMargin
                optionsLayoutParams.rightMargin = 2 * buttonMargin
                options.layoutParams = optionsLayoutParams

                //Create prompt
                val clearCachePrompt = AlertDialog.Builder(requireActivity())
                clearCachePrompt.setView(group)
                clearCachePrompt.setMessage(R.string.forceClear_dialog_message)
                // Cancel leaves the auto-cleaner unchanged, though mForceClearOption may already
                // hold the row last tapped.
                clearCachePrompt.setNegativeButton(android.R.string.cancel, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        try {
                            dialog.dismiss()
                        } catch (e: Exception) {
                            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                            contentException.setInternalException(e)
                            NewsstandManager.reportError(contentException)
                        }
                    }
                })
                clearCachePrompt.setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        // mForceClearOption is mapped through mDayValues: with a table such as [1,
                        // 7, 30] and row 1 chosen the interval is 7, while no choice, an
                        // out-of-range row or a null table gives -1. setPurgeTimeInDays gets
                        // whether that interval differs from -1 as its first argument, and the
                        // adapter is refreshed so the cleanup row can show the new interval.
                        try {
                            //Validate selected interval
                            val selectedInterval = if (mDayValues != null) mDayValues?.getOrNull(mForceClearOption) ?: -1 else -1

                            //Set selected interval to purge in days.
                            ReaderManagerInstance.getInstance().autoCleaner.setPurgeTimeInDays(selectedInterval != -1, selectedInterval, false, null)

                            //Update view
                            mAdapter?.notifyDataSetChanged()

                            //Dismiss prompt
                            dialog.dismiss()

                        } catch (e: Exception) {
                            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                            contentException.setInternalException(e)
                            NewsstandManager.reportError(contentException)
                        }


                    }

                })

                //Calculate height of each item and apply layout params
                val buttonLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, buttonHeight)
                // One LayoutParams object with the fixed options_height height and single margins
                // is given to every button.
                buttonLayoutParams.leftMargin = buttonMargin
                buttonLayoutParams.rightMargin = buttonMargin

                //Listener for radio group
                options.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                        try {
                            val optionButton = group.findViewById<View>(checkedId)
                            // Each button's tag holds its row index, set in the loop below, so the
                            // checked button is turned back into an index for mForceClearOption.
                            val optionIndex = optionButton.tag as Int
                            mForceClearOption = optionIndex
                        } catch (e: Exception) {
                            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                            contentException.setInternalException(e)
                            NewsstandManager.reportError(contentException)
                        }
                    }
                })

                //Create views
                for(i in 0 until intervalOptionsLength) {
                    //Create button instance
                    val option = RadioButton(activity)
                    // Clears any text transformation, such as an all-caps style, so each label
                    // shows exactly as written in the array.
                    option.transformationMethod = null
                    option.layoutParams = buttonLayoutParams
                    option.gravity = Gravity.CENTER_VERTICAL
                    option.setPadding(buttonMargin, buttonMarginHalf, buttonMargin, buttonMarginHalf)
                    // The row index stored here is what onCheckedChanged reads back.
                    option.tag = i

                    //Set text of option
                    val label = intervalOptions[i]
                    option.text = label

                    //Add button to group
                    options.addView(option)
                }

                //Create value of selected interval
                val selectedInterval = ReaderManagerInstance.getInstance().autoCleaner.selectedInterval
                // Preselects the row whose day value equals the cleaner's current interval;
                // indexOf gives -1 when none matches, and -1 is also used when mDayValues is null,
                // leaving no row checked. The child index equals the row index because the group
                // holds only the buttons added in order. RadioGroup gives each added child without
                // an id a generated one, so check() can use it, and checking fires the listener
                // above, which stores the same index again.
                mForceClearOption = if (mDayValues != null) mDayValues?.indexOf(selectedInterval) ?: -1 else -1
                if (mForceClearOption != -1){
                    val currentSelectedItem = options.getChildAt(mForceClearOption)
                    options.check(currentSelectedItem.id)
                }

                //Show prompt
                clearCachePrompt.show()
            }
        } catch (e: Exception) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }
    //endregion

    protected open fun showCacheOptions() {
        try {
            // Opens PSContainerActivity with cacheOptions under fragmentToContain and a localized
            // title under activityTitle; activity?.startActivity does nothing when no activity is
            // attached.
            val cacheSettings = Intent(activity, PSContainerActivity::class.java)
            //Start cache options activity
            cacheSettings.putExtra("fragmentToContain", "cacheOptions")
            cacheSettings.putExtra("activityTitle", getString(R.string.ps_settings_options_cache))
            activity?.startActivity(cacheSettings)
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    protected open fun showDownloadOptions() {
        try {
            // Same launch as showCacheOptions, with downloadOptions under fragmentToContain and
            // the downloads title.
            val downloadSettings = Intent(activity, PSContainerActivity::class.java)
            //Start download options activity
            downloadSettings.putExtra("fragmentToContain", "downloadOptions")
            downloadSettings.putExtra("activityTitle", getString(R.string.ps_settings_options_downloads))
            activity?.startActivity(downloadSettings)
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }
    //endregion

    //region Companion
    companion object {
        //region Constants
        val TAG = "SettingsFragment"
        //endregion
    }
    //endregion
}
//endregion
