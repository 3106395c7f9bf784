package com.sollario.readerui.fragment

/**
 * Runnable that keeps the fragment and forwards to LibraryFragment.reloadLibrary when run.
 */
internal class LibraryFragmentReloadRunnable(private val fragment: LibraryFragment) : Runnable {
    override fun run() {
        LibraryFragment.reloadLibrary(fragment)
    }
}
