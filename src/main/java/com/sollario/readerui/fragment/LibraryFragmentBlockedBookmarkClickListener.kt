package com.sollario.readerui.fragment

import android.view.View

/**
 * Click listener with no captured state, so only the clicked view reaches showBookmarkDownloadDisabled.
 */
internal class LibraryFragmentBlockedBookmarkClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        LibraryFragment.showBookmarkDownloadDisabled(view)
    }
}
