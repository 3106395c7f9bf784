// Stand-in for the push SDK's banner content of an in-app message (see UAirship): the actions a tap runs.
package com.urbanairship.iam.banner;

import com.urbanairship.json.JsonValue;

import java.util.Map;

public class BannerDisplayContent {
    private final Map<String, JsonValue> actions;

    public BannerDisplayContent(Map<String, JsonValue> actions) {
        this.actions = actions;
    }

    public Map<String, JsonValue> getActions() {
        return actions;
    }
}
