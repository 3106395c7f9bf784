package com.evrerel.flagship.json;

import java.io.Serializable;

/** A video related to a video: its title and link. */
public class RelatedVideos implements Serializable {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
