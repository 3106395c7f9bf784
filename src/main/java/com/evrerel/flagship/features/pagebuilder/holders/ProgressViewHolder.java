package com.evrerel.flagship.features.pagebuilder.holders;

import android.view.View;

import com.evrerel.flagship.features.pagebuilder.SectionLayoutView;

/** The spinner cell shown below the cells while the page is still being laid out. */
public class ProgressViewHolder extends SectionLayoutView.VH {
    public ProgressViewHolder(View itemView) {
        super(itemView);
    }
}
