package com.sollario.readerui.fragment

import android.view.View

/**
 * Click listener with no captured state, so only the clicked view reaches showDownloadDisabled.
 */
internal class LibraryFragmentBlockedDownloadClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        LibraryFragment.showDownloadDisabled(view)
    }
}
