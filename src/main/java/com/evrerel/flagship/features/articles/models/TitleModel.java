/*
 * Holds the headline text and its directory as a body item, which the adapter maps to its title
 * row and binds through a header holder. Both fields stay null until they are set.
 */
package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.ArticleModelItem;

/** The article's title, with the section directory it belongs to. */
public class TitleModel extends ArticleModelItem {
    private String content;
    private String directory;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

}
