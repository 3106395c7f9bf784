package com.sollario.readerui.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.PublicationGroup
import java.util.HashMap

/**
 * BasePaperFragment is a base fragment class for displaying a list of publications while
 * leaving the UI up to any class which extends this.
 */
public abstract class BasePaperFragment(protected open var mReadyListener: (() -> Unit)? = null) : BaseFragment() {

    // UI
    protected var mNewsstand: UIBaseFragment<ReaderEdition, PublicationGroup>? = null

    // Handle the downloading of editions
    protected var mNewsstandManager: NewsstandManager? = null

    // Attach api key to manager for remote requests
    public var mApiKey: String? = null

    // Use grid mode on thumbnails?
    public var shouldUseGrid: Boolean = false

    // If the publication is not ready to receive restored PublicationGroup, we will queue
    // it as a runnable, to be run when it is ready
    protected var mContentNeedsLoading: Runnable? = null

    /**
     * Get the publicationGroupId
     */
    abstract fun getPublicationGroupId(): String?

    // Should the date picker be shown
    open fun shouldShowDatePicker(): Boolean {
        return false
    }

    // When was the earliest date possible for the date picker?
    open fun getDatePickerStartTimestamp(): Long? {
        return null
    }

    /**
     * A null format is passed on to the manager unchanged.
     */
    open fun getEditionDateFormat(): String? {
        return null
    }

    // Should SDK remember last page viewed in edition?
    open fun isSaveEditionLastViewedPage(): Boolean {
        // By default, the last viewed page of an edition is remembered.
        return true
    }

    /**
     * Get the single publicationId
     */
    abstract fun getSinglePublicationId(): String?

    /**
     * Get a new UIBaseFragment for viewing this particular
     * PublicationGroup data.  Each reader type implements its own
     * version of the fragment.
     */
    abstract fun createPublicationFragment(): UIBaseFragment<ReaderEdition, PublicationGroup>?

    /**
     * Get an existing UIBaseFragment from our child FragmentManager
     */
    @Suppress("UNCHECKED_CAST")
    protected open fun getExistingPublicationFragment(): UIBaseFragment<ReaderEdition, PublicationGroup>? {
        try {
            // The safe cast gives null when the tagged fragment has a different type. The caller
            // then creates a new one.
            return childFragmentManager.findFragmentByTag("NewsstandFragmentTag")
                as? UIBaseFragment<ReaderEdition, PublicationGroup>
        } catch (t: Throwable) {
            // Report it
            ContentException(ContentException.Reason.EXCEPTION, TodaysPaperFragment.TAG).also {
                it.internalException = t
                NewsstandManager.reportError(it)
            }
        }
        return null
    }

    // This can be overriden by child classes if you don't want to use the default
    // manager.
    protected open fun getNewsstandManager(): NewsstandManager? {
        // Returns null when the fragment has no activity. Every later mNewsstandManager call is
        // then skipped by the safe calls.
        return activity?.application?.let { NewsstandManager(it) }
    }

