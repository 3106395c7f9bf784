package com.sollario.readerui.fragment

import android.view.View

/**
 * Click listener with no captured state, so only the clicked view reaches clickLambda6.
 */
internal class LibraryFragmentLambda6 : View.OnClickListener {
    override fun onClick(view: View) {
        LibraryFragment.clickLambda6(view)
    }
}
