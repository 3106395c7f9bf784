/*
 * Shows a grid of a publication's editions and lets the user narrow the list with a month/year
 * picker. The publication GUID comes from the launch intent, and each resume calls loadArchive,
 * which sends the GUID and the mFilterDate string to the SDK content manager. The delivered
 * publication flows through updateList, which merges its editions into mEditions and then posts
 * loadAdapter to bind them to the RecyclerView. The action observer is added in setupComponents,
 * enabled on resume, disabled on pause and removed on destroy. Picker changes are held in the
 * mUpdated* fields and only reach mFilterCalendar when OK is pressed, which reformats the filter
 * and reloads.
 */
package com.sollario.readerui.activity

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.content.res.Resources
import android.util.ArrayMap
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.DatePicker
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.activity.CustomToolbarActivity
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.listener.ReaderLoadListener
import com.sollario.reader_sdk.component.navigation.PSNavigationBarView
import com.sollario.reader_sdk.component.`object`.config.IConfigNavigationBar
import com.sollario.reader_sdk.component.`object`.config.PSConfigGenericViewSettings
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.ReaderPublication
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.ArchiveAdapter
import com.sollario.readerui.fragment.NewsstandFragment
import com.sollario.psreadersdk.widget.ItemOffsetDecoration as PSItemOffsetDecoration
import com.sollario.utilities.NetworkUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

open class PSArchiveActivity : CustomToolbarActivity(), IActionListener {
    companion object {
        /**
         * Used as the source tag on every ContentException reported from this class.
         */
        val TAG = PSArchiveActivity::class.java.simpleName

        /**
         * Intent extra key read in doPostOnCreate to get the GUID of the publication to list.
         */
        const val PUB_GUID = "publicationGuid"
    }

    protected open var mDatePicker: DatePicker? = null
    protected open var mDatePickerDialog: AlertDialog? = null
    protected open var mRecyclerView: RecyclerView? = null
    protected open var mArchiveAdapter: ArchiveAdapter? = null
    /**
     * Backing list for the adapter; null until the first delivery, then merged in place by
     * updateList.
     */
    protected open var mEditions: MutableList<ReaderEdition>? = null
    protected open var mPublicationGuid: String? = null
    /**
     * Starts at the current time and is changed only by onPositiveBtnClicked, so the first request
     * filters on today.
     */
    protected open var mFilterCalendar: Calendar = Calendar.getInstance()
    /**
     * Date string sent as ContentOptions.date; when null or empty, loadArchive refills it from
     * mFilterCalendar before requesting.
     */
    protected open var mFilterDate: String? = null
    /**
     * The three mUpdated* fields stage the picker's values until OK; -1 means nothing was picked,
     * or Clear was pressed since the last pick.
     */
    protected open var mUpdatedYear = -1
    protected open var mUpdatedMonth = -1
    protected open var mUpdatedDay = -1

    override fun getLayout(): Int {
        return R.layout.ps_activity_archive
    }

    /**
     * The header is rebuilt according to shouldUpdate, while the footer is always set up with its
     * last flag true; failures are reported rather than thrown.
     */
    override fun setupToolbar(shouldUpdate: Boolean) {
        super.setupToolbar(shouldUpdate)
        try {
            setupHeaderNavBar(getConfigHeaderNavBar(), false, shouldUpdate)
            setupFooterNavBar(getConfigFooterNavBar(), false, true)
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }

    }


    override fun getConfigHeaderNavBar(): IConfigNavigationBar {
        return getConfig().archive.header
    }

