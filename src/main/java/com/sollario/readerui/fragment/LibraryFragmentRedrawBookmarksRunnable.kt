package com.sollario.readerui.fragment

/**
 * Runnable that keeps the fragment and forwards to LibraryFragment.redrawBookmarks when run.
 */
internal class LibraryFragmentRedrawBookmarksRunnable(private val fragment: LibraryFragment) : Runnable {
    override fun run() {
        LibraryFragment.redrawBookmarks(fragment)
    }
}
