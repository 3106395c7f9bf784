// Stand-in for the video player SDK's cue point (see EventEmitter).
package com.brightcove.player.model;

import java.util.Map;

public class CuePoint {
    public enum PositionType {BEFORE, POINT_IN_TIME, AFTER}

    private final PositionType positionType;
    private final String type;
    private final Map<String, Object> properties;

    public CuePoint(PositionType positionType, String type, Map<String, Object> properties) {
        this.positionType = positionType;
        this.type = type;
        this.properties = properties;
    }

    public PositionType getPositionType() {
        return positionType;
    }

    public String getType() {
        return type;
    }

    public String getStringProperty(String key) {
        Object value = properties == null ? null : properties.get(key);
        return value == null ? null : value.toString();
    }
}
