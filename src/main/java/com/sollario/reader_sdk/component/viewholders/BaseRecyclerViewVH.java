package com.sollario.reader_sdk.component.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list row of the reader: init finds the row's views once (from the constructor), then each
 * bind gets the item and its position, and refreshViews redraws the row's state. The click
 * listener, when given, handles taps on the row.
 */
public abstract class BaseRecyclerViewVH extends RecyclerView.ViewHolder {

    protected View.OnClickListener mClickListener;

    public BaseRecyclerViewVH(View itemView) {
        this(itemView, null);
    }

    public BaseRecyclerViewVH(View itemView, View.OnClickListener clickListener) {
        super(itemView);
        mClickListener = clickListener;
        if (clickListener != null) {
            itemView.setOnClickListener(clickListener);
        }
        init(itemView);
    }

    protected void init(View itemView) {
    }

    public void bindDataToViewHolder(Object obj, int position) {
    }

    public void refreshViews() {
    }

    /** Called when the row is recycled, to let go of what it holds. */
    public void recycleViewHolder() {
    }
}
