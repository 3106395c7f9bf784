package com.sollario.reader_sdk.component.viewholders;

import android.view.View;
import android.view.ViewGroup;

import com.sollario.reader_sdk.R;

/**
 * The error card of a popup page: the same card in the popup's smaller layout.
 */
public class PopupErrorCardVH extends ErrorCardVH {

    public PopupErrorCardVH(ViewGroup parentView, View.OnClickListener onRefreshClicked,
                            View.OnClickListener onDismissClicked) {
        super(parentView, onRefreshClicked, onDismissClicked);
    }

    @Override
    protected int getErrorCardLayout() {
        return R.layout.ps_item_popup_errorcard;
    }
}
