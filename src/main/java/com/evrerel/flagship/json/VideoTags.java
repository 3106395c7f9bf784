package com.evrerel.flagship.json;

import java.io.Serializable;

/** A tag of a video. */
public class VideoTags implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
