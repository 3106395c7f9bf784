/*
 * Holds a gallery's title text as a body item, which the adapter shows in its gallery-title row.
 */
package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.ArticleModelItem;

/** The title of an embedded gallery. */
public class GalleryTitleModel extends ArticleModelItem {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
