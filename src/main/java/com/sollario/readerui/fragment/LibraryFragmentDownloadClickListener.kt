package com.sollario.readerui.fragment

import android.view.View

/**
 * Click listener that passes its fragment and the clicked view to openClickedDownload.
 */
internal class LibraryFragmentDownloadClickListener(private val fragment: LibraryFragment) :
    View.OnClickListener {
    override fun onClick(view: View) {
        LibraryFragment.openClickedDownload(fragment, view)
    }
}