    /**
     * Looks up the navigation bar view lazily by id, then either applies the archive header config
     * or marks the bar loaded and hides it.
     */
    override fun setupHeader(shouldUpdate: Boolean) {
        try {
            if (mHeaderNavBar == null) {
                mHeaderNavBar = findViewById(R.id.navigationBar) as PSNavigationBarView
            }
            val headerView = getConfigHeaderNavBar()

            if (headerView != null) {
                setupHeaderNavBar(headerView, false, false)
            } else {
                mHeaderNavBar!!.setLoaded(true)
                hideNavBar(false)

            }
        } catch (e: Exception) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }

    }

    override fun getConfigFooterNavBar(): IConfigNavigationBar? {
        return getConfig().archive.footer
    }

    override fun getConfigSettings(): PSConfigGenericViewSettings? {
        return getConfig().archive.settings
    }

    /**
     * If the intent has no extras, mPublicationGuid keeps its previous value, which is null on
     * first creation.
     */
    override fun doPostOnCreate(isInitialized: Boolean) {
        super.doPostOnCreate(isInitialized)
        if (intent != null) {
            val extras = intent.extras
            if (extras != null) {
                this.mPublicationGuid = extras.getString(PUB_GUID)
            }
        }
    }

    /**
     * The observer is enabled before loading, and because this runs on every resume the archive is
     * requested again each time the activity returns.
     */
    override fun doPostOnResume(isInitialized: Boolean) {
        super.doPostOnResume(isInitialized)
        try {
            ReaderManagerInstance.getInstance()?.actionManager?.enableObserver(this)
            loadArchive(mPublicationGuid)
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }

    }

    /**
     * Stores the GUID, shows progress and asks the content manager for the publication; if the SDK
     * instance or its content manager is null, no request is made and the progress bar stays up.
     */
    protected open fun loadArchive(newPublicationGuid: String?) {
        try {
            this.mPublicationGuid = newPublicationGuid
            showProgressBar()
            val listener = object : IContentManager.IContentListener<ReaderPublication> {
                override fun deliverContent(content: ReaderPublication?) {
                    updateList(content)
                }

                override fun failed(ex: ContentException) {
                    // The offline snackbar appears only for a connection error while the device
                    // has no network; every failure is still passed to onContentException and
                    // hides the progress bar.
                    if (ex.error === ContentException.Reason.CONNECTION_ERROR && !NetworkUtils.isConnected(this@PSArchiveActivity)) {
                        showContentUnavailable()
                    }
                    onContentException(ex)
                    hideProgressBar()
                }
            }

            // keep track of the user's date filter
            if (mFilterDate.isNullOrEmpty()) {
                // On the first load mFilterDate is null, so the request uses the current date from
                // mFilterCalendar.
                updateSelectedMonth()
            }

            val request = ContentOptions()
            request.uniqueId = newPublicationGuid
            // Each request carries downloaded set to true plus the current date filter string.
            request.downloaded = true
            request.date = mFilterDate

            ReaderManagerInstance.getInstance()?.contentManager?.getPublication(request, listener)

        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }

    }

    /**
     * Creates the adapter once and attaches it to the RecyclerView if one exists; later calls
     * return that same adapter and ignore the listener passed in. Blocked items get a listener
     * that does nothing.
     */
    protected open fun getAdapter(clickListener: View.OnClickListener): ArchiveAdapter? {
        if (mArchiveAdapter == null) {
            mArchiveAdapter = ArchiveAdapter(clickListener = clickListener, blockedClickListener = View.OnClickListener { })

            if (mRecyclerView != null) {
                mRecyclerView!!.adapter = mArchiveAdapter
            }
        }
        return this.mArchiveAdapter
    }


    /**
     * Layout id handed to loadReader through ContentOptions.layoutId when an edition is opened.
     */
    protected open fun getTargetLayoutId(): Int {
        return R.id.reader_fragment_target
    }

    /**
     * Registers the observer once per creation; doPostOnResume and onPause only enable and disable
     * it.
     */
    override fun setupComponents() {
        super.setupComponents()
        try {
            ReaderManagerInstance.getInstance()?.actionManager?.addObserver(this)
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }

    }

    override fun setupViews() {
        super.setupViews()
        try {
            // The grid gets a fixed size and an item offset decoration built from the double and
            // quad offset dimensions.
            mRecyclerView = findViewById(R.id.recyclerView) as RecyclerView
            if (mRecyclerView != null) {
                mRecyclerView!!.setHasFixedSize(true)
            }
            if (mRecyclerView != null) {
                mRecyclerView!!.addItemDecoration(PSItemOffsetDecoration(resources.getDimensionPixelSize(R.dimen.double_offset), resources.getDimensionPixelSize(R.dimen.quad_offset), false))
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }

    }

    override fun onDestroy() {
        try {
            // Unregistered before super.onDestroy so the action manager keeps no reference to this
            // activity.
            ReaderManagerInstance.getInstance()?.actionManager?.removeObserver(this)
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }

        super.onDestroy()
    }

    override fun onContentLoaded() {
        try {
            hideProgressBar()
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }

    }


    override fun onPause() {
        try {
            // Disabled before super.onPause; doPostOnResume enables it again.
            ReaderManagerInstance.getInstance()?.actionManager?.disableObserver(this)
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }

        super.onPause()
    }

    /**
     * Reads the list position from the view's tag_metaPosition tag and opens that edition. The
     * reader is loaded only when mWasLoadedFromReader is true or the SDK uses a single reader
     * instance; otherwise the click does nothing. An index outside mEditions throws and is
     * reported.
     */
    protected open fun onAdapterItemClicked(v: View) {
        try {
            val m = v.getTag(R.id.tag_metaPosition)
            if (m != null && m is Int) {
                val edition = mEditions?.get(m)

                if (mWasLoadedFromReader || ReaderManagerInstance.getInstance()?.useSingleReaderInstance == true) {

                    showProgressBar()

                    val options = ContentOptions()
                    options.layoutId = getTargetLayoutId()

                    ReaderManagerInstance.getInstance()?.loadReader(this@PSArchiveActivity, edition, options, object : ReaderLoadListener {
                        override fun loaded() {
                            hideProgressBar()
                        }

                        override fun failed(ex: ContentException) {
                            hideProgressBar()
                            onContentException(ex)
                        }
                    })

                }
            }
        } catch (e: Throwable) {
            // Reporting is wrapped again so a failure inside reportError is itself reported
            // instead of escaping the click handler.
            try {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
            } catch (e1: Exception) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e1))
            }

        }

    }

    /**
     * A null publication or one with a null or empty id shows an "Invalid publication" toast
     * instead of updating the list.
     */
    open fun updateList(publication: ReaderPublication?) {
        try {
            if (!publication?.id.isNullOrEmpty()) {
                updateList(publication?.editions)
            } else {
                hideProgressBar()
                PSUtils.displayToast(this, "Invalid publication", Toast.LENGTH_LONG)
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }

    }

    /**
     * Merges a new edition list into mEditions without replacing the list object. Example:
     * existing [A, B, C] and new [B, C, D] leaves only D in newEditions; A is removed, D is
     * inserted at the front, and the list is then sorted and reversed. The caller's list is
     * modified in place.
     */
    open fun updateList(newEditions: MutableList<ReaderEdition>?) {
        try {

            if (mEditions != null && newEditions != null) {

                val toAdd = mutableListOf<ReaderEdition>()
                // Keyed by index only; the merge uses just containsValue, which compares editions
                // with equals.
                val map = ArrayMap<Int, ReaderEdition>()

                for (i in 0 until newEditions.size) {
                    map.put(i, newEditions[i])
                }

                var changed = false
                for (i in 0 until (mEditions?.size ?: 0)) {
                    val newAd = mEditions?.get(i)
                    if (newAd != null) {
                        if (map.containsValue(newAd)) {
                            // Removing matches leaves only editions not already shown in
                            // newEditions, and these are inserted below.
                            newEditions.remove(newAd)
                        } else {
                            // Collects existing editions that are absent from the new list; they
                            // are removed from mEditions in the next loop.
                            toAdd.add(newAd)
                        }
                    }
                }

                for (news in toAdd) {
                    mEditions?.remove(news)
                    changed = true
                }

                for (news in newEditions) {
                    mEditions?.add(0, news)
                    changed = true
                }

                if (changed) {
                    // sort() relies on ReaderEdition's natural ordering, and reverse() then puts
                    // the list in descending order; both run only when something was added or
                    // removed.
                    mEditions?.sort()
                    mEditions?.reverse()
                }

            } else {
                // On the first delivery, or when either list is null, mEditions becomes the
                // delivered list object itself, or null.
                mEditions = newEditions
            }

            if (mEditions != null && (mEditions?.size ?: 0) > 0) {
                // Binding is posted through mUiHandler; an empty or null result hides progress and
                // shows a "No editions" toast.
                mUiHandler.post { loadAdapter() }
            } else {
                hideProgressBar()
                PSUtils.displayToast(this, "No editions", Toast.LENGTH_LONG)
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }

    }

    protected open fun loadAdapter() {
        try {
            // getAdapter creates the adapter only once, so this listener is attached only on the
            // first bind.
            mArchiveAdapter = this@PSArchiveActivity.getAdapter(View.OnClickListener { view -> this@PSArchiveActivity.onAdapterItemClicked(view) })

            // Items are set before the layout manager is applied, and the content callback reports
            // loaded(false) afterwards.
            mArchiveAdapter?.setItems(mEditions)
            applyLayoutManager()

            if (mContentLoadCallback != null) {
                mContentLoadCallback!!.loaded(false)
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }

    }

    /**
     * Column count comes from the archive settings when positive and otherwise from the
     * archive_horizontal_count resource. For example, columns = 3 gives three columns, while 0 or
     * -2 falls back to the resource value. Only a missing resource is caught here; other
     * exceptions reach the caller.
     */
    protected open fun applyLayoutManager() {
        try {
            if (mArchiveAdapter != null) {
                val settings = getConfig()?.archive?.settings
                var columns = settings?.columns ?: 0
                if (columns <= 0) {
                    columns = 0
                }
                if (columns <= 0) {
                    columns = resources.getInteger(R.integer.archive_horizontal_count)
                }
                val mLayoutManager = GridLayoutManager(this, columns)
                if (mRecyclerView != null) {
                    mRecyclerView?.layoutManager = mLayoutManager
                }

                // A full refresh is needed because a new GridLayoutManager replaces the previous
                // one.
                mArchiveAdapter?.notifyDataSetChanged()
            }
        } catch (e: Resources.NotFoundException) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.internalException = e
            ReaderManager.reportError(exception)
        }

    }

    protected open fun showContentUnavailable() {
        try {
            // mContentView!! throws when the content view is null; that exception is caught and
            // reported under NewsstandFragment's tag.
            val snackbar = Snackbar.make(mContentView!!, getString(R.string.error_access_notConnected), Snackbar.LENGTH_LONG)
            snackbar.setAction(android.R.string.ok) { snackbar.dismiss() }
            snackbar.show()

        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG, e))
        }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        try {
            if (mRecyclerView != null) {

                // Posting defers the rebuild until the view has processed the new configuration,
                // so the grid re-reads its column count.
                mRecyclerView!!.post { this@PSArchiveActivity.applyLayoutManager() }

            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }

    }

    /**
     * Returns true for every non-null action that runs without an exception, including
     * unrecognised names. It returns false only for a null action or when handling throws.
     */
    override fun handleAction(action: Action?): Boolean {
        if (action != null) {
            try {
                val actionName = action.name
                val params = action.params
                when (actionName) {
                    Action.ActionName.CLOSE_VIEW -> {
                        onBackPressed()
                        Log.d(TAG, "Action: $actionName")
                        return true
                    }
                    Action.ActionName.NOT_SUPPORTED -> {
                        ReaderManagerInstance.getInstance()?.actionManager?.handleNotSupported(this, action)
                        return true
                    }
                    Action.ActionName.OPEN_CUSTOM_VIEW -> {
                        if (params != null && params.size > 0) {
                            val viewId = params[Action.ActionParam.CUSTOM_VIEW]
                            // The picker opens only when the CUSTOM_VIEW parameter is the string
                            // "datePicker", compared ignoring case; other custom views are
                            // consumed with no effect.
                            if (viewId is String && "datePicker".equals(viewId, ignoreCase = true)) {
                                showDatePicker(mToolbar)
                            }
                        }
                        return true
                    }
                    else -> return true
                }
            } catch (e: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
                return false
            }

        } else {
            return false
        }
    }

    /**
     * The dialog and picker are built on the first call and reused afterwards. They are
     * initialised from mFilterCalendar only once, so later openings show whatever the picker last
     * held.
     */
    protected open fun showDatePicker(view: View) {
        try {
            if (mDatePickerDialog == null) {

                val dialogBuilder = AlertDialog.Builder(view.context)

                if (mDatePicker == null) {
                    val inflater = view.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    mDatePicker = inflater.inflate(R.layout.dialog_datepicker, null) as DatePicker
                }

                mDatePicker?.init(mFilterCalendar.get(Calendar.YEAR), mFilterCalendar.get(Calendar.MONTH), mFilterCalendar.get(Calendar.DAY_OF_MONTH), DatePicker.OnDateChangedListener { picker, year, monthOfYear, dayOfMonth ->
                    this@PSArchiveActivity.onSelectionDateChanged(picker, year, monthOfYear, dayOfMonth)
                })

                // Prevents choosing any date after the moment the dialog is first built.
                mDatePicker?.maxDate = System.currentTimeMillis()

                // hide the day spinner so only month and year can be picked
                val day = mDatePicker?.findViewById<View>(Resources.getSystem().getIdentifier("day", "id", "android"))
                // If the platform has no view with that id, the lookup returns null and the day
                // spinner stays visible.
                day?.visibility = View.GONE

                dialogBuilder.setView(mDatePicker)

                // Cancel only dismisses the dialog; staged values remain and are applied if OK is
                // pressed later.
                dialogBuilder.setNegativeButton(getString(R.string.cancel)) { _, _ -> }

                dialogBuilder.setNeutralButton(getString(R.string.clear)) { dialog, which -> this@PSArchiveActivity.onDatePickerNeutralBtnSelected() }

                dialogBuilder.setPositiveButton(getString(R.string.ok)) { dialog, which -> this@PSArchiveActivity.onPositiveBtnClicked(dialog, which) }

                mDatePickerDialog = dialogBuilder.create()
            }

            mDatePickerDialog?.show()

        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }

    }

    /**
     * Clears the filter string and staged values but neither reloads nor resets mFilterCalendar,
     * so the next loadArchive rebuilds the filter from the last calendar date.
     */
    protected open fun onDatePickerNeutralBtnSelected() {
        try {
            mFilterDate = ""
            this.mUpdatedYear = -1
            this.mUpdatedMonth = -1
            this.mUpdatedDay = -1

        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }

    }

    /**
     * Only stages the values; nothing is applied or requested until OK.
     */
    protected open fun onSelectionDateChanged(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        try {
            this.mUpdatedDay = dayOfMonth
            this.mUpdatedMonth = monthOfYear
            this.mUpdatedYear = year

        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }

    }

    /**
     * Applies each staged field that is not -1, reformats the filter and reloads. monthOfYear is
     * zero-based, as Calendar.MONTH expects, so a picked value of 2 sets March.
     */
    protected open fun onPositiveBtnClicked(dialog: DialogInterface?, which: Int) {
        try {
            if (mUpdatedYear != -1) {
                mFilterCalendar.set(Calendar.YEAR, mUpdatedYear)
            }
            if (mUpdatedMonth != -1) {
                mFilterCalendar.set(Calendar.MONTH, mUpdatedMonth)
            }
            if (mUpdatedDay != -1) {
                // The day spinner is hidden, but the picker still reports a day, so this normally
                // applies the day that was initialised from the calendar.
                mFilterCalendar.set(Calendar.DAY_OF_MONTH, mUpdatedDay)
            }

            updateSelectedMonth()

            loadArchive(mPublicationGuid)
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }

    }

    protected open fun updateSelectedMonth() {
        try {
            // Formats as two-digit day, month and year separated by slashes; Locale.ENGLISH keeps
            // the digits the same on every device locale.
            val urlOptionsDateFormat = SimpleDateFormat("dd/MM/yy", Locale.ENGLISH)
            val calendarString = urlOptionsDateFormat.format(mFilterCalendar.time)
            if (!calendarString.equals(mFilterDate, ignoreCase = true)) {
                mFilterDate = calendarString
            }
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }

    }

    /**
     * Only signals loaded(false) to the callback; the actual request is made by loadArchive from
     * doPostOnResume.
     */
    override fun loadContent() {
        try {
            if (mContentLoadCallback != null) {
                mContentLoadCallback!!.loaded(false)
            }
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }

    }
}
