package com.sollario.timessdk.ui.fragment.reader

import android.os.Bundle
import android.view.View
import androidx.transition.TransitionInflater
import androidx.viewpager.widget.ViewPager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.adapter.FragmentPagerAdapter
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.reader_sdk.widget.DotProgressBar
import com.sollario.timessdk.R
import com.sollario.timessdk.ui.fragment.reader.popover.ITrackableFragment

/**
 * The purpose of this class is to create a generic fragment, which will display any standalone
 * content.
 */
abstract class StandaloneContentFragment : BaseFragment() {

    /**
     * Layout resource id for the fragment
     * Must contain:
     * ContentContainer
     *
     * @return id of layout
     */
    override fun getLayout(): Int {
        // The layout must provide contentContainer, standalone_dotProgressBar and close_btn. A
        // missing id leaves its field null, and every later use of these fields is null-safe.
        return R.layout.fragment_reader_standalone
    }

    /**
     * Abstract method responsible for loading the fragment content (Example: Populating an adapter with the content we wish to display)
     */
    protected abstract fun loadContent()

    /**
     * Method responsible for notifying the fragments adapter of page visibility changes (e.g when swiping between multiple fragments from the page view)
     *
     * @param index The new position (or index) of the [ViewPager]
     */
    open fun notifyPageChange(index: Int) {
        // Only fragments the adapter already holds are notified. Only the two direct neighbours
        // are told they are hidden, so pages further away get no call here.
        try {
            // Let's get the current fragment based on its position within the adapter and let it know its page is now visible
            var frag = mAdapter?.getExistingFragment(index)

            // The new page is marked viewed before its neighbours are marked hidden.
            if (frag is ITrackableFragment) {
                (frag as ITrackableFragment).onPageViewed()
            }

            // Let's check if we have a previous fragment already instantiated (and if so, trigger pageNotVisible on it)
            frag = mAdapter?.getExistingFragment(index - 1)

            if (frag is ITrackableFragment) {
                (frag as ITrackableFragment).pageNotVisible()
            }

            // Let's check if we have a next fragment already instantiated (and if so, trigger pageNotVisible on it)
            frag = mAdapter?.getExistingFragment(index + 1)

            if (frag is ITrackableFragment) {
                (frag as ITrackableFragment).pageNotVisible()
            }
        } catch (ex: Exception) {
            // Errors are reported and swallowed, so a failing page callback never interrupts
            // paging.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    /**
     * Method responsible for receiving click event on the fragment closer button (Example: Top Right Close X) and notifying the action manager to close this fragment
     *
     * @param closeBtn The Closer Button
     * @see View.OnClickListener
     */
    open fun handleCloseClick(closeBtn: View?) {
        try {
            val close = Action(Action.ActionName.CLOSE_VIEW, this.javaClass.simpleName)
            // Closing goes through the action manager rather than the fragment removing itself.
            ReaderManagerInstance.getInstance().actionManager.notify(close)
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    /**
     * Method responsible for setting up creation of objects (Example: Setting up the slide in animation for this fragment)
     *
     * @param savedInstanceState Instance State
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the transition fails to inflate, the error is reported and the fragment still opens,
        // just without the slide-in.
        try {
            // Setup the slide in animation
            val inflater = TransitionInflater.from(this.requireContext())
            enterTransition = inflater.inflateTransition(R.transition.slide_in)

        } catch (tex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, tex))
        }
    }

    /**
     * Method responsible for cleaning up all UI components associated with this fragment
     */
    override fun onDestroyView() {
        // References are nulled after teardown so that runnables already posted, and dot
        // callbacks, find null fields and do nothing.
        super.onDestroyView()

        // Destroy Adapter
        mAdapter?.onDestroy()
        mAdapter = null

        // Remove all items attached to the content container
        mContentContainer?.removeAllViews()

        // Clear all page change listeners
        mContentContainer?.clearOnPageChangeListeners()

        // Set content container to null
        mContentContainer = null

        // Remove Close Click Listener
        mCloseButton?.setOnClickListener(null)

        // Set close button to null
        mCloseButton = null

        // Clean up dot progress
        mDotProgress?.onDestroy()
        mDotProgress = null
    }

    /**
     * Method responsible for setting up all passed in arguments and assigning them to the required variables
     *
     * @param args Arguments passed to this fragment
     */
    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)
        try {
            // Set current page index
            mCurrentPageIndex = args?.getInt("currentpageindex", 0) ?: 0
        } catch (tex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, tex))
        }
    }

