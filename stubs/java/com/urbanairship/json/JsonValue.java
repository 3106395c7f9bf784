// Stand-in for the push SDK's JSON values (see UAirship): a parsed JSON value and its typed reads. A value that isn't of the asked type reads as the default (or an empty map).
package com.urbanairship.json;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonValue implements JsonSerializable {
    public static final JsonValue NULL = new JsonValue(null);

    private final Object value;

    private JsonValue(Object value) {
        this.value = value == JSONObject.NULL ? null : value;
    }

    public static JsonValue wrap(Object value) {
        return value == null ? NULL : new JsonValue(value);
    }

    public static JsonValue parseString(String json) throws JsonException {
        if (json == null || json.isEmpty()) {
            return NULL;
        }
        try {
            return wrap(new JSONTokener(json).nextValue());
        } catch (JSONException e) {
            throw new JsonException("not JSON: " + json, e);
        }
    }

    public String getString(String defaultValue) {
        return value instanceof String ? (String) value : defaultValue;
    }

    public JsonMap optMap() {
        return new JsonMap(value instanceof JSONObject ? (JSONObject) value : null);
    }

    @Override
    public JsonValue toJsonValue() {
        return this;
    }

    @Override
    public String toString() {
        return value == null ? "null" : value instanceof String ? JSONObject.quote((String) value) : value.toString();
    }
}
