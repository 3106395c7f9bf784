package com.sollario.readerui.fragment

/**
 * Runnable that keeps the fragment and forwards to LibraryFragment.runLambda8 when run.
 */
internal class LibraryFragmentLambda8(private val fragment: LibraryFragment) : Runnable {
    override fun run() {
        LibraryFragment.runLambda8(fragment)
    }
}
