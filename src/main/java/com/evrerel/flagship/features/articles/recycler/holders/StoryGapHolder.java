/*
 * Holds an empty gap row; its minimum height is set once, at construction, to the article header
 * gap dimension in pixels.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.view.View;

import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.lorvalor.android.articles.R;

public class StoryGapHolder extends ArticleContentViewHolder {

    public StoryGapHolder(View itemView) {
        super(itemView);
        itemView.setMinimumHeight(itemView.getResources().getDimensionPixelSize(R.dimen.article_header_gap_size));
    }
}
