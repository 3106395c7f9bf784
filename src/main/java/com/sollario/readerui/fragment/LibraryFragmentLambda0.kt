package com.sollario.readerui.fragment

/**
 * Runnable that keeps the fragment and forwards to LibraryFragment.runLambda0 when run.
 */
internal class LibraryFragmentLambda0(private val fragment: LibraryFragment) : Runnable {
    override fun run() {
        LibraryFragment.runLambda0(fragment)
    }
}
