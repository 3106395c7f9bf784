/*
 * Hosts a SearchFragment for one edition, with header and footer nav bars and view settings taken
 * from the search section of the app config. setupArguments copies the edition id from the intent,
 * and doPostOnCreate creates the fragment, hands it that id, commits it into the container and
 * registers this activity as an action observer. Because the id is copied into the fragment only
 * in doPostOnCreate, mEditionGuid must already be set by then. The observer is disabled in
 * onPause, enabled again in doPostOnResume and removed in onDestroy. handleAction consumes
 * CLOSE_VIEW and NOT_SUPPORTED and returns false for every other action.
 */
package com.sollario.readerui.activity

import android.text.TextUtils
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.activity.CustomToolbarActivity
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.Action.ActionName
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.`object`.config.IConfigNavigationBar
import com.sollario.reader_sdk.component.`object`.config.PSConfigGenericViewSettings
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.fragment.SearchFragment

open class PSSearchActivity: CustomToolbarActivity(), IActionListener {
    companion object {
        /**
         * Used as the source label on each ContentException this activity reports; getTAG exposes
         * it to other classes.
         */
        private val TAG: String = "PS_PSSearchActivity"

        public fun getTAG(): String {
            return TAG
        }
    }

    //region Overrides
    override fun getLayout(): Int {
        return R.layout.ps_activity_search
    }

    override fun loadContent() {
        try {
            mContentLoadCallback?.loaded(false)
        } catch (ex: Throwable) {
            val error: ContentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            error.setInternalException(ex)
            NewsstandManager.reportError(error)
        }
    }

    override fun setupHeader(shouldUpdate: Boolean) {
        try {
            //- Setup Header Nav Bar
            if (mHeaderNavBar == null) {
                // Looked up only on the first call; later calls reuse the stored view.
                mHeaderNavBar = findViewById(R.id.navigationBar)
            }

            val navConfig: IConfigNavigationBar? = getConfigHeaderNavBar()
            if (navConfig != null) {
                setupHeaderNavBar(navConfig, false, true)
            } else {
                //- Make sure config nav bar doesnt show or take up any space
                mHeaderNavBar!!.setLoaded(true)
                hideNavBar(false)
            }
        } catch (ex: Exception) {
            val error: ContentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            error.setInternalException(ex)
            NewsstandManager.reportError(error)
        }
    }

    override fun setupArguments() {
        super.setupArguments()
        try {
            intent?.let { intent ->
                intent.extras?.let { extras ->
                    val editionGuid: String? = extras.getString("arg_edition_id", null)
                    if (!TextUtils.isEmpty(editionGuid)) {
                        mEditionGuid = editionGuid
                    }
                }
            }
        } catch (ex: Throwable) {
            val error: ContentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            error.setInternalException(ex)
            NewsstandManager.reportError(error)
        }
    }

    override fun doPostOnCreate(isInitialized: Boolean) {
        super.doPostOnCreate(isInitialized)
        try {
            //- Load The Search Fragment
            mSearchFragment = getSearchFragment()
            // Set before the commit, which runs asynchronously, so the fragment already holds the
            // id when it is attached.
            mSearchFragment?.mEditionGuid = mEditionGuid
            mSearchFragment?.let { searchFragment ->
                supportFragmentManager.beginTransaction().replace(R.id.ps_search_fragmentTarget, searchFragment).commit()
            }

            //- Setup Listening
            ReaderManagerInstance.getInstance()?.actionManager?.addObserver(this)
        } catch (ex: Throwable) {
            val error: ContentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            error.setInternalException(ex)
            NewsstandManager.reportError(error)
        }
    }

    override fun onDestroy() {
        // The observer is removed before super.onDestroy so no action reaches an activity that is
        // being torn down.
        ReaderManagerInstance.getInstance()?.actionManager?.removeObserver(this)
        super.onDestroy()
    }

    override fun onPause() {
        // Disabled rather than removed so the registration survives a pause; doPostOnResume turns
        // it back on.
        ReaderManagerInstance.getInstance()?.actionManager?.disableObserver(this)
        super.onPause()
    }

    override fun doPostOnResume(isInitialized: Boolean) {
        super.doPostOnResume(isInitialized)
        ReaderManagerInstance.getInstance()?.actionManager?.enableObserver(this)
    }
    //endregion

    //region Protected Properties
    protected open var mEditionGuid: String? = null
    protected open var mSearchFragment: SearchFragment? = null
    //endregion

    //region Overridable Methods
    protected open fun getSearchFragment(): SearchFragment {
        // Subclasses can override this to supply a SearchFragment subclass, which then receives
        // the edition id and container placement like the default.
        return SearchFragment()
    }

    //endregion

    //region Config
    override fun getConfigHeaderNavBar(): IConfigNavigationBar {
        // Header, footer and settings all come from the same search section, so one config entry
        // controls this screen's chrome.
        return getConfig().getSearch().getHeader()
    }

    override fun getConfigFooterNavBar(): IConfigNavigationBar? {
        return getConfig().getSearch().getFooter()
    }

    override fun getConfigSettings(): PSConfigGenericViewSettings? {
        return getConfig().getSearch().getSettings()
    }
    //endregion

    //region IActionListener
    override fun handleAction(action: Action?): Boolean {
        // A null action skips handling and returns false.
        if (action != null) {
            try {
                when (action.getName()) {
                    ActionName.CLOSE_VIEW -> {
                        // Returning true afterwards tells the action manager this listener
                        // consumed the action.
                        onBackPressed()
                        return true
                    }
                    ActionName.NOT_SUPPORTED -> {
                        ReaderManagerInstance.getInstance()?.actionManager?.handleNotSupported(this, action)
                        return true
                    }
                    else -> {
                        //- Do Nothing
                    }
                }
            } catch (ex: Exception) {
                val error: ContentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                error.setInternalException(ex)
                NewsstandManager.reportError(error)
            }
        }
        // Reached for a null action, an unhandled name, or when handling threw, so the caller
        // treats the action as not consumed.
        return false
    }
    //endregion
}
