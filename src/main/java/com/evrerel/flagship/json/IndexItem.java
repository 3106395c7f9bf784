/*
 * Immutable triple of an lmt timestamp as a long, a content URL and an int index; the constructor
 * takes them in that order.
 */
package com.evrerel.flagship.json;

public class IndexItem {

    private final String contentUrl;
    private final int index;
    private final long lmt;

    public IndexItem(long lmt, String contentUrl, int index) {
        this.lmt = lmt;
        this.contentUrl = contentUrl;
        this.index = index;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public int getIndex() {
        return index;
    }

    public long getLmt() {
        return lmt;
    }
}
