/*
 * Stores one boolean per preferences file that decides whether the review prompt should appear. It
 * reads as true until updateShowReviewApp writes otherwise, and that write is applied
 * asynchronously.
 */
package com.selrator.dialogs;

import android.content.Context;

public class AppDialogPrefs {

    private static final String PREF_REVIEW_APP = "SHOULD_REVIEW_APP";

    public static boolean shouldShowReviewApp(Context context, String pref_file_name) {
        return context.getSharedPreferences(pref_file_name, Context.MODE_PRIVATE).getBoolean(PREF_REVIEW_APP, true);
    }

    public static void updateShowReviewApp(Context context, boolean showReviewApp, String pref_file_name) {
        context.getSharedPreferences(pref_file_name, Context.MODE_PRIVATE).edit().putBoolean(PREF_REVIEW_APP, showReviewApp).apply();
    }

}
