package com.sollario.readerui.fragment

/**
 * Runnable that keeps the fragment and forwards to LibraryFragment.runLambda1 when run.
 */
internal class LibraryFragmentLambda1(private val fragment: LibraryFragment) : Runnable {
    override fun run() {
        LibraryFragment.runLambda1(fragment)
    }
}
