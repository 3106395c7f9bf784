// Stand-in for the video player SDK's event (the player SDK can't be had here; see EventEmitter).
package com.brightcove.player.event;

import java.util.HashMap;
import java.util.Map;

public class Event {
    private final String type;
    public final Map<String, Object> properties;

    public Event(String type, Map<String, Object> properties) {
        this.type = type;
        this.properties = properties == null ? new HashMap<String, Object>() : properties;
    }

    public String getType() {
        return type;
    }
}
