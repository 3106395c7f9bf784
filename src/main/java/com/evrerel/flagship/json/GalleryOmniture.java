/*
 * Immutable, Serializable record of four tracking strings (page name, channel, content type and
 * content source), set once in the constructor.
 */
package com.evrerel.flagship.json;

import java.io.Serializable;

public class GalleryOmniture implements Serializable {

    private final String channel;
    private final String contentSource;
    private final String contentType;
    private final String pageName;

    /**
     * Parameter order is pageName, channel, contentType, contentSource, not the alphabetical order
     * of the fields.
     */
    public GalleryOmniture(String pageName, String channel, String contentType, String contentSource) {
        this.pageName = pageName;
        this.channel = channel;
        this.contentType = contentType;
        this.contentSource = contentSource;
    }

    public String getChannel() {
        return channel;
    }

    public String getContentSource() {
        return contentSource;
    }

    public String getContentType() {
        return contentType;
    }

    public String getPageName() {
        return pageName;
    }
}
