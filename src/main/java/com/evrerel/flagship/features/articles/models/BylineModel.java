/*
 * Holds the byline text as a body item, which the adapter maps to its own byline row.
 */
package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.ArticleModelItem;

/** The article's byline. */
public class BylineModel extends ArticleModelItem {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
