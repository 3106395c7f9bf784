package com.evrerel.android.commons.config;

import android.content.Context;

import com.google.gson.Gson;

/**
 * Base of the app's JSON configs (app config, sections bar and menu, sync, topics). Configs are read with Gson.
 */
public class BaseConfig {

    public static BaseConfig configFromJsonString(Context context, String json, Class<? extends BaseConfig> type) {
        return new Gson().fromJson(json, type);
    }
}
