/*
 * Shows the archive of editions in a RecyclerView through an ArchiveAdapter and opens an edition
 * when its row is tapped. Before opening, it checks whether the edition is downloaded, whether the
 * device is online and whether security access is granted. loadPublicationGroups registers an
 * updates listener on the newsstand manager, which sends each updated edition to updateDownloads
 * to redraw its row, and onDestroy removes that listener again. The justLoaded flag links
 * loadArchive and onResume so that a resume right after loading skips a full redraw. Every failure
 * is wrapped in a ContentException and passed to NewsstandManager.reportError instead of being
 * thrown.
 */
package com.sollario.readerui.fragment

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.ArchiveAdapter
import com.sollario.readerui.component.adapter.BasicContentAdapter
import com.sollario.readerui.component.model.PublicationGroup
import com.sollario.utilities.NetworkUtils

open class RecycledPublicationFragment : AbstractSimplifiedPublicationFragment() {
    override fun createAdapter(): BasicContentAdapter<ReaderEdition>? {
        try {
            // The row click reads the Int stored under R.id.tag_metaPosition on the clicked view
            // and uses it as an index into the items of the mArchiveAdapter field, not the local
            // adapter, so it finds an edition only once that field holds the list. The second
            // click handler does nothing.
            val archiveAdapter: ArchiveAdapter =
                ArchiveAdapter(
                    getArchiveItemLayout(),
                    getArchiveLoadingItemLayout(),
                    { v: View? -> handleLoadEdition((v!!.getTag(R.id.tag_metaPosition) as Int).let { mArchiveAdapter?.getItems()?.get(it) }) },
                    { v: View? -> run {} })
            // Taps on blocked rows show the download-blocked message, and any failure while
            // showing it is reported rather than thrown.
            archiveAdapter.blockedClickHandler = {
                try {
                    showDownloadBlocked()
                } catch (t: Throwable) {
                    val contentException = ContentException(
                                ContentException.Reason.EXCEPTION,
                                NewsstandFragment.TAG
                            )
                    contentException.setInternalException(t)
                    NewsstandManager.reportError(contentException)
                }

            }
            return archiveAdapter
        } catch (t: Throwable) {
            // If the adapter cannot be built, the error is reported and the method falls through
            // to return null.
            val contentException = ContentException(
                        ContentException.Reason.EXCEPTION,
                        NewsstandFragment.TAG
                    )
            contentException.setInternalException(t)
            NewsstandManager.reportError(contentException)
        }
        return null
    }

