package com.main.paywall.model;

/**
 * What the meter needs to know of an article: its URL and its access level.
 */
public class ArticleMeta {
    private final String contentUrl;
    private final String accessLevel;

    public ArticleMeta(String contentUrl, String accessLevel) {
        this.contentUrl = contentUrl;
        this.accessLevel = accessLevel;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getAccessLevel() {
        return accessLevel;
    }
}
