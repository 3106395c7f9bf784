/* Stand-in (part onesignal, see OneSignal.java): the subscription's state; no server gives a user id here. */
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

public class OSSubscriptionState {
    private final String userId;
    final boolean subscribed;

    OSSubscriptionState(String userId, boolean subscribed) {
        this.userId = userId;
        this.subscribed = subscribed;
    }

    public String getUserId() {
        return userId;
    }

    JSONObject toJSONObject() throws JSONException {
        return new JSONObject().put("userId", userId).put("subscribed", subscribed);
    }
}
