/*
 * Hosts two child fragments, a newsstand view and a library view, in one container and switches
 * between them from a radio group. The base class's lifecycle drives it through newsstandManager
 * ready, setupViews and updateContents, which choose the child to show. Each switch swaps the
 * child with a fragment transaction, then loads that child's data from the shared
 * mNewsstandManager once the commit runs. The last shown child is kept in mLastSelected and
 * survives a state restore, so the same child is shown again. Every step catches any Throwable,
 * wraps it in a ContentException tagged with TAG and reports it through
 * NewsstandManager.reportError without rethrowing.
 */
package com.sollario.readerui.fragment

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.PublicationGroup
import com.sollario.readerui.widget.PSCustomRadioGroup
import java.util.HashMap

/**
 * The ready listener is passed to the base class unchanged.
 */
open class TodaysPaperFragment(override var mReadyListener: (() -> Unit)? = null) : BasePaperFragment(mReadyListener) {
    /**
     * Only read back through getPublicationGroupId.
     */
    open var mPublicationGroupId: String? = null
    /**
     * Only read back through getSinglePublicationId.
     */
    open var mSinglePublicationId: String? = null
    /**
     * Set in newsstandManagerReady; while it is null, switchToLibrary does nothing and
     * updateContents loads no library data.
     */
    protected open var mLibrary: LibraryFragment? = null
    /**
     * Holds TAG_LIBRARY, TAG_NEWSSTAND or null; null and TAG_NEWSSTAND both make updateContents
     * show the newsstand.
     */
    protected open var mLastSelected: String? = null
    protected open var mRadioGroup: PSCustomRadioGroup? = null
    protected open var mRadioGroupContainer: RelativeLayout? = null
    protected open var mSettingsButton: View? = null

    // Set after a state restore so the first automatic newsstand selection doesn't switch fragments again
    protected open var mIgnoreFirstSet = false

    /**
     * TAG_LIBRARY and TAG_NEWSSTAND serve both as child fragment manager tags and as the values
     * stored in mLastSelected.
     */
    companion object {
        val TAG: String = TodaysPaperFragment::class.java.simpleName
        const val TAG_LIBRARY = "LibraryFragmentTag"
        const val TAG_NEWSSTAND = "NewsstandFragmentTag"
    }

    /**
     * Reuses a library fragment the child fragment manager still holds under TAG_LIBRARY, as after
     * a restore, so a second copy is not created. If none is found, or the lookup throws, a new
     * LibraryFragment is returned, so the result is never null.
     */
    protected open fun createLibraryFragment(): LibraryFragment {
        return try {
            val fragment = childFragmentManager.findFragmentByTag(TAG_LIBRARY)
            if (fragment is LibraryFragment) {
                fragment
            } else null
        } catch (t: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.setInternalException(t)
            NewsstandManager.reportError(exception)

            null
        } ?: LibraryFragment()
    }

    override fun createPublicationFragment(): BasePublicationFragment? {
        return NewsstandFragment()
    }

    override fun getLayout(): Int {
        return R.layout.ps_fragment_todayspaper
    }

    override fun getPublicationGroupId(): String? {
        return mPublicationGroupId
    }

    override fun getSinglePublicationId(): String? {
        return mSinglePublicationId
    }

    /**
     * A newsstand click while mIgnoreFirstSet is true only clears the flag, so just the first
     * selection after a restore is skipped and later ones switch normally. A library click always
     * switches. Any other id is ignored.
     */
    protected open fun handleRadioButtonClick(checkedId: Int) {
        try {
            if (checkedId == R.id.ps_todaysPaper_radioGroup_newsstand) {
                if (!mIgnoreFirstSet) {
                    switchToNewsstand()
                }

                mIgnoreFirstSet = false
            } else if (checkedId == R.id.ps_todaysPaper_radioGroup_library) {
                switchToLibrary()
            }
        } catch (t: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.setInternalException(t)
            NewsstandManager.reportError(exception)
        }
    }

