package com.sollario.readerui.fragment

import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener

/**
 * Action listener whose handleAction result is exactly what reloadOnLibraryChange returns for this
 * fragment.
 */
internal class LibraryFragmentActionListener(private val fragment: LibraryFragment) : IActionListener {
    override fun handleAction(action: Action): Boolean {
        return LibraryFragment.reloadOnLibraryChange(fragment, action)
    }
}
