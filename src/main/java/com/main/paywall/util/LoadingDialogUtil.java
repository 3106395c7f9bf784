/*
 * Holds at most one untitled, non-cancellable dialog that shows only a spinner. Showing a dialog
 * replaces any open one, and hiding dismisses it and forgets it.
 */
package com.main.paywall.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A progress dialog that can't be dismissed by the user, shown while the store answers.
 */
public class LoadingDialogUtil {

    private Dialog dialog;

    public void showLoadingDialog(Activity activity) {
        // A missing or finishing activity gets no dialog.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Closes the previous dialog so none is left open behind the new one.
        hideLoadingDialog();
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
        dialog.show();
    }

    public void hideLoadingDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
