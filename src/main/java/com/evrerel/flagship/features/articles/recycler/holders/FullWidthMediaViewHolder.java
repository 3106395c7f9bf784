package com.evrerel.flagship.features.articles.recycler.holders;

import android.view.View;

/** An image of the body at the full width, with its caption and credit. */
public class FullWidthMediaViewHolder extends MediaFullWidthHolder {
    public FullWidthMediaViewHolder(View itemView) {
        super(itemView);
    }
}
