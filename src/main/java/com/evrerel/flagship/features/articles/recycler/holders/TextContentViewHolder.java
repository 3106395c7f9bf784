package com.evrerel.flagship.features.articles.recycler.holders;

import android.view.View;

/** A text block of the body (paragraphs joined into one text, with their links). */
public class TextContentViewHolder extends TextHolder {
    public TextContentViewHolder(View itemView) {
        super(itemView);
    }
}
