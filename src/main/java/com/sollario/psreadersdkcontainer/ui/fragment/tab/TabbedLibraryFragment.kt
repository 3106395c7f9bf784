/*
 * Switches the library tab's child content between downloads and bookmarks each time updateContent
 * runs. It picks a tag from the selected tab, reuses the child fragment already registered under
 * that tag or makes a new one, and replaces whatever occupies the content target.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.tab

import androidx.fragment.app.Fragment
import com.sollario.psreadersdkcontainer.R
import com.sollario.psreadersdkcontainer.ui.fragment.library.SollaRioBookmarksFragment
import com.sollario.psreadersdkcontainer.ui.fragment.library.SollaRioDownloadsFragment

/**
 * The library tab: the downloaded editions (first tab) or the bookmarks (second tab), in
 * R.id.sollaRio_contentTarget.
 */
open class TabbedLibraryFragment : TabbedContentFragment() {

    override fun getLayout(): Int {
        return R.layout.ps_fragment_library
    }

    override fun updateContent() {
        super.updateContent()
        try {
            // Only tab index 1 means bookmarks. No tabs, no selection or any other index shows the
            // downloads.
            val bookmarks = mContentSelectorTabs != null && mContentSelectorTabs?.selectedTabPosition == 1
            val tag = if (bookmarks) TAG_BOOKMARKS else TAG_DOWNLOADS
            // Reusing the fragment found by its tag keeps its state across switches.
            var fragment: Fragment? = childFragmentManager.findFragmentByTag(tag)
            if (fragment == null) fragment = if (bookmarks) SollaRioBookmarksFragment() else SollaRioDownloadsFragment()
            childFragmentManager.beginTransaction().replace(R.id.sollaRio_contentTarget, fragment, tag).commit()
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
    }

    companion object {
        const val TAG_DOWNLOADS: String = "downloadsFragment"
        const val TAG_BOOKMARKS: String = "bookmarksFragment"
    }
}
