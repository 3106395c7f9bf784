/*
 * Drives an archive list of reader editions for one publication, with optional filtering by a
 * picked date. The newsstand manager supplies the archive; loadPublicationGroups registers for
 * download updates and then calls loadArchive, which filters the archive, fills the ArchiveAdapter
 * and attaches it. A picked date is saved in the preference manager under the manager's
 * mSinglePublicationId together with the newest edition, so later loads can rebuild the same
 * filtered view. Row clicks go through handleLoadEdition, which checks the network and reader
 * access before asking the manager to open the edition.
 */
package com.sollario.readerui.fragment

import android.util.Log
import android.view.View
import android.widget.TextView
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.misc.DatePickerSetting
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.ArchiveAdapter
import com.sollario.readerui.component.adapter.BasicContentAdapter
import com.sollario.readerui.component.model.PublicationGroup
import com.sollario.readerui.util.DateUtils
import com.sollario.utilities.NetworkUtils
import java.text.ParseException
import java.util.TimeZone

open class BasePublicationFragment : AbstractSimplifiedPublicationFragment() {

    /**
     * Newest edition of the unfiltered archive, captured by loadArchive while no date is picked
     * and saved with each picked date; cleared by handleSwipeRefresh.
     */
    open var mLatestEdition: ReaderEdition? = null

    /**
     * Builds the archive adapter; any failure while building is reported and null is returned
     * instead of an adapter.
     */
    override fun createAdapter(): BasicContentAdapter<ReaderEdition>? {
        return try {
            val adapter = ArchiveAdapter(
                    getArchiveItemLayout(),
                    getArchiveLoadingItemLayout(),
                    View.OnClickListener { view ->
                        val position = view.getTag(com.sollario.readerui.R.id.tag_metaPosition) as Int

                        // Reads from the mArchiveAdapter field at click time, not from the local
                        // adapter, so the row position must index that field's current item list.
                        val edition = mArchiveAdapter?.items?.get(position)

                        handleLoadEdition(edition)
                    },
                    View.OnClickListener { })

            // Used when a row whose download is blocked is tapped; errors from showing the message
            // are reported, not thrown to the adapter.
            adapter.blockedClickHandler = {
                try {
                    showDownloadBlocked()
                } catch (t: Throwable) {
                    NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).also {
                        it.setInternalException(t)
                    })
                }
            }

