/*
 * Holds a link's text and target URL as a body item, which the adapter shows in its
 * interstitial-link row.
 */
package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.ArticleModelItem;

/** A link to another story set between the blocks. */
public class InterstitialLinkModel extends ArticleModelItem {
    /**
     * Both fields start null and stay null until their setters are called.
     */
    private String content;
    private String url;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
