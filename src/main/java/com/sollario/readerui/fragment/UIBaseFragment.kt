/*
 * Provides a generic base fragment for newsstand screens that ties one action listener to the
 * fragment lifecycle, wires pull-to-refresh to a subclass hook, and styles the root view
 * background. The listener is created and registered in doPostOnCreate, enabled after resume,
 * disabled in onPause and removed in onDestroy, so the same instance is used at each step.
 * Subclasses supply the adapter, the refresh handling, publication loading and single-edition
 * updates, and may override handledAction. Most steps catch any Throwable and pass it to
 * NewsstandManager.reportError instead of letting it escape.
 */
package com.sollario.readerui.fragment

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.BasicContentAdapter

abstract class UIBaseFragment<EDITION_TYPE, PUBLICATION_TYPE> : BaseFragment() {

    protected open var mActionListener: IActionListener? = null
    protected open var mArchiveAdapter: BasicContentAdapter<EDITION_TYPE>? = null
    var mNewsstandManager: NewsstandManager? = null
    open var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Set in setupArguments from the "args_use_grid" argument and returned by useGridArchive;
     * stays false when the key is absent.
     */
    var shouldUseGrid: Boolean = false
    protected open var mContentChanged: Boolean = false
    protected open var justLoaded: Boolean = false
    protected open var mMaximumEditionCount: Int = 30

    protected open fun applyColourScheme() {
        try {
            // Posting defers the styling call to the root view's message queue; if mRootView or
            // stylingManager is null, no background is applied.
            mRootView?.post {
                ReaderManagerInstance.getInstance().stylingManager?.applyBackgroundColor(
                    mRootView,
                    "reader_primary",
                    ContextCompat.getColor(ReaderManagerInstance.getInstance().applicationContext, R.color.ps_background_fragment_todaysPaper)
                )
            }
        } catch (error: Throwable) {
            error.printStackTrace()
        }
    }

    abstract fun createAdapter(): BasicContentAdapter<EDITION_TYPE>?

    override fun doOnPostResume(isInitialized: Boolean) {
        super.doOnPostResume(isInitialized)
        try {
            // Re-enables the listener that onPause disabled; if doPostOnCreate failed before
            // assigning it, mActionListener is still null here.
            ReaderManagerInstance.getInstance()?.actionManager?.enableObserver(mActionListener)

            applyColourScheme()
        } catch (error: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG, error))
        }
    }

    override fun doPostOnCreate(isInitialized: Boolean) {
        super.doPostOnCreate(isInitialized)
        try {
            // The lambda forwards every action to handledAction so subclass overrides receive it;
            // storing the instance lets enable, disable and remove refer to the same listener.
            mActionListener = IActionListener { action -> handledAction(action) }
            ReaderManagerInstance.getInstance()?.actionManager?.addObserver(mActionListener)
        } catch (error: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG, error))
        }
    }

    abstract fun handleSwipeRefresh()

    /**
     * Allow sub classes to intercept actions by returning true.
     *
     * @param action
     * @return boolean <b>true</b> - if the action was handled.
     */
    protected open fun handledAction(action: Action?): Boolean {
        if (action != null) {
            try {
                // No default handling here; subclasses override to react to actions
                when (action.name) {
                    Action.ActionName.BOOKMARK_ADDED -> {}
                    Action.ActionName.BOOKMARK_REMOVED -> {}
                    Action.ActionName.DOWNLOAD_EDITION_FINISHED -> {}
                    Action.ActionName.DELETED_EDITION -> {}
                    else -> {}
                }
            } catch (error: Throwable) {
                NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG, error))
            }
        }
        return false
    }

    abstract fun loadPublicationGroups(publications: PUBLICATION_TYPE?)

    /**
     * Allow sub class to update just one archived record.
     * @param pageCollection
     */
    abstract fun updateDownloads(pageCollection: EDITION_TYPE?)

    override fun onDestroy() {
        try {
            // Removal runs before super.onDestroy; together with disableObserver in onPause, this
            // ends the listener's registration with the fragment.
            ReaderManagerInstance.getInstance()?.actionManager?.removeObserver(mActionListener)
        } catch (error: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG, error))
        }
        super.onDestroy()
    }

    override fun onPause() {
        try {
            // Pairs with enableObserver in doOnPostResume, so the listener is disabled before
            // super.onPause runs and between pause and the next resume.
            ReaderManagerInstance.getInstance()?.actionManager?.disableObserver(mActionListener)
        } catch (error: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG, error))
        }
        super.onPause()
    }

    fun setMaximumEditionCount(
        maximumEditionCount: Int,
    ) {
        this.mMaximumEditionCount = maximumEditionCount
    }

    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)
        // Handle arguments
        args?.apply {
            // The containsKey check keeps the current shouldUseGrid value when the key is missing,
            // instead of overwriting it with getBoolean's false default.
            if (containsKey("args_use_grid")) {
                shouldUseGrid = getBoolean("args_use_grid")
            }
        }
    }

    protected open fun setupSwipeRefresh(rootView: View?) {
        try {
            // If the layout has no view with this id, the result is null, no refresh listener is
            // set and handleSwipeRefresh is never reached.
            mSwipeRefreshLayout = rootView?.findViewById(R.id.ps_newsstand_swipeRefresh)
            mSwipeRefreshLayout?.apply {
                setOnRefreshListener {
                    handleSwipeRefresh()
                }
            }
        } catch (error: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).apply {
                setInternalException(error)
            })
        }
    }

    override fun setupViews(rootView: View?) {
        try {
            // setupSwipeRefresh runs later through post, so mSwipeRefreshLayout is still null
            // right after setupViews returns.
            rootView?.post {
                setupSwipeRefresh(rootView)
            }
            applyColourScheme()
        } catch (error: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).apply {
                setInternalException(error)
            })
        }
    }
    protected open fun useGridArchive(): Boolean {
        return shouldUseGrid
    }
}
