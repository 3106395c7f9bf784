package com.evrerel.android.commons.config;

import android.content.Context;
import android.util.Log;

import com.evrerel.android.commons.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

/**
 * Keeps one config of each {@link Constants.ConfigType}. Each type has a model: the config class, the raw resource
 * shipped with the app and the remote URL. The remote load downloads the URL and keeps the answer in a file; the
 * local load reads that file when there is one, else the raw resource.
 */
public class ConfigManager {

    private static final String TAG = "ConfigManager";
    private static final int TIMEOUT_MS = 15000;

    private static ConfigManager instance;

    private final Map<Constants.ConfigType, ConfigModel> models = new EnumMap<>(Constants.ConfigType.class);
    private final Map<Constants.ConfigType, BaseConfig> configs = new EnumMap<>(Constants.ConfigType.class);

    public static synchronized ConfigManager instance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public static class ConfigModel {
        private final Class<? extends BaseConfig> type;
        private final int localResId;
        private final String remoteUrl;

        public ConfigModel(Class<? extends BaseConfig> type, int localResId, String remoteUrl) {
            this.type = type;
            this.localResId = localResId;
            this.remoteUrl = remoteUrl;
        }

        public Class<? extends BaseConfig> getType() {
            return type;
        }

        public int getLocalResId() {
            return localResId;
        }

        public String getRemoteUrl() {
            return remoteUrl;
        }
    }

    public synchronized void addConfigModel(Constants.ConfigType type, ConfigModel model) {
        if (model == null) {
            models.remove(type);
        } else {
            models.put(type, model);
        }
    }

    public synchronized BaseConfig getConfigOfType(Constants.ConfigType type) {
        return configs.get(type);
    }

    private synchronized ConfigModel getModel(Constants.ConfigType type) {
        return models.get(type);
    }

    private synchronized void setConfig(Constants.ConfigType type, BaseConfig config) {
        configs.put(type, config);
    }

    private static File cacheFile(Context context, Constants.ConfigType type) {
        return new File(context.getFilesDir(), "config_" + type.name().toLowerCase() + ".json");
    }

    /**
     * Reads the config of the type: the last downloaded copy, else the raw resource. A copy that no longer parses
     * is dropped for the raw resource.
     */
    public void loadLocalConfig(Context context, Constants.ConfigType type) {
        ConfigModel model = getModel(type);
        if (model == null) {
            return;
        }
        File file = cacheFile(context, type);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                BaseConfig config = BaseConfig.configFromJsonString(context, Utils.inputStreamToString(in), model.getType());
                if (config != null) {
                    setConfig(type, config);
                    return;
                }
            } catch (Exception e) {
                Log.w(TAG, "Stored config " + type + " unreadable", e);
            }
        }
        try (InputStream in = context.getResources().openRawResource(model.getLocalResId())) {
            setConfig(type, BaseConfig.configFromJsonString(context, Utils.inputStreamToString(in), model.getType()));
        } catch (Exception e) {
            Log.w(TAG, "Local config " + type + " unreadable", e);
        }
    }

    /**
     * Downloads the config of the type from its remote URL; a download that parses is stored for the next local
     * load and becomes the current config.
     *
     * @param async true to download on a thread of its own, false to download before returning
     */
    public void loadRemoteConfig(final Context context, final Constants.ConfigType type, boolean async) {
        final ConfigModel model = getModel(type);
        if (model == null || model.getRemoteUrl() == null || model.getRemoteUrl().isEmpty()) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable load = new Runnable() {
            @Override
            public void run() {
                try {
                    String json = download(model.getRemoteUrl());
                    BaseConfig config = BaseConfig.configFromJsonString(appContext, json, model.getType());
                    if (config == null) {
                        return;
                    }
                    try (OutputStream out = new FileOutputStream(cacheFile(appContext, type))) {
                        out.write(json.getBytes(StandardCharsets.UTF_8));
                    }
                    setConfig(type, config);
                } catch (Exception e) {
                    Log.w(TAG, "Remote config " + type + " not loaded from " + model.getRemoteUrl() + ": " + e);
                }
            }
        };
        if (async) {
            Thread thread = new Thread(load, "config-" + type.name());
            thread.setDaemon(true);
            thread.start();
        } else {
            load.run();
        }
    }

    private static String download(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                return Utils.inputStreamToString(in);
            }
        } finally {
            connection.disconnect();
        }
    }
}