    override fun newsstandManagerReady() {
        super.newsstandManagerReady()

        try {
            // Called after super, so the library fragment exists before any later switchToLibrary
            // or updateContents uses it.
            mLibrary = createLibraryFragment()
        } catch (t: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.setInternalException(t)
            NewsstandManager.reportError(exception)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so mLastSelected and mIgnoreFirstSet are already set when
        // the base class's onCreate runs.
        if (savedInstanceState != null) {
            try {
                mLastSelected = savedInstanceState.getString("lastSelectedTag")
                mIgnoreFirstSet = true
            } catch (t: Throwable) {
                val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
                exception.setInternalException(t)
                NewsstandManager.reportError(exception)
            }
        }

        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The key must match the one read in onCreate.
        outState.putString("lastSelectedTag", mLastSelected)
        super.onSaveInstanceState(outState)
    }

    protected open fun openSettings() {
        try {
            mNewsstandManager?.openSettings(activity)
        } catch (t: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.setInternalException(t)
            NewsstandManager.reportError(exception)
        }
    }

    protected open fun setupRadioButtons(rootView: View?) {
        try {
            // If the layout has no container, the radio group is never wired and no clicks reach
            // handleRadioButtonClick.
            mRadioGroupContainer = rootView?.findViewById(R.id.ps_todaysPaper_radioGroupContainer)
            if (mRadioGroupContainer != null) {
                mRadioGroup = mRadioGroupContainer?.findViewById(R.id.ps_todaysPaper_radioGroup)
                mRadioGroup?.shouldBoldChecked(true)
                mRadioGroup?.addChangeListener { checkedId ->
                    try {
                        handleRadioButtonClick(checkedId);
                    } catch (t: Throwable) {
                        val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        exception.setInternalException(t)
                        NewsstandManager.reportError(exception)
                    }
                }
            }
        } catch (t: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.setInternalException(t)
            NewsstandManager.reportError(exception)
        }
    }

    protected open fun setupSettingsButton(rootView: View?) {
        try {
            mSettingsButton = rootView?.findViewById(R.id.ps_todaysPaper_settingsButton)
            if (mSettingsButton != null) {
                // The click listener is attached in a runnable posted to the view, so it is not in
                // place when this method returns.
                mSettingsButton?.post {
                    mSettingsButton?.setOnClickListener { _ -> openSettings() }
                }
            }
        } catch (t: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.setInternalException(t)
            NewsstandManager.reportError(exception)
        }
    }

    /**
     * Base views are set up first; a failure in the radio or settings setup is reported without
     * undoing them.
     */
    override fun setupViews(rootView: View?) {
        super.setupViews(rootView)

        try {
            setupRadioButtons(rootView)
            setupSettingsButton(rootView)
        } catch (t: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.setInternalException(t)
            NewsstandManager.reportError(exception)
        }
    }

    protected open fun switchToLibrary() {
        try {
            mLibrary?.let {
                try {
                    it.mNewsstandManager = mNewsstandManager
                    // Set before the transaction is committed, unlike switchToNewsstand, which
                    // records its tag only inside the commit callback.
                    mLastSelected = TAG_LIBRARY

                    childFragmentManager
                            .beginTransaction()
                            .replace(R.id.ps_todaysPaper_fragmentTarget, it, TAG_LIBRARY)
                            .runOnCommit {
                                try {
                                    if (mNewsstandManager?.mPublicationsMap != null) {
                                        mLibrary?.loadPublicationGroups(mNewsstandManager?.mPublicationsMap)
                                    }
                                } catch (t: Throwable) {
                                    val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
                                    exception.setInternalException(t)
                                    NewsstandManager.reportError(exception)
                                }
                            }
                            .commit()
                } catch (t: Throwable) {
                    val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
                    exception.setInternalException(t)
                    NewsstandManager.reportError(exception)
                }
            }
        } catch (t: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.setInternalException(t)
            NewsstandManager.reportError(exception)
        }
    }

    protected open fun switchToNewsstand() {
        try {
            mNewsstand?.let {
                try {
                    it.mNewsstandManager = mNewsstandManager

                    childFragmentManager
                            .beginTransaction()
                            .replace(R.id.ps_todaysPaper_fragmentTarget, it, TAG_NEWSSTAND)
                            .runOnCommit {
                                try {
                                    if (mNewsstandManager?.mPublicationGroup != null) {
                                        mNewsstand?.loadPublicationGroups(mNewsstandManager?.mPublicationGroup)
                                    }

                                    mLastSelected = TAG_NEWSSTAND
                                } catch (t: Throwable) {
                                    val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
                                    exception.setInternalException(t)
                                    NewsstandManager.reportError(exception)
                                }
                            }
                            .commit()
                } catch (t: Throwable) {
                    val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
                    exception.setInternalException(t)
                    NewsstandManager.reportError(exception)
                }
            }
        } catch (t: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.setInternalException(t)
            NewsstandManager.reportError(exception)
        }
    }

    /**
     * With mLastSelected equal to TAG_LIBRARY, the library is shown; with null or TAG_NEWSSTAND,
     * the newsstand is shown. The publications argument is not passed on here, because the
     * newsstand reads the manager's group in its commit callback.
     */
    override fun updateContents(publications: PublicationGroup?, publicationsMap: HashMap<String, ReaderEdition>?) {
        try {
            if (mLastSelected != null && mLastSelected != TAG_NEWSSTAND) {
                switchToLibrary()
            } else {
                switchToNewsstand()
            }

            // Runs right after the switch request, not in the commit callback, and feeds the given
            // map to the library whichever child is shown.
            mLibrary?.loadPublicationGroups(publicationsMap)
        } catch (t: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.setInternalException(t)
            NewsstandManager.reportError(exception)
        }
    }
}