    override fun updateDownloads(pageCollection: ReaderEdition?) {
        try {
            // An update with no edition, or arriving before the adapter exists, is ignored.
            if (pageCollection == null || mArchiveAdapter == null) {
                return
            }

            val items = mArchiveAdapter!!.getItems()
            if (items == null) {
                return
            }
            // count is the last index, so an empty list gives -1 and the loop is skipped; with 3
            // items the loop runs over i = 0, 1, 2.
            val count: Int = items.size - 1
            if (count >= 0) {
                for (i in 0 .. count) {
                    val edition: ReaderEdition? = items.get(i)
                    if (edition != null) {
                        val pubId = edition.id
                        if (pubId != null) {
                            // Ids match ignoring case, so "ABC" matches "abc".
                            if (pubId.equals(pageCollection.id, true)) {
                                // The redraw is posted through mUIHandler, so nothing is redrawn
                                // when mUIHandler is null. The index i is the one found during this
                                // scan.
                                mUIHandler?.post {
                                    try {
                                        mArchiveAdapter?.notifyItemChanged(i)
                                    } catch (t: Throwable) {
                                        val contentException = ContentException(
                                                ContentException.Reason.EXCEPTION,
                                            NewsstandFragment.TAG,
                                            )
                                        contentException.setInternalException(t)
                                        NewsstandManager.reportError(contentException)
                                    }
                                }
                                // Only the first matching row is redrawn; a later row with the
                                // same id keeps its old state.
                                break
                            }
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            val contentException = ContentException(
                                ContentException.Reason.EXCEPTION,
                NewsstandFragment.TAG
            )
            contentException.setInternalException(t)
            NewsstandManager.reportError(contentException)
        }
    }

    protected open fun hideNoItems() {
       //Do Nothing
    }

    protected open fun showNoItems() {
        //Do Nothing
    }

    /**
     * Returns the archive list of the manager's publication group, or null when the manager or the
     * group is missing; loadArchive treats null the same as an empty list.
     */
    protected open fun getItems(): MutableList<ReaderEdition?>? {
        var archive: MutableList<ReaderEdition?>? = null
        if (mNewsstandManager != null && mNewsstandManager!!.mPublicationGroup != null) {
            archive = mNewsstandManager!!.mPublicationGroup?.mArchive
        }

        return archive
    }

    override fun handleLoadEdition(edition: ReaderEdition?) {
        try {
            val activity: FragmentActivity? = getActivity()
            if (activity != null) {
                // A tap on an edition that is not downloaded while offline only shows the blocked
                // message. Downloaded editions still open offline, and a null edition does
                // nothing.
                if (edition != null && !edition.isDownloaded() && !NetworkUtils.isConnected(getActivity())) {
                    showDownloadBlocked()
                } else if (edition != null) {
                    if (ReaderManagerInstance.getInstance().securityManager.hasAccess(
                            "Reader",
                            edition.id,
                            edition.publicationId
                        )
                    ) {
                        if (mNewsstandManager != null) {
                            mNewsstandManager!!.loadEdition(activity, edition)
                        }
                    } else {
                        // When access is denied, the security manager is told INVALID_ACCESS. If
                        // it later reports success, the same edition is loaded with the activity
                        // captured here; a failure is ignored.
                        ReaderManagerInstance.getInstance().securityManager.notifyAccessCheckFailure(
                            ISecurityCheckListener.ACCESS_RESPONSE.INVALID_ACCESS,
                            object : ISecurityCheckListener {
                                override fun success() {
                                    if (mNewsstandManager != null) {
                                        mNewsstandManager!!.loadEdition(activity, edition)
                                    }
                                }

                                override fun failed(contentException: ContentException?) {
                                    //DO NOTHING
                                }
                            })
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            NewsstandManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    NewsstandFragment.TAG,
                    e
                )
            )
        }
    }

    /**
     * A swipe refresh only asks the manager to download the publication groups again, and does
     * nothing when there is no manager.
     */
    override fun handleSwipeRefresh() {
        if (mNewsstandManager != null) {
            mNewsstandManager!!.downloadPubGroups()
        }
    }

    /**
     * Date picking has no effect in this fragment.
     */
    override fun handleDatePicked(button: TextView?, timestamp: Long?) {
    }

    override fun showDatePicker(startButton: TextView?, endButton: TextView?) {
    }

    override fun onDestroy() {
        try {
            // Removing the listener set in loadPublicationGroups stops the manager from routing
            // updates to this fragment after it is destroyed.
            if (mNewsstandManager != null) {
                mNewsstandManager!!.setUpdatesListener(null)
            }
        } catch (t: Throwable) {
            val contentException = ContentException(
                        ContentException.Reason.EXCEPTION,
                NewsstandFragment.TAG
            )
            contentException.setInternalException(t)
            NewsstandManager.reportError(contentException)
        }
        super.onDestroy()
    }

    override fun loadArchive() {
        // The base loading runs first, then this fragment fills the adapter.
        super.loadArchive()

        try {
            // Tells the next onResume that the list was just filled, so it can skip redrawing
            // every row.
            justLoaded = true
            val items = getItems()
            if (items != null && items.isNotEmpty()) {
                hideNoItems()
                val archiveAdapter: BasicContentAdapter<ReaderEdition>? = mArchiveAdapter
                if (archiveAdapter != null) {
                    // Items are handed to the adapter before the adapter is attached to the
                    // container.
                    archiveAdapter.setItems(items)
                }

                val archiveContainer: RecyclerView? = mArchiveContainer
                if (archiveContainer != null) {
                    // setAdapter runs later on the container's message queue and reads the
                    // mArchiveAdapter field at that moment, not the local copy.
                    archiveContainer.post(Runnable { // set the adapter on the UI thread
                        try {
                            mArchiveContainer?.setAdapter(mArchiveAdapter)
                        } catch (t: Throwable) {
                            val contentException = ContentException(
                                ContentException.Reason.EXCEPTION,
                                TodaysPaperFragment.TAG
                            )
                            contentException.setInternalException(t)
                            NewsstandManager.reportError(contentException)
                        }
                    })
                }
            } else {
                // An empty or missing archive only calls showNoItems, which does nothing unless a
                // subclass overrides it.
                showNoItems()
            }
        } catch (t: Throwable) {
            val contentException =
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    NewsstandFragment.TAG
                )
            contentException.setInternalException(t)
            NewsstandManager.reportError(contentException)
        }
    }

    override fun loadPublicationGroups(publications: PublicationGroup?) {
        try {
            if (mNewsstandManager != null) {
                // The safe cast turns any update that is not a ReaderEdition into null, and
                // updateDownloads then returns without redrawing.
                mNewsstandManager!!.setUpdatesListener { pageCollection: PageCollection? ->
                    try {
                        updateDownloads(pageCollection as? ReaderEdition)
                    } catch (t: Throwable) {
                        val contentException = ContentException(
                            ContentException.Reason.EXCEPTION,
                            NewsstandFragment.TAG
                        )
                        contentException.setInternalException(t)
                        NewsstandManager.reportError(contentException)
                    }
                }
            }

            // downloadsComplete runs before loadArchive, and the listener is already in place when
            // the list is filled.
            downloadsComplete()
            loadArchive()
        } catch (t: Throwable) {
            val contentException = ContentException(
                ContentException.Reason.EXCEPTION,
                NewsstandFragment.TAG
            )
            contentException.setInternalException(t)
            NewsstandManager.reportError(contentException)
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // Every row is redrawn only when justLoaded is false. It is cleared afterwards here
            // and set to true in loadArchive.
            if (!justLoaded) {
                val adapter = mArchiveAdapter
                if (adapter != null) {
                    // Redraws rows 0 to count-1, so with 5 rows it makes five notifyItemChanged
                    // calls.
                    val count = adapter.getItemCount()
                    var i = 0
                    while (i < count) {
                        adapter.notifyItemChanged(i)
                        i++
                    } //Todo use single update not ALL.
                }
            }

            // Cleared whether or not rows were redrawn, so only the first resume after loadArchive
            // skips the redraw.
            justLoaded = false
        } catch (t: Throwable) {
            val contentException = ContentException(
                ContentException.Reason.EXCEPTION,
                javaClass.simpleName,
                t
            )
            NewsstandManager.reportError(contentException)
        }
    }
}
