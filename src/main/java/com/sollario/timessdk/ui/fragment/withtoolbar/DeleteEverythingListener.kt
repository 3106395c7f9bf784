package com.sollario.timessdk.ui.fragment.withtoolbar

import android.content.Context
import android.widget.Toast
import com.sollario.timessdk.R
import com.sollario.utilities.Listeners

/**
 * The end of "delete all data" from the reader's menu: the working popover goes, and a failure
 * is told to the user.
 */
class DeleteEverythingListener(private val fragment: EditionsWithToolbarFragment, private val context: Context) : Listeners.CompleteFailedListener {
    override fun complete() {
        fragment.view?.post { fragment.dismissWorking() }
    }

    override fun failed() {
        fragment.view?.post {
            fragment.dismissWorking()
            Toast.makeText(context, R.string.dataManagement_deleteAll_failed, Toast.LENGTH_LONG).show()
        }
    }
}
