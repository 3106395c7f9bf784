/*
 * Applies a context update from ad markup: an optional pageViewId in the JSON becomes the PageView
 * id, but only when page views are enabled and the current id still equals PageView.INVALID_ID, so
 * the first id received wins.
 */
package com.lanvalor.sdk.ymraid;

import com.lanvalor.sdk.PageView;
import com.lanvalor.sdk.YMLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class ContextData {
    private static final String TAG = ContextData.class.getSimpleName();

    public static void handleUpdate(JSONObject data) {
        if (data == null) {
            YMLogger.w(TAG, "");
            return;
        }
        try {
            if (data.has("pageViewId")) {
                updatePageViewId(data.getString("pageViewId"));
            }
        } catch (JSONException e) {
            YMLogger.w(TAG, "Context Data JSON is malformed");
        }
    }

    private static void updatePageViewId(String id) {
        if(PageView.isEnabled() && PageView.INVALID_ID.equals(PageView.getId())) {
            PageView.setId(id);
        }
    }
}
