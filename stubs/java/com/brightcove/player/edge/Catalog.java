// Stand-in for the video player SDK's catalog client (the video service can't be had here): it asks the catalog at
// the URL of system property "video.catalog.url" (the older version's stub server sets it) for
// <url>/accounts/<account>/videos/ref:<referenceId> on a background thread and answers on the main thread, with the
// video's properties or the error. Without that property there is no catalog to ask.
package com.brightcove.player.edge;

import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Video;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Catalog {
    private final EventEmitter eventEmitter;
    private final String account;
    private final String policy;

    public Catalog(EventEmitter eventEmitter, String account, String policy) {
        this.eventEmitter = eventEmitter;
        this.account = account;
        this.policy = policy;
    }

    public void findVideoByReferenceID(final String referenceId, final VideoListener listener) {
        find("ref:" + referenceId, listener);
    }

    /** Asks the catalog for the video at videos/<path> and answers the listener on the main thread. */
    protected void find(final String path, final VideoListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Video video = null;
                String error;
                try {
                    video = fetch(path);
                    error = null;
                } catch (Exception e) {
                    error = "video " + path + " not found: " + e.getMessage();
                }
                final Video found = video;
                final String message = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (found != null) {
                            listener.onVideo(found);
                        } else {
                            listener.onError(message);
                        }
                    }
                });
            }
        }).start();
    }

    private Video fetch(String path) throws Exception {
        String base = System.getProperty("video.catalog.url");
        if (base == null) {
            throw new IllegalStateException("no catalog");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/accounts/" + URLEncoder.encode(account, "UTF-8")
                + "/videos/" + URLEncoder.encode(path, "UTF-8").replace("%3A", ":")).openConnection();
        connection.setRequestProperty("Accept", "application/json;pk=" + policy);
        if (connection.getResponseCode() != 200) {
            throw new IllegalStateException("HTTP " + connection.getResponseCode());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        JSONObject json = new JSONObject(out.toString("UTF-8"));
        Map<String, Object> properties = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            properties.put(key, json.get(key));
        }
        return new Video(properties);
    }
}
