/*
 * RecyclerView view holder that keeps the last item passed to bind so that getItem can return it;
 * getItem returns null before the first bind.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ArticleContentHolder extends RecyclerView.ViewHolder {

    private Object item;

    public ArticleContentHolder(View v) {
        super(v);
    }

    public void bind(final Object item, final int position, final AdapterHelper helper) {
        this.item = item;
    }

    public Object getItem() {
        return item;
    }

    public void unbind() {
    }

}
