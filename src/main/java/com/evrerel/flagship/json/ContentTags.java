package com.evrerel.flagship.json;

import java.io.Serializable;

/** A tag of the content (a topic). */
public class ContentTags implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
