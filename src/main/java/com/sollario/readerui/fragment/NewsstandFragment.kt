/*
 * Shows a list of magazine editions on a newsstand screen and opens an edition when its row is
 * tapped, fetching it first if it is not yet on the device. After the base class delivers a
 * publication group, loadPublicationGroups calls loadMagazines, which builds the adapter from
 * mNewsstandManager's group and shows or hides the container box. A tap marks its row as loading
 * and asks the content manager for that edition. A downloaded edition is opened right away;
 * otherwise downloadEditions fetches the publication and its first edition is opened.
 * resetLoadingStatus clears the loading row again, and every step catches Throwable and passes it
 * to reportError instead of letting it propagate.
 */
package com.sollario.readerui.fragment

import android.app.Activity
import android.content.Intent
import android.view.View
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.ReaderPublication
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.readerui.R
import com.sollario.readerui.activity.PSArchiveActivity
import com.sollario.readerui.component.NewsstandManager.Companion.reportError
import com.sollario.readerui.component.adapter.BasicNewsstandAdapter
import com.sollario.readerui.component.adapter.MagazinesAdapter
import com.sollario.readerui.component.model.PublicationGroup
import com.sollario.readerui.widget.PSTitledContentRecycler
import com.sollario.utilities.NetworkUtils

/**
 * Every member is protected open, so a subclass can replace any single step, such as the layout,
 * view lookup, click handling or download, while keeping the rest of the flow.
 */
open class NewsstandFragment : BasePublicationFragment() {

    companion object {
        /**
         * Used as the source tag of every ContentException reported from this class.
         */
        val TAG: String = NewsstandFragment::class.java.simpleName
    }

    /**
     * Stays null until setupMagazines finds it in the layout, and receives the adapter in
     * loadMagazines.
     */
    protected open var mMagazinesContainer: PSTitledContentRecycler? = null
    /**
     * Its visibility is the only thing checkHasMagazines changes: VISIBLE when there are
     * magazines, GONE otherwise.
     */
    protected open var mMagazinesContainerBox: View? = null
    /**
     * Created in loadMagazines. Before that, every handler that reaches it through ?. does
     * nothing.
     */
    protected open var mMagazinesAdapter: BasicNewsstandAdapter? = null

    protected open var mArchiveButton: View? = null

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun getLayout(): Int {
        return R.layout.ps_fragment_newsstand
    }

