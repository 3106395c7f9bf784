/*
 * Holds the deck text as a body item, which the adapter maps to its own deck row.
 */
package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.ArticleModelItem;

/** The article's deck. */
public class DeckModel extends ArticleModelItem {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
