package com.evrerel.flagship.features.articles.mypost;

import androidx.recyclerview.widget.RecyclerView;

/** The base of the article lists of the reader's own stories: a list adapter that reports taps on its rows. */
public abstract class AbstractAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** Hears a tap on a row. */
    public interface ClickListener {
        void onClick(int position);
    }

    public abstract void setClickListener(ClickListener clickListener);
}
