package com.sollario.readerui.fragment

/**
 * Runnable that keeps the fragment and forwards to LibraryFragment.redrawDownloads when run.
 */
internal class LibraryFragmentRedrawDownloadsRunnable(private val fragment: LibraryFragment) : Runnable {
    override fun run() {
        LibraryFragment.redrawDownloads(fragment)
    }
}
