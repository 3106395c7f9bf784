// Stand-in for the push SDK's message (see UAirship): a push bundle read the way the SDK reads it (alert, title,
// style and the actions JSON).
package com.urbanairship.push;

import android.os.Bundle;

import com.urbanairship.actions.ActionValue;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Each getter reads one fixed bundle key and gives null when it is missing; getActions wraps every
 * top-level value of the actions object in an ActionValue.
 */
public class PushMessage {
    private final Bundle pushBundle;

    public PushMessage(Bundle pushBundle) {
        this.pushBundle = pushBundle;
    }

    public Bundle getPushBundle() {
        return pushBundle;
    }

    public String getAlert() {
        return pushBundle.getString("com.urbanairship.push.ALERT");
    }

    public String getTitle() {
        return pushBundle.getString("com.urbanairship.title");
    }

    public String getSendId() {
        return pushBundle.getString("com.urbanairship.push.PUSH_ID");
    }

    public String getMetadata() {
        return pushBundle.getString("com.urbanairship.metadata");
    }

    public String getStylePayload() {
        return pushBundle.getString("com.urbanairship.style");
    }

    public Map<String, ActionValue> getActions() {
        Map<String, ActionValue> actions = new HashMap<>();
        String json = pushBundle.getString("com.urbanairship.actions");
        if (json == null) {
            return actions;
        }
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                actions.put(key, new ActionValue(object.get(key)));
            }
        } catch (JSONException e) {
            // a malformed actions payload carries no actions
        }
        return actions;
    }
}
