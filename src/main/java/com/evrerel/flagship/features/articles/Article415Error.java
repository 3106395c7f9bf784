package com.evrerel.flagship.features.articles;

import com.lorvalor.android.volley.VolleyError;

/** The server answered that the article is only on the web, at its content URL. */
public class Article415Error extends VolleyError {

    private final String contentUrl;

    public Article415Error(String contentUrl) {
        super("Article is only on the web: " + contentUrl);
        this.contentUrl = contentUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }
}
