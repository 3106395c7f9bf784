/*
 * Computes screen geometry for an Activity: the area below the status and action bars down to the
 * bottom of the display, plus a pixel-to-dp conversion.
 */
package com.lanvalor.sdk;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class YMDisplay {
    public static Rect getContentWindowFrame(Activity activity) {
        Window window = activity.getWindow();
        Rect windowFrameRect = new Rect();
        View view = window.getDecorView();
        // The top of the visible display frame is taken as the status bar height.
        view.getWindowVisibleDisplayFrame(windowFrameRect);

        // statusBar Height
        int statusBarHeight = windowFrameRect.top; // status bar height
        TypedArray actionBarStyledAttributes = activity.getTheme().obtainStyledAttributes(
                new int[] { android.R.attr.actionBarSize });
        // Reads the theme's actionBarSize in pixels, or 0 when the theme defines none, and then
        // recycles the TypedArray as the API requires.
        int actionBarHeight = (int) actionBarStyledAttributes.getDimension(0, 0);
        actionBarStyledAttributes.recycle();

        Rect contentWindowFrame = new Rect();
        View contentViewById = window.findViewById(Window.ID_ANDROID_CONTENT);
        contentViewById.getGlobalVisibleRect(contentWindowFrame);
        Rect contentRect = new Rect();
        contentViewById.getLocalVisibleRect(contentRect);

        int contentViewTop = actionBarHeight + statusBarHeight;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = activity.getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        int displayMetricsHeight = displayMetrics.heightPixels; // actual full screen height
        int displayMetricsWidth = displayMetrics.widthPixels;
        // The bracketed term reduces to contentViewTop, so the returned bottom equals the display
        // height: with status bar 63, action bar 147 and height 1920, top is 210 and bottom is 210
        // + 1710 = 1920.
        int contentViewBottom = displayMetricsHeight - (contentViewTop - statusBarHeight + statusBarHeight);

        return new Rect(0, contentViewTop, displayMetricsWidth, contentViewTop + contentViewBottom);
    }

    public static int pxToDip(final int px, final DisplayMetrics displayMetrics) {
        // Divides by the density scale densityDpi/160, e.g. 300 px at 480 dpi gives 100; the cast
        // truncates toward zero.
        return (int) (px / (displayMetrics.densityDpi / 160f));
    }
}
