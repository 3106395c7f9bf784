package com.sollario.readerui.fragment

import android.view.View

/**
 * Click listener that passes its fragment and the clicked view to openClickedBookmark.
 */
internal class LibraryFragmentBookmarkClickListener(private val fragment: LibraryFragment) :
    View.OnClickListener {
    override fun onClick(view: View) {
        LibraryFragment.openClickedBookmark(fragment, view)
    }
}
