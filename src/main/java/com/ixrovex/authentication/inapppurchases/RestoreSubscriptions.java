/*
 * Restores store purchases for an activity, with an optional indeterminate progress dialog, and
 * passes the flow's result on unchanged. The setters return this so the options can be chained
 * before start.
 */
package com.ixrovex.authentication.inapppurchases;

import android.app.Activity;
import android.app.ProgressDialog;

import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.subscription.apiutils.Flows;

/**
 * Restores the store purchases of this device to the account (Flows.performRestoreSubscriptions), optionally
 * behind a progress dialog, and tells the completion listener.
 */
public class RestoreSubscriptions {
    private final Activity activity;
    private boolean dialogEnabled = true;
    private AuthManager.CompletionListener completionListener;

    public RestoreSubscriptions(Activity activity) {
        this.activity = activity;
    }

    public RestoreSubscriptions setDialogEnabled(boolean dialogEnabled) {
        this.dialogEnabled = dialogEnabled;
        return this;
    }

    public RestoreSubscriptions setCompletionListener(AuthManager.CompletionListener listener) {
        completionListener = listener;
        return this;
    }

    public void start() {
        // No dialog is shown for a finishing activity, since its window is going away.
        final ProgressDialog dialog = dialogEnabled && !activity.isFinishing()
                ? ProgressDialog.show(activity, null, "Restoring purchases\u2026", true) : null;
        Flows.performRestoreSubscriptions(activity, new AuthManager.CompletionListener() {
            @Override
            public void onCompletion(AuthManager.AuthResponse response, String message) {
                // The listener field is read on completion, so a listener set after start but
                // before the answer still hears it.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (completionListener != null) {
                    completionListener.onCompletion(response, message);
                }
            }
        });
    }
}
