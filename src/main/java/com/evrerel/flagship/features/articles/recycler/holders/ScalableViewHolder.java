package com.evrerel.flagship.features.articles.recycler.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A page of the article pager: it can be expanded to the full screen and back. */
public abstract class ScalableViewHolder extends RecyclerView.ViewHolder {

    public ScalableViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void setExpanded(boolean expanded);
}
