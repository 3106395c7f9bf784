package com.sollario.reader_sdk.component.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A view holder that frees what it shows when it is recycled.
 */
public abstract class BaseRecyclerViewVH extends RecyclerView.ViewHolder {

    public BaseRecyclerViewVH(View itemView) {
        super(itemView);
    }

    public abstract void recycleViewHolder();
}
