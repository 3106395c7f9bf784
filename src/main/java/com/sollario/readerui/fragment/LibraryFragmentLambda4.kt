package com.sollario.readerui.fragment

/**
 * Runnable that keeps the fragment and forwards to LibraryFragment.runLambda4 when run.
 */
internal class LibraryFragmentLambda4(private val fragment: LibraryFragment) : Runnable {
    override fun run() {
        LibraryFragment.runLambda4(fragment)
    }
}
