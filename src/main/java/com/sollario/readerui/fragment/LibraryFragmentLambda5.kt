package com.sollario.readerui.fragment

import android.view.View

/**
 * Click listener that passes its fragment and the clicked view to clickLambda5.
 */
internal class LibraryFragmentLambda5(private val fragment: LibraryFragment) :
    View.OnClickListener {
    override fun onClick(view: View) {
        LibraryFragment.clickLambda5(fragment, view)
    }
}