    /**
     * The magazine views are looked up before the archive button. Each helper also catches its own
     * errors, so this outer catch only sees what escapes them.
     */
    override fun setupViews(rootView: View?) {
        super.setupViews(rootView)

        try {
            setupMagazines(rootView)
            setupArchiveButton(rootView)
        } catch (ex: Throwable) {
            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, ex))
        }

    }

    protected open fun setupArchiveButton(rootView: View?) {
        try {
            // If the layout lacks this id, the lookup yields null and no click listener is
            // attached.
            mArchiveButton = rootView?.findViewById(R.id.ps_newsstand_archiveButton)
            mArchiveButton?.setOnClickListener { handleArchiveClicked() }
        } catch (ex: Throwable) {
            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, ex))
        }

    }

    protected open fun setupMagazines(rootView: View?) {
        try {
            mMagazinesContainerBox = rootView?.findViewById(R.id.ps_newsstand_magazinesContainerBox)
            mMagazinesContainer = rootView?.findViewById(R.id.ps_newsstand_magazinesContainer)
        } catch (ex: Throwable) {
            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, ex))
        }

    }

    /**
     * Reads the row index stored on the view under R.id.tag_metaPosition. A null view or a tag
     * that is not an Int makes the cast throw, and the outer catch reports it. An index of -1
     * means the view has no row, and the click is ignored.
     */
    protected open fun handleMagazineClick(view: View?) {
        try {
            val position: Int = view?.getTag(R.id.tag_metaPosition) as Int
            if (position != -1) {
                // An index outside the item list throws here and is reported by the outer catch. A
                // null entry is skipped without marking anything as loading.
                val magazine: ReaderEdition? = mMagazinesAdapter?.items?.get(position)

                if (magazine != null) {
                    // The row is marked as loading before the request starts. notifyItemChanged is
                    // posted through mUIHandler so the row redraws with its loading state on the
                    // UI thread.
                    mMagazinesAdapter?.setMLoadingItem(position)
                    mUIHandler?.post {
                        try {
                            mMagazinesAdapter?.notifyItemChanged(position)
                        } catch (ex: Throwable) {
                            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, ex))
                        }

                    }

                    // The entry's lastModified travels with the request, so the content manager
                    // receives the list entry's own timestamp.
                    val options = ContentOptions()
                    options.lastModified = magazine.lastModified
                    // Kept under a separate name for the download fallback used in both the
                    // delivered and the failed branches.
                    val publication: ReaderEdition = magazine


                    ReaderManagerInstance.getInstance().contentManager.getEdition(
                            magazine.editionGuid,
                            options,
                            object : IContentManager.IContentListener<PageCollection> {
                                override fun deliverContent(pageCollection: PageCollection?) {
                                    try {
                                        // Only a delivered ReaderEdition is acted on. A null or
                                        // any other PageCollection leads to no further call from
                                        // this listener.
                                        if (pageCollection is ReaderEdition) {
                                            if (pageCollection.isDownloaded) {
                                                // The loading mark is cleared before opening,
                                                // because this loadEdition call passes no completion
                                                // callback that could clear it later.
                                                resetLoadingStatus()

                                                val activity: Activity? = activity
                                                if (activity != null) {
                                                    mNewsstandManager?.loadEdition(activity, pageCollection, null)
                                                }

                                            } else {
                                                // Not on the device yet: the publication is fetched,
                                                // and its first edition is opened. The loading mark
                                                // is cleared only when that load completes.
                                                downloadEditions(publication, { it ->
                                                    try {
                                                        // A null publication or one with an editionCount of
                                                        // 0 has nothing to open, so only the loading mark is
                                                        // cleared.
                                                        if (it != null && it.editionCount > 0) {
                                                            val activity1: Activity? = activity
                                                            if (activity1 != null) {
                                                                mNewsstandManager?.loadEdition(activity1, it.editions?.get(0), {
                                                                    try {
                                                                        resetLoadingStatus()
                                                                    } catch (ex1: Throwable) {
                                                                        reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, ex1))
                                                                    }

                                                                })
                                                            }

                                                        } else {
                                                            resetLoadingStatus()
                                                        }
                                                    } catch (ex2: Throwable) {
                                                        reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, ex2))
                                                    }

                                                })
                                            }
                                        }
                                    } catch (ex: Throwable) {
                                        reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, ex))
                                    }

                                }

                                // On failure the exception is only printed. The same fallback as
                                // the not-downloaded branch then runs: fetch the publication and
                                // open its first edition.
                                override fun failed(contentException: ContentException?) {
                                    try {
                                        contentException?.printStackTrace()
                                        downloadEditions(publication, { it ->
                                            try {
                                                if (it != null && it.editionCount > 0) {
                                                    val activity1: Activity? = activity
                                                    if (activity1 != null) {
                                                        mNewsstandManager?.loadEdition(activity1, it.editions?.get(0), {
                                                            resetLoadingStatus()
                                                        })
                                                    }

                                                } else {
                                                    resetLoadingStatus()
                                                }
                                            } catch (ex1: Throwable) {
                                                reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, ex1))
                                            }

                                        })
                                    } catch (ex2: Throwable) {
                                        reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, ex2))
                                    }

                                }
                            }
                    )

                }

            }
        } catch (ex3: Throwable) {
            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, ex3))
        }

    }

    /**
     * Nothing happens while the fragment has no activity. The archive screen receives the main
     * publication's id under the key "publicationGuid"; this is null if the manager, group or main
     * publication is missing.
     */
    protected open fun handleArchiveClicked() {
        val activity = activity
        if (activity != null) {
            try {
                val intent: Intent = Intent(activity, PSArchiveActivity::class.java)

                val newsstandManager = mNewsstandManager
                intent.putExtra("publicationGuid", newsstandManager?.mPublicationGroup?.mMainPublication?.publicationId)


                activity.startActivity(intent)
            } catch (ex: Throwable) {
                reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, ex))
            }

        }
    }

    /**
     * Fetches the publication's content and hands the result to listener. When there is no
     * network, the blocked message is shown, the loading mark is cleared, and listener is never
     * called.
     */
    protected open fun downloadEditions(publication: ReaderEdition?, listener: (ReaderPublication?) -> Unit) {
        try {
            if (!NetworkUtils.isConnected(context)) {
                showDownloadBlocked()
                resetLoadingStatus()
            } else {
                // Hands the fetched publication to the caller, or clears the loading state on failure
                val contentListener: IContentManager.IContentListener<ReaderPublication> = object : IContentManager.IContentListener<ReaderPublication> {
                    // Called with whatever the content manager delivers, null included. The
                    // callers above check for null and for an empty edition count themselves.
                    override fun deliverContent(content: ReaderPublication?) {
                        try {
                            listener(content)
                        } catch (ex: Throwable) {
                            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, ex))
                        }
                    }

                    // A failed fetch never reaches listener, so the loading mark is cleared here
                    // instead.
                    override fun failed(contentException: ContentException?) {
                        try {
                            resetLoadingStatus()
                        } catch (ex: Throwable) {
                            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, ex))
                        }
                    }
                }
                // The default publication options are built from the publication id (null if
                // publication is null), and then their date is cleared before the request.
                val downloadOptionsDownload = PSUtils.createDefaultPublicationContentOptions(publication?.publicationId, false)
                downloadOptionsDownload.date = null
                ReaderManagerInstance.getInstance().contentManager.getPublication(downloadOptionsDownload, contentListener)
            }
        } catch (ex: Throwable) {
            // Unlike the other handlers, the cause is attached through internalException rather
            // than passed to the constructor.
            val re = ContentException(ContentException.Reason.EXCEPTION, TAG)
            re.internalException = ex
            reportError(re)
        }
    }

    /**
     * A new adapter replaces any earlier one on each call. The first click listener routes row
     * taps to handleMagazineClick. The second listener deliberately does nothing.
     */
    protected open fun loadMagazines() {
        try {
            mMagazinesAdapter = MagazinesAdapter(View.OnClickListener { v ->
                try {
                    handleMagazineClick(v)
                } catch (ex: Throwable) {
                    reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, ex))
                }

            }, View.OnClickListener { /*NOTHING*/ })
            // Lets the adapter show the download-blocked message when a blocked row is tapped.
            mMagazinesAdapter?.blockedClickHandler = {
                try {
                    showDownloadBlocked()
                } catch (ex: Throwable) {
                    reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, ex))
                }

            }

            val magazineAdapter = mMagazinesAdapter
            if (magazineAdapter != null) {
                // The adapter is filled from the manager's current group. If the manager or group
                // is null, setItems receives null.
                magazineAdapter.setItems(mNewsstandManager?.mPublicationGroup?.mMagazines)
            }

            // Three format strings from the app's resources: two accepted input date formats and
            // one output format for the magazine rows.
            mMagazinesAdapter?.setDateFormats(
                    ReaderManagerInstance.getInstance().applicationContext.resources.getString(R.string.ps_dateFormat_magazines_input),
                    ReaderManagerInstance.getInstance().applicationContext.resources.getString(R.string.ps_dateFormat_magazines_inputSecond),
                    ReaderManagerInstance.getInstance().applicationContext.resources.getString(R.string.ps_dateFormat_magazines_output))

            mMagazinesContainer?.setAdapter(mMagazinesAdapter)

            // Runs after the adapter is filled, so the item count it reads reflects the new list.
            checkHasMagazines()
        } catch (ex: Throwable) {
            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, ex))
        }

    }

    protected open fun checkHasMagazines() {
        try {
            // The count is read right away, and a missing adapter counts as 0. The visibility
            // change is posted to the box's own message queue, so it runs on the UI thread.
            val hasMagazines = mMagazinesAdapter?.itemCount ?: 0
            mMagazinesContainerBox?.post {
                try {
                    mMagazinesContainerBox?.visibility = if (hasMagazines > 0) View.VISIBLE else View.GONE
                } catch (ex: Throwable) {
                    reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, ex))
                }

            }
        } catch (ex: Throwable) {
            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, ex))
        }
    }


    /**
     * The base class handles the group first. The magazine list is rebuilt only when a non-null
     * group arrives.
     */
    override fun loadPublicationGroups(publications: PublicationGroup?) {
        super.loadPublicationGroups(publications)
        publications?.let {
            try {
                loadMagazines()
            } catch (ex: Throwable) {
                reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, ex))
            }
        }
    }

    /**
     * Remembers which row was loading, resets the mark to -1 (no row), and then redraws that old
     * row on the UI thread so its loading state disappears. With no adapter, the remembered index
     * is -1.
     */
    override fun resetLoadingStatus() {
        super.resetLoadingStatus()

        try {
            val oldLoading = mMagazinesAdapter?.getMLoadingItem() ?: -1
            mMagazinesAdapter?.setMLoadingItem(-1)
            mUIHandler?.post {
                try {
                    mMagazinesAdapter?.notifyItemChanged(oldLoading)
                } catch (ex: Throwable) {
                    reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, ex))
                }
            }
        } catch (ex: Throwable) {
            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, ex))
        }

    }

    /**
     * Redraws the row whose edition matches the given one after the base class has processed it. A
     * null edition, missing adapter or missing list changes nothing.
     */
    override fun updateDownloads(pageCollection: ReaderEdition?) {
        super.updateDownloads(pageCollection)

        if(pageCollection != null) {
            try {
                if(mMagazinesAdapter != null) {
                    val items: List<ReaderEdition?>? = mMagazinesAdapter?.items
                    if(items != null) {
                        items?.let {
                            var edition: ReaderEdition? = null
                            // Walks the rows in order and stops at the first match. The GUID
                            // comparison ignores case, so a list with GUIDs "a1" and "b2" and an
                            // update for "B2" redraws row 1 only.
                            for (i in 0..it.size - 1) {
                                edition = items[i]
                                if (edition != null && edition?.editionGuid != null) {
                                    if (edition?.editionGuid?.equals(pageCollection.getEditionGuid(), ignoreCase = true)!!) {
                                        // The index is copied into a val so the posted runnable
                                        // captures this match's position.
                                        val position = i
                                        mUIHandler?.post {
                                            try {
                                                mMagazinesAdapter?.notifyItemChanged(position)
                                            } catch (ex: Throwable) {
                                                reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, ex))
                                            }
                                        }

                                        break
                                    }

                                }
                            }
                        }
                    }
                }
            } catch (ex: Throwable) {
                reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, ex))
            }

        }
    }

}
