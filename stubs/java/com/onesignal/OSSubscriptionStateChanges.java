/* Stand-in (part onesignal, see OneSignal.java): a subscription change, the state before ("from") and after ("to"). */
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

public class OSSubscriptionStateChanges {
    private final OSSubscriptionState from;
    private final OSSubscriptionState to;

    OSSubscriptionStateChanges(OSSubscriptionState from, OSSubscriptionState to) {
        this.from = from;
        this.to = to;
    }

    public JSONObject toJSONObject() {
        try {
            return new JSONObject().put("from", from.toJSONObject()).put("to", to.toJSONObject());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