    override fun doPostOnCreateView(isInitialized: Boolean) {
        super.doPostOnCreateView(isInitialized)

        // Any failure during setup is reported and not rethrown. The manager may be left partly
        // configured.
        try {
            if (activity?.application != null) {
                // The context is set before getNewsstandManager and before the internal prefs are
                // read for "firstInit".
                ReaderPreferences.setContext(activity!!.application)
            }

            // Get the NewstandManager
            mNewsstandManager = getNewsstandManager()

            // Set the publicationGroupId
            mNewsstandManager?.mPublicationGroupId = getPublicationGroupId()
            mNewsstandManager?.mSinglePublicationId = getSinglePublicationId()
            // Attach the api key
            mNewsstandManager?.mApiKey = mApiKey
            // Set date picker
            mNewsstandManager?.showDatePicker = shouldShowDatePicker()
            mNewsstandManager?.datePickerStartTimestamp = getDatePickerStartTimestamp()
            // Set date format for string parsing
            mNewsstandManager?.mEditionDateFormat = getEditionDateFormat()
            // Set if last page view should be remembered
            mNewsstandManager?.saveEditionLastViewedPage = isSaveEditionLastViewedPage()
            // Setup the callback to receive the PublicationGroup downloaded data
            mNewsstandManager?.setPublicationGroupsListener { publicationGroup, editionDownloads ->
                try {
                    // Each callback that arrives while the fragment is not resumed replaces
                    // mContentNeedsLoading. Only the latest group is applied on resume.
                    if (usableAndResumed()) {
                        // We're ready to receive, update the PublicationGroup
                        updateContents(publicationGroup, editionDownloads)
                    } else {
                        // We're not ready to receive the PublicationGroup, queue the runnable
                        // and it will be run when the Fragment is ready (see doOnPostResume)
                        mContentNeedsLoading = Runnable {
                            try {
                                updateContents(publicationGroup, editionDownloads)
                            } catch (t: Throwable) {
                                NewsstandManager.reportError(
                                    ContentException(
                                        ContentException.Reason.EXCEPTION,
                                        this::class.java.simpleName,
                                        t
                                    )
                                )
                            }
                        }
                    }
                } catch (t: Throwable) {
                    // Report it
                    ContentException(ContentException.Reason.EXCEPTION, TodaysPaperFragment.TAG).also { e ->
                        e.internalException = t
                        NewsstandManager.reportError(e)
                    }
                }
            }

            // Make the NewsstandManager ready
            initNewsstandManager(
                ReaderPreferences.getInternalPrefs()?.getBoolean("firstInit", false)
                    ?: false
            )
        } catch (t: Throwable) {
            NewsstandManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                    t
                )
            )
        }
    }

    /**
     * isUserTied comes from the "firstInit" preference. It is false when the internal prefs are
     * unavailable.
     */
    protected open fun initNewsstandManager(isUserTied: Boolean) {
        // Make the NewsstandManager ready
        mNewsstandManager?.makeReady(isUserTied) {
            // Any throw before the end of this block is reported and swallowed. In that case
            // downloadPubGroups and mReadyListener are skipped.
            try {

                // Set up the UI (child Fragment)
                newsstandManagerReady()

                // A null pubId is passed as-is to the date picker lookup.
                val pubId = getSinglePublicationId()
                var date: Long? = null
                val existingDate =
                    ReaderManagerInstance.getInstance().getPreferenceManager()
                        .getDatePickerValue(pubId)
                // A stored date stays usable for 21600000 ms (6 × 60 × 60 × 1000) after it was
                // saved. Once that has passed, it is cleared and the download runs with a null
                // date.
                if (existingDate != null) {
                    // Validate this date, a stored date stays valid for six hours
                    if (existingDate.timestamp + 21600000L > System.currentTimeMillis()) {
                        // Date is still valid, use it
                        date = existingDate.dateTimestamp
                    } else {
                        // It has expired, remove it
                        ReaderManagerInstance.getInstance().getPreferenceManager()
                            .setDatePickerValue(getSinglePublicationId(), null)
                    }
                }

                // Download all PublicationGroups
                mNewsstandManager?.downloadPubGroups(date)

                // Inform the listener that the reader is ready
                mReadyListener?.invoke()
            } catch (t: Throwable) {
                // Report the error
                ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).also { ex ->
                    ex.internalException = t
                    NewsstandManager.reportError(ex)
                }
            }
        }
    }

    protected open fun newsstandManagerReady() {
        try {
            // See if we already have a viewer or not and initialize it as a Publication Fragment
            mNewsstand = getExistingPublicationFragment()
            if (mNewsstand == null) {
                mNewsstand = createPublicationFragment()

                // Create a bundle to send fragment the args
                val newArgs = Bundle()
                // This key matches the one read in setupArguments. The child receives the grid
                // flag the same way this fragment does.
                newArgs.putBoolean("args_use_grid", shouldUseGrid)

                // Set the ARGS on the newly created child fragment
                (mNewsstand as? Fragment)?.arguments = newArgs
            }

            // Show the refresh indicator once the layout is ready
            mNewsstand?.mSwipeRefreshLayout?.post {
                // The refresh indicator is set in a post, so it runs after the layout is ready.
                // mNewsstand is read again at that point.
                try {
                    mNewsstand?.mSwipeRefreshLayout?.isRefreshing = true
                } catch (t: Throwable) {
                    // Report it
                    ContentException(ContentException.Reason.EXCEPTION, TodaysPaperFragment.TAG).also { e ->
                        e.internalException = t
                        NewsstandManager.reportError(e)
                    }
                }
            }
        } catch (t: Throwable) {
            // Report it
            ContentException(ContentException.Reason.EXCEPTION, TodaysPaperFragment.TAG).also { e ->
                e.internalException = t
                NewsstandManager.reportError(e)
            }
        }
    }

    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)

        if (args != null) {
            // Did we pass in a shouldUseGrid value
            if (args.containsKey("args_use_grid")) {
                // The flag is only overwritten when the key is present. Otherwise it keeps its
                // default of false or any value set before.
                shouldUseGrid = args.getBoolean("args_use_grid")
            }
        }
    }

    override fun doOnPostResume(isInitialized: Boolean) {
        super.doOnPostResume(isInitialized)

        // The queued load is posted to the root view, so it runs after this resume pass finishes.
        // The queue is cleared right after posting. If mRootView is null, the queued load is
        // dropped.
        try {
            // If content loading has been queued, run it now that
            // the Fragment is resumed and can receive callbacks
            mContentNeedsLoading?.let { mRootView?.post(it) }

            // Clear the queued loading
            mContentNeedsLoading = null
        } catch (t: Throwable) {
            NewsstandManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                    t
                )
            )
        }
    }

    /**
     * Fragment is getting destroyed, clean up the manager
     */
    override fun onDestroy() {
        // The manager is torn down before the fragment's own destroy runs.
        mNewsstandManager?.onDestroy()

        super.onDestroy()
    }

    /**
     * Receives the downloaded PublicationGroup data
     */
    protected open fun updateContents(
        publications: PublicationGroup?,
        publicationsMap: HashMap<String, ReaderEdition>?
    ) {
        // Pass the data to the child NewsstandFragment
        mNewsstand?.loadPublicationGroups(publications)
    }
}