            adapter
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).also {
                it.setInternalException(t)
            })
            null
        }
    }

    /**
     * Prefers the manager's edition date format; falls back to the parent format when there is no
     * manager or it has no format.
     */
    override fun getOutputDateFormat(): String? {
        mNewsstandManager?.let {
            return it.mEditionDateFormat ?: super.getOutputDateFormat()
        }
        return super.getOutputDateFormat()
    }

    override fun handleDatePicked(btn1: TextView?, result: Long?) {
        // Only dates strictly before today's UTC midnight become a filter. Picking today gives
        // result equal to today, so it lands in the else branch, formats the same as today and
        // resets to the unfiltered archive through handleSwipeRefresh. Later dates only log.
        if (btn1 != null && result != null) {
            val dateFormatted = DateUtils.convertMillisToDateWithSuffix(result)

            val today = MaterialDatePicker.todayInUtcMilliseconds()

            if (result < today) {
                btn1.text = dateFormatted
                mDateTimestamp = result

                // The saved setting keeps the picked date, the time it was saved and the newest
                // edition known then; loadArchive reads it back to rebuild the filter.
                val datePickerSetting = DatePickerSetting()
                datePickerSetting.dateTimestamp = result
                datePickerSetting.timestamp = System.currentTimeMillis()
                datePickerSetting.latestEdition = mLatestEdition

                ReaderManagerInstance.getInstance().preferenceManager.setDatePickerValue(mNewsstandManager?.mSinglePublicationId, datePickerSetting)
                mNewsstandManager?.downloadPubGroups(mDateTimestamp)
            } else {
                if(dateFormatted == DateUtils.convertMillisToDateWithSuffix(today)){
                    handleSwipeRefresh()
                }else{
                    Log.d(javaClass.simpleName, "handleDatePicked: date is in the future")
                }
            }
        }
    }


    /**
     * A null edition or a missing activity does nothing. An edition that is not downloaded while
     * offline shows the blocked message instead of loading.
     */
    override fun handleLoadEdition(edition: ReaderEdition?) {
        try {
            activity?.let { fragmentActivity ->
                if (edition != null && !edition.isDownloaded && !NetworkUtils.isConnected(activity)) {
                    showDownloadBlocked()
                } else {
                    edition?.let {
                        if (ReaderManagerInstance.getInstance().securityManager.hasAccess("Reader", false, edition.editionGuid, edition.publicationId)) {
                            mNewsstandManager?.loadEdition(fragmentActivity, edition)
                        } else {
                            // Without access, the security manager is told about the failure; the
                            // edition opens only if its listener later reports success, and a
                            // failure is ignored.
                            ReaderManagerInstance.getInstance().securityManager.notifyAccessCheckFailure(ISecurityCheckListener.ACCESS_RESPONSE.INVALID_ACCESS, object : ISecurityCheckListener {
                                override fun success() {
                                    mNewsstandManager?.loadEdition(fragmentActivity, edition)
                                }

                                override fun failed(e: ContentException?) {
                                }

                            })
                        }
                    }
                }
            }
        } catch (e: Exception) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG, e))
        }

    }


    /**
     * Clears the picked date, the remembered newest edition and the saved setting, then reloads
     * groups without a date, which ends in an unfiltered archive.
     */
    override fun handleSwipeRefresh() {
        mDateTimestamp = null
        mLatestEdition = null
        ReaderManagerInstance.getInstance().preferenceManager.setDatePickerValue(mNewsstandManager?.mSinglePublicationId, null)
        mNewsstandManager?.downloadPubGroups()
    }

    /**
     * Runs the parent's load before choosing the items to show.
     */
    override fun loadArchive() {
        super.loadArchive()
        try {
            val datepickerFlag = mNewsstandManager?.showDatePicker ?: false

            mArchiveAdapter?.setShowDatePicker(datepickerFlag)

            var items: List<ReaderEdition>?

            if (datepickerFlag) {
                // With the date picker on, the stored setting decides the filter, so a date picked
                // earlier still applies after the fragment is rebuilt.
                val datePickerSetting = ReaderManagerInstance.getInstance().preferenceManager.getDatePickerValue(mNewsstandManager?.mSinglePublicationId)
                mDateTimestamp = datePickerSetting?.dateTimestamp

                val todayInUtc = MaterialDatePicker.todayInUtcMilliseconds()

                items =
                        mDateTimestamp?.let { dateTimestamp ->
                            mArchiveAdapter?.setDateFormatted(DateUtils.convertMillisToDateWithSuffix(dateTimestamp))

                            mNewsstandManager?.mPublicationGroup?.mArchive?.let { originalArchive ->
                                val filteredList = originalArchive.filter { edition ->
                                    val editionDate = try {
                                        // Parses in UTC to match picker timestamps, which are UTC
                                        // midnights. A date that fails to parse, or parses to
                                        // null, counts as today, and since a stored pick is always
                                        // before today, such an edition is filtered out.
                                        edition.dateFormatter.timeZone = TimeZone.getTimeZone("UTC")
                                        edition.dateFormatter.parse(edition.date)?.time ?: todayInUtc
                                    } catch (e: ParseException) {
                                        todayInUtc
                                    }
                                    // Keeps editions on or before the picked day. Example: picked
                                    // 10 March, editions dated 9, 10 and 11 March keep 9 and 10.
                                    editionDate <= dateTimestamp
                                }.toMutableList()

                                // The edition saved as newest when the date was picked goes back
                                // in at index 0 when the filter dropped it, so it stays first.
                                datePickerSetting?.latestEdition?.let {
                                    if (filteredList.none { e -> e.editionGuid.equals(it.editionGuid, true) }) {
                                        filteredList.add(0, it)
                                    }
                                }

                                filteredList
                            }
                        } ?: mNewsstandManager?.mPublicationGroup?.mArchive
            } else {
                items = mNewsstandManager?.mPublicationGroup?.mArchive
            }
            // Only the unfiltered list's first item counts as newest; with a date filter on, the
            // remembered value is left as it was.
            if (mDateTimestamp == null && !items.isNullOrEmpty()) {
                mLatestEdition = items[0]
            }

            // Hands the adapter a copy, so later changes to the manager's archive do not change
            // the shown rows.
            mArchiveAdapter?.setItems(items?.toList())
            // Stops the next onResume from refreshing rows the adapter has just bound.
            justLoaded = true
            // Attaches the adapter on the container's message queue rather than during this call.
            mArchiveContainer?.post {
                mArchiveContainer?.adapter = mArchiveAdapter
            }
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).also {
                it.setInternalException(t)
            })
        }
    }

    /**
     * Does nothing for null groups. Registers for download updates before loading, so edition
     * progress reaches updateDownloads.
     */
    override fun loadPublicationGroups(publications: PublicationGroup?) {
        publications?.let {
            try {
                mNewsstandManager?.setUpdatesListener { pageCollection ->
                    try {
                        // Updates that are not a ReaderEdition arrive as null, which
                        // updateDownloads ignores.
                        updateDownloads(pageCollection as? ReaderEdition)
                    } catch (t: Throwable) {
                        NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).also {
                            it.setInternalException(t)
                        })
                    }
                }

                downloadsComplete()
                loadArchive()
            } catch (t: Throwable) {
                NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).also {
                    it.setInternalException(t)
                })
            }
        }
    }

    override fun onDestroy() {
        try {
            // Removes the update listener so the manager stops calling this fragment after it is
            // destroyed.
            mNewsstandManager?.setUpdatesListener(null)
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).also {
                it.setInternalException(t)
            })
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        try {
            useGridArchive()

            // After returning to the screen, redraws only rows whose editions the edition manager
            // reports as still in progress, so their download state is current.
            if (!justLoaded) {
                val count = mArchiveAdapter?.itemCount ?: 0
                if (count > 0) {
                    val manager = ReaderManagerInstance.getInstance()?.editionManager
                    var x = 0
                    while (x < count) {
                        mArchiveAdapter?.items?.get(x)?.let {
                            if (manager?.isInProgress(it.editionGuid) == true) {
                                mArchiveAdapter?.notifyItemChanged(x)
                            }
                        }
                        x++
                    }
                }
            }

            // Reset on every resume, so only the first resume after a load is skipped.
            justLoaded = false

        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    override fun showDatePicker(btn1: TextView?, btn2: TextView?) {
        try {
            // The picker allows dates from the manager's start timestamp, when set, up to today;
            // it opens on the current picked date or on today.
            val startTimestamp = mNewsstandManager?.datePickerStartTimestamp

            val today = MaterialDatePicker.todayInUtcMilliseconds()
            val defaultDate = mDateTimestamp ?: today

            val constraintsBuilder = CalendarConstraints.Builder()
            constraintsBuilder.setEnd(today)
            startTimestamp?.let {
                constraintsBuilder.setStart(it)
            }

            val datePicker = MaterialDatePicker.Builder.datePicker()
                    .setSelection(defaultDate)
                    .setTitleText("Select date")
                    .setCalendarConstraints(constraintsBuilder.build())
                    .build()

            // Only a confirmed choice is handled; cancel, negative and dismiss do nothing.
            datePicker.addOnPositiveButtonClickListener { dateSelected: Long ->
                handleDatePicked(btn1, dateSelected)
            }
            datePicker.addOnNegativeButtonClickListener { }
            datePicker.addOnCancelListener { }
            datePicker.addOnDismissListener { }
            datePicker.show(childFragmentManager, "archive_datepicker")
        } catch (e: Exception) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }


    }

    /**
     * Finds the first row whose edition GUID matches, ignoring case, and redraws only that row. An
     * empty list gives count -1 and the loop does not run.
     */
    override fun updateDownloads(pageCollection: ReaderEdition?) {
        try {
            if (pageCollection != null && mArchiveAdapter != null) {
                mArchiveAdapter?.items?.let { archive ->
                    val count = archive.size - 1
                    for (i in 0..count) {
                        if (archive[i] != null) {
                            if (archive[i].editionGuid != null && archive[i].editionGuid!!.equals(pageCollection.editionGuid, true)) {
                                // The row change is posted through mUIHandler, not applied directly
                                // on this call.
                                mUIHandler?.post {
                                    try {
                                        mArchiveAdapter?.notifyItemChanged(i)
                                    } catch (t: Throwable) {
                                        NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).also {
                                            it.setInternalException(t)
                                        })
                                    }
                                }
                                // Stops after the first match, so a repeated GUID further down the
                                // list is not redrawn.
                                return
                            }
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).also {
                it.setInternalException(t)
            })
        }

    }
}
