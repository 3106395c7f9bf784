package com.evrerel.flagship.features.pagebuilder.holders;

import android.view.View;

/** The live video bar: the live video strip in its bar form. */
public class LiveVideoBarViewHolder extends LiveVideoViewHolder {
    public LiveVideoBarViewHolder(View itemView) {
        super(itemView);
    }
}
