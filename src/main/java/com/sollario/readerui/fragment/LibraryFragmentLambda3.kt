package com.sollario.readerui.fragment

import android.view.View

/**
 * Click listener with no captured state, so only the clicked view reaches clickLambda3.
 */
internal class LibraryFragmentLambda3 : View.OnClickListener {
    override fun onClick(view: View) {
        LibraryFragment.clickLambda3(view)
    }
}
