package com.evrerel.flagship.features.articles.models;

/**
 * Base article item; header stays false until set.
 */
public class ArticleModelItem {
    private boolean header;

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }
}
