package com.sollario.readerui.fragment

/**
 * Runnable that keeps the fragment and forwards to LibraryFragment.showBookmarkEditions when run.
 */
internal class LibraryFragmentBookmarkEditionsRunnable(private val fragment: LibraryFragment) : Runnable {
    override fun run() {
        LibraryFragment.showBookmarkEditions(fragment)
    }
}
