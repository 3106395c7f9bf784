// Stand-in for the video player SDK's video (see Catalog): its properties as the catalog gave them.
package com.brightcove.player.model;

import java.util.Map;

public class Video {
    private final Map<String, Object> properties;

    public Video(Map<String, Object> properties) {
        this.properties = properties;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public String getId() {
        Object id = properties.get("id");
        return id == null ? null : id.toString();
    }
}