    /**
     * Method responsible for setting up all the UI components and listeners for this fragment
     */
    override fun setupComponents() {
        // The page listener is attached before loadContent, so pages selected while content loads
        // still move the dots.
        super.setupComponents()
        try {
            // Set up close button click listener
            mCloseButton?.setOnClickListener { closeBtn -> handleCloseClick(closeBtn) }

            // Keeps the dot highlight in step with swipes on the pager.
            mContentContainer?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                override fun onPageSelected(position: Int) {
                    try {
                        mDotProgress?.setCurrentPage(position)
                    } catch (tex: Throwable) {
                        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this@StandaloneContentFragment.javaClass.simpleName, tex))
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {

                }

            })

            // Load Content
            loadContent()

        } catch (tex: Throwable) {
            // A failure inside loadContent is reported here instead of escaping setupComponents.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, tex))
        }
    }

    /**
     * @param size                the total size of the pages(dots)
     * @param initialHighlighted  the Dot index that we will initially select
     */
    protected fun setupDotProgress(size: Int, initialHighlighted: Int = 0) {
        try {
            // The dots are set up in a posted runnable. The field is read again inside it because
            // onDestroyView may have nulled it in the meantime.
            mDotProgress?.post {
                mDotProgress?.visibility = View.VISIBLE
                mDotProgress?.setup(
                    initialHighlighted,
                    size
                ) { index: Int ->
                    try {
                        // Assigns the page only when it differs from the current one, so tapping
                        // the dot that is already showing does not set the pager again. When the
                        // container is null, the safe call below does nothing.
                        if (mContentContainer == null || index != mContentContainer!!.currentItem) {
                            mContentContainer?.currentItem = index
                        }
                    } catch (tex: Throwable) {
                        // The qualified this makes the report name the concrete fragment subclass.
                        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this@StandaloneContentFragment.javaClass.simpleName, tex))
                    }
                }
            }
        } catch (tex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, tex))
        }
    }

    protected fun hideDotProgress() {
        try {
            mDotProgress?.post {
                // INVISIBLE hides the dots but keeps their space in the layout, so the content
                // does not shift.
                mDotProgress?.visibility = View.INVISIBLE
            }
        } catch (tex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, tex))
        }
    }

    /**
     * Method responsible for setting up all the view components associated with this fragment (Example: Assigning the resource id's)
     *
     * @param rootView Root View
     */
    override fun setupViews(rootView: View?) {
        super.setupViews(rootView)
        // A null root view skips all view lookup, leaving every field null.
        rootView?.let {
            try {
                it.setBackgroundColor(ReaderManagerInstance.getInstance().stylingManager.getColor("reader_primary"))
                // Assign layout id's for this fragment
                mContentContainer = it.findViewById(R.id.contentContainer)

                mDotProgress = it.findViewById(R.id.standalone_dotProgressBar)

                mDotProgress?.let {
                    it.setDotHighlightColour(ReaderManagerInstance.getInstance().stylingManager.getColor("reader_text_primary"))
                }

                // Assign close button id
                mCloseButton = it.findViewById(R.id.close_btn)

                mCloseButton?.let {
                    ReaderManagerInstance.getInstance().stylingManager.applyImageTint(it, "reader_text_primary")
                }

            } catch (tex: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, tex))
            }
        }
    }

    /**
     * Nullable by type, but setupArguments always stores a non-null value.
     */
    protected var mCurrentPageIndex: Int? = 0

    /** Variables for Fragment  */
    protected var mCloseButton: View? = null
    protected var mContentContainer: ViewPager? = null
    protected var mAdapter: FragmentPagerAdapter? = null

    protected var mDotProgress: DotProgressBar? = null
}
