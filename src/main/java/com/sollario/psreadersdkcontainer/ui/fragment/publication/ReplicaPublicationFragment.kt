/*
 * Shows one publication's edition archive through a ReplicaEditionArchiveAdapter. Tapping an
 * edition loads it, and the adapter's date control either opens a date picker or, when reset is
 * requested, refreshes the list. archiveDateAsEditionName is copied into the adapter only inside
 * createAdapter, so it must be set before the adapter is built. setupViews adds a spacing
 * decoration once, a configuration change reloads the archive, and onDestroy drops the adapter
 * references.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.publication

import android.content.res.Configuration
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sollario.psreadersdk.widget.ItemOffsetDecoration
import com.sollario.psreadersdkcontainer.R
import com.sollario.psreadersdkcontainer.adapter.ReplicaEditionArchiveAdapter
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.BasicContentAdapter
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.readerui.fragment.BasePublicationFragment
import com.sollario.readerui.fragment.NewsstandFragment

open class ReplicaPublicationFragment : BasePublicationFragment() {

    /**
     * Set by ReplicaEditionPublication when it creates this fragment.
     */
    var archiveDateAsEditionName = false

    protected open fun addItemDecorationToArchive(recyclerView: RecyclerView){
        try {
            // The decoration is added only when the list has none at all, so repeated setupViews
            // calls do not stack spacing.
            if (recyclerView.itemDecorationCount == 0) {
                recyclerView.context?.resources?.let {
                    // Uses the readerui module's padding_large, not this app's resource.
                    val offset: Int = it.getDimensionPixelSize(com.sollario.readerui.R.dimen.padding_large)
                    recyclerView.addItemDecoration(ItemOffsetDecoration(offset, offset, true,true))
                }
            }
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).apply {
                setInternalException(t)
            })
        }
    }

    override fun createAdapter(): BasicContentAdapter<ReaderEdition>? {
        try {
            // The click listeners work as in the group view. The extra DatePickerClickListener
            // decides between a reset and the date picker.
            return ReplicaEditionArchiveAdapter(getArchiveItemLayout(),getArchiveLoadingItemLayout(),getArchiveItemZeroLayout(),getArchiveLoadingItemZeroLayout(),View.OnClickListener { v ->
                val position = v.getTag(R.id.tag_metaPosition) as Int
                val edition = mArchiveAdapter?.items?.get(position)
                handleLoadEdition(edition)
            },View.OnClickListener { _ ->
            },object : ContentViewHolder.DatePickerClickListener {
                override fun onClick(
                    txtDate: TextView?,
                    txtDateHidden: TextView?,
                    resetDate: Boolean
                ) {
                    // A reset request refreshes the archive instead of opening the picker.
                    if (resetDate == true){
                        handleSwipeRefresh()
                    } else {
                        showDatePicker(txtDate,txtDateHidden)
                    }
                }

            }).apply {
                blockedClickHandler = {
                    try {
                        showDownloadBlocked()
                    } catch (t: Throwable) {
                        NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).apply {
                            setInternalException(t)
                        })
                    }
                }

                // The qualified this is needed because the adapter has a property of the same
                // name.
                this.archiveDateAsEditionName = this@ReplicaPublicationFragment.archiveDateAsEditionName
            }
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).apply {
                setInternalException(t)
            })
            // On failure the parent's adapter is used instead.
            return super.createAdapter()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        try {
            // The archive is reloaded after a configuration change such as rotation. Errors are
            // tagged with this class's simple name rather than NewsstandFragment.TAG.
            loadArchive()
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName).apply {
                setInternalException(t)
            })
        }
    }

    override fun setupViews(rootView: View?) {
        super.setupViews(rootView)
        try {
            mArchiveContainer?.let {
                addItemDecorationToArchive(it)
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The references are cleared after the parent's teardown, so the fragment and list no
        // longer hold the adapters.
        mLayoutAdapter = null
        mArchiveContainer?.adapter = null
    }
}
