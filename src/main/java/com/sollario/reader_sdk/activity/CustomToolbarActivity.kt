/*
 * Extends the toolbar setup of BaseToolbarActivity. After the base class picks or creates the
 * action-bar toolbar, it reads the intent flag, caches the root content view and binds the header
 * bar to its config. BaseToolbarActivity.onCreate calls setupToolbar before setupViews and
 * doPostOnCreate, so mWasLoadedFromReader and mHeaderNavBar are set by the time those hooks run.
 * The getConfig hooks return null here. Without an override, the header is set up with a null
 * config, and the footer is hidden whenever setupFooterNavBar is called.
 */
package com.sollario.reader_sdk.activity

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import com.sollario.reader_sdk.R
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.navigation.PSNavigationBarView
import com.sollario.reader_sdk.component.`object`.config.IConfigNavigationBar
import com.sollario.reader_sdk.component.`object`.config.PSConfig
import com.sollario.reader_sdk.component.`object`.config.PSConfigGenericViewSettings
import com.sollario.reader_sdk.component.`object`.content.ContentException

/**
 * A reader screen whose bars come from the reader config: the header (and footer) navigation
 * bars of the layout are laid out from getConfigHeaderNavBar / getConfigFooterNavBar; the
 * arguments are read first (setupArguments). A spinner shows while content loads.
 */
abstract class CustomToolbarActivity : BaseToolbarActivity() {

    protected var mHeaderNavBar: PSNavigationBarView? = null
    protected var mFooterNavBar: PSNavigationBarView? = null
    protected var mContentView: View? = null
    protected var mProgressBar: ProgressBar? = null
    protected val mUiHandler = Handler(Looper.getMainLooper())
    /** Whether the screen was opened from within the reader. */
    protected var mWasLoadedFromReader = false

    /**
     * The super call must come first so that mToolbar exists. shouldUpdate is passed on to
     * setupHeader, and onCreate passes false.
     */
    override fun setupToolbar(shouldUpdate: Boolean) {
        super.setupToolbar(shouldUpdate)
        setupArguments()
        // android.R.id.content is the frame that holds the layout set by setContentView.
        mContentView = findViewById(android.R.id.content)
        setupHeader(shouldUpdate)
    }

    protected open fun setupArguments() {
        mWasLoadedFromReader = intent?.getBooleanExtra("wasLoadedFromReader", false) ?: false
    }

    protected open fun setupHeader(shouldUpdate: Boolean) {
        // The bar is looked up only once. A later setupHeader call reuses it and only applies the
        // config again.
        if (mHeaderNavBar == null) {
            mHeaderNavBar = findViewById(R.id.navigationBar)
        }
        setupHeaderNavBar(getConfigHeaderNavBar(), false, shouldUpdate)
    }

    /**
     * Falls back to a new default PSConfig when there is no reader manager or config manager, so
     * callers never receive null.
     */
    protected open fun getConfig(): PSConfig =
        ReaderManagerInstance.getInstance()?.configManager?.config ?: PSConfig()

    protected open fun getConfigHeaderNavBar(): IConfigNavigationBar? = null

    protected open fun getConfigFooterNavBar(): IConfigNavigationBar? = null

    protected open fun getConfigSettings(): PSConfigGenericViewSettings? = null

    /**
     * This default uses neither isOverlay nor shouldUpdate, and it passes config to setup even
     * when config is null.
     */
    protected open fun setupHeaderNavBar(config: IConfigNavigationBar?, isOverlay: Boolean, shouldUpdate: Boolean) {
        mHeaderNavBar?.setup(config)
    }

    protected open fun setupFooterNavBar(config: IConfigNavigationBar?, isOverlay: Boolean, shouldUpdate: Boolean) {
        // A null config hides the footer bar instead of setting it up.
        if (config == null) {
            mFooterNavBar?.visibility = View.GONE
        } else {
            mFooterNavBar?.setup(config)
        }
    }

    /** Hides the header bar; animated is unused, the bar goes at once. */
    protected open fun hideNavBar(animated: Boolean) {
        mHeaderNavBar?.visibility = View.GONE
    }

    protected open fun showProgressBar() {
        mProgressBar?.visibility = View.VISIBLE
    }

    protected open fun hideProgressBar() {
        mProgressBar?.visibility = View.GONE
    }

    protected open fun onContentException(ex: ContentException?) {
        // The spinner is hidden first so a failed load does not leave it spinning.
        hideProgressBar()
        ReaderManager.reportError(ex)
    }
}
