package com.evrerel.flagship.features.articles.recycler;

import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

/** A holder of an article body's item: it keeps the item it is bound to. */
public abstract class ArticleContentViewHolder extends RecyclerView.ViewHolder {

    private Object item;

    public ArticleContentViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(final Object item, final int position, final RecyclerAdapterHelper helper) {
        this.item = item;
    }

    /** Binds an item shown in a web view of the pool. */
    public void bind(final Object item, final int position, final RecyclerAdapterHelper helper, final WebView webView) {
        bind(item, position, helper);
    }

    public Object getItem() {
        return item;
    }

    public void unbind() {
    }
}
