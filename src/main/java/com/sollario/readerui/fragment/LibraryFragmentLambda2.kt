package com.sollario.readerui.fragment

import android.view.View

/**
 * Click listener that passes its fragment and the clicked view to clickLambda2.
 */
internal class LibraryFragmentLambda2(private val fragment: LibraryFragment) :
    View.OnClickListener {
    override fun onClick(view: View) {
        LibraryFragment.clickLambda2(fragment, view)
    }
}
