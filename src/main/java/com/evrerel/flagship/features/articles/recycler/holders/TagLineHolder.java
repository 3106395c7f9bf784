/*
 * Binds a tagline row whose item view is itself a TaglineView. After the base bind, it only passes
 * the helper's night mode flag to the view, and it does not read the item object.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.view.View;

import com.evrerel.flagship.features.articles.recycler.AdapterHelper;
import com.evrerel.flagship.features.articles.recycler.ArticleContentHolder;
import com.evrerel.flagship.features.articles.recycler.TaglineView;

public class TagLineHolder extends ArticleContentHolder {

    private final TaglineView tagLineView;

    public TagLineHolder(View itemView) {
        super(itemView);
        // The cast requires the item view to be the TaglineView itself, not a parent holding one.
        tagLineView = (TaglineView) itemView;
    }

    @Override
    public void bind(Object obj, int position, AdapterHelper helper) {
        super.bind(obj, position, helper);
        tagLineView.setNightMode(helper.isNightMode());
    }
}
