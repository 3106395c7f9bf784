/*
 * Immutable value of six strings for a video: dbpath, page name, source, channel, content
 * subsection and content type. All fields are final, are set only by the constructor, and are read
 * back through getters.
 */
package com.evrerel.flagship.json;

import java.io.Serializable;

public class VideoOmniture implements Serializable {
    private final String dbpath;
    private final String pageName;
    private final String source;
    private final String channel;
    private final String contentSubsection;
    private final String contentType;

    /**
     * Stores the arguments as given, with no null checks. All six parameters are Strings, so
     * passing them in the wrong order still compiles but swaps the values.
     */
    public VideoOmniture(String dbpath, String pageName, String source, String channel,
        String contentSubsection, String contentType) {
        this.dbpath = dbpath;
        this.pageName = pageName;
        this.source = source;
        this.channel = channel;
        this.contentSubsection = contentSubsection;
        this.contentType = contentType;
    }

    public String getChannel() {
        return channel;
    }

    public String getContentSubsection() {
        return contentSubsection;
    }

    public String getContentType() {
        return contentType;
    }

    public String getDbpath() {
        return dbpath;
    }

    public String getPageName() {
        return pageName;
    }

    public String getSource() {
        return source;
    }
}
