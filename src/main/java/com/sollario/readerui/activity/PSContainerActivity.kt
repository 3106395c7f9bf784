/*
 * Hosts one settings screen picked by an intent extra, under a toolbar with a tinted back arrow.
 * doPostOnCreate reads the title and a target key from the extras, shows the title, and passes the
 * key to loadFragment, which maps it to one of four fragments and swaps that fragment into the
 * container view. setupToolbar applies whatever title is stored at the time it runs. Each method
 * except getLayout catches any Throwable and reports it through NewsstandManager as a
 * ContentException tagged with TAG instead of letting it propagate.
 */
package com.sollario.readerui.activity

import android.graphics.PorterDuff
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.sollario.reader_sdk.activity.BaseToolbarActivity
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.fragment.automation.Fragment_Setting_ForceDeleteEditions
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.fragment.SettingsFragment
import com.sollario.readerui.fragment.settings.CacheSettingsFragment
import com.sollario.readerui.fragment.settings.DownloadSettingsFragment

open class PSContainerActivity : BaseToolbarActivity() {
    //region Constants
    companion object {
        //region Constants
        const val TAG = "PSContainerActivity"
        /**
         * Intent extra key naming the screen to show; loadFragment recognises only "settings",
         * "downloadOptions", "autoDelete" and "cacheOptions".
         */
        public const val ARGS_TARGET = "fragmentToContain"
        /**
         * Intent extra key for the action bar title; a missing value leaves the title null.
         */
        public const val ARGS_TITLE = "activityTitle"
        //endregion
    }
    //endregion

    //region Declarations
    protected open var mTitle: String? = null
    /**
     * Holds the fragment last chosen by loadFragment; stays null until a known key arrives.
     */
    open var mFragment: Fragment? = null
    //endregion

    //region ToolBar
    override fun setupToolbar(shouldUpdate: Boolean) {
        // If this runs before doPostOnCreate has read the extras, mTitle is still null, which is
        // why doPostOnCreate sets the title again once it is known.
        super.setupToolbar(shouldUpdate)
        try {
            //- Set Title
            supportActionBar?.title = mTitle

            //- Set SupportActionBar
            supportActionBar?.setDisplayShowTitleEnabled(true)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)

            //- Setup Back Button
            mToolbar.getNavigationIcon()?.setColorFilter(ContextCompat.getColor(this, R.color.ps_defaults_backButton), PorterDuff.Mode.SRC_ATOP)
        } catch (ex: Throwable) {
            // The error is reported, not rethrown, so a failed toolbar setup leaves the activity
            // running with a partly styled toolbar.
            val error: ContentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            error.setInternalException(ex)
            NewsstandManager.reportError(error)
        }
    }
    //endregion

    //region Overrides
    override fun getLayout(): Int {
        return R.layout.ps_activity_container
    }

    override fun loadContent() {
        try {
            // Only passes false to the content load callback, if one is set.
            mContentLoadCallback?.loaded(false)
        } catch (ex: Throwable) {
            val error: ContentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            error.setInternalException(ex)
            NewsstandManager.reportError(error)
        }
    }
    //endregion

    //region Listeners
    override fun doPostOnCreate(isInitialized: Boolean) {
        super.doPostOnCreate(isInitialized)
        try {
            // With no extras at all, the title stays unset and the container stays empty.
            intent.extras?.let { extras ->
                //- Get Title
                mTitle = extras.getString(ARGS_TITLE)
                supportActionBar?.title = mTitle

                //- Load Relevant Fragment
                val target: String? = extras.getString(ARGS_TARGET)
                // A null, empty or whitespace-only key skips loading and leaves the container
                // empty.
                if (!target.isNullOrBlank()) {
                    loadFragment(target)
                }
            }
        } catch (ex: Throwable) {
            val error: ContentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            error.setInternalException(ex)
            NewsstandManager.reportError(error)
        }
    }
    //endregion

    //region Helper Methods
    protected fun loadFragment(targetFragment: String) {
        try {
            //- Load the fragment being requested
            when (targetFragment) {
                "settings" -> {
                   mFragment = SettingsFragment()
                }
                "downloadOptions" -> {
                    mFragment = DownloadSettingsFragment()
                }
                "autoDelete" -> {
                    mFragment = Fragment_Setting_ForceDeleteEditions()
                }
                "cacheOptions" -> {
                    mFragment = CacheSettingsFragment()
                }
            }

            //- Load into Fragment Manager
            if (mFragment != null) {
                mFragment?.let {
                    // replace first removes whatever fragment sits in the container, so a second
                    // call swaps screens rather than stacking them; the transaction is not added
                    // to the back stack.
                    supportFragmentManager.beginTransaction().replace(R.id.ps_container_fragmentTarget, it).commit()
                }
            }
        } catch (ex: Throwable) {
            val error: ContentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            error.setInternalException(ex)
            NewsstandManager.reportError(error)
        }
    }
    //endregion
}
