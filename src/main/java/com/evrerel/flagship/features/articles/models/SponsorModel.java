/*
 * Holds the sponsor's text and target URL as a body item, which the adapter maps to its sponsor
 * row. Both fields stay null until they are set.
 */
package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.ArticleModelItem;

/** The sponsor's line and link. */
public class SponsorModel extends ArticleModelItem {
    private String content;
    private String targetUrl;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

}
