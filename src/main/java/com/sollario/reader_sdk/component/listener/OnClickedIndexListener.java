/*
 * Turns a plain click into an indexed click: onClick(View) passes the view and getIndex's result,
 * which is -1 unless a subclass overrides it, to the abstract two-argument onClick.
 */
package com.sollario.reader_sdk.component.listener;

import android.view.View;

public abstract class OnClickedIndexListener implements View.OnClickListener {
    public abstract void onClick(View v, final int clickedIndex);

    public int getIndex(final View view) {
        return -1;
    }

    @Override
    public void onClick(final View v) {
        onClick(v, getIndex(v));
    }

}
