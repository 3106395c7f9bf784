/*
 * Stand-in (part C1) for the PDF library's page view (not served by any registry here): it cannot
 * render PDF, so it shows the page's image (the page JPG the pages server also serves) as an
 * ImageView, and keeps whether double tap may zoom.
 */
package com.pdftron.pdf;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PDFViewCtrl extends AppCompatImageView {

    private boolean mAllowDoubleTapZoom = true;

    public PDFViewCtrl(Context context) {
        super(context);
    }

    public PDFViewCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllowDoubleTapZoom(boolean allow) {
        mAllowDoubleTapZoom = allow;
    }
}
