package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.ArticleModelItem;

/** A text block of the article body: its content and how it is marked up (mime, sub type). */
public class TextItem extends ArticleModelItem {
    private String content;
    private String mime;
    private String subType;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

}
