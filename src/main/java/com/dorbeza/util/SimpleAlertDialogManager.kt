/*
 * Shows a simple alert with a title, a message and a single OK button that only dismisses it.
 */
package com.dorbeza.util

import android.content.Context

import androidx.appcompat.app.AlertDialog

import com.dorbeza.R

class SimpleAlertDialogManager {

    fun showAlert(
        context: Context,
        title: String,
        message: String
    ) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.ok_entitler_dialog) { d, _ ->
                d.dismiss()
            }
            .create()
            .show()
    }

}
