// Stand-in for the push SDK's JSON values (see UAirship): a parsed JSON value and its typed reads. A JSON object's entries.
package com.urbanairship.json;

import org.json.JSONObject;

public class JsonMap {
    private final JSONObject object;

    JsonMap(JSONObject object) {
        this.object = object;
    }

    public JsonValue opt(String key) {
        return object == null ? JsonValue.NULL : JsonValue.wrap(object.opt(key));
    }
}
