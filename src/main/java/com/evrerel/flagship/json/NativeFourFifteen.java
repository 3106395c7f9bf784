package com.evrerel.flagship.json;

/** The body of a 415 answer: the content is only on the web, at its content URL. */
public class NativeFourFifteen {
    private String contentUrl;

    public String getContentUrl() {
        return contentUrl;
    }
}
