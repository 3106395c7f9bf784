/*
 * Keeps one instance, made by init, and getInstance returns null until init is called. It sends
 * HTTP calls to the entitlement endpoints on a single background thread, so requests run one at a
 * time in the order they were asked for. navigaCreateSubscription posts a purchase receipt, while
 * checkEntitler and oneDayEntitlementCheck read an account's entitlement. Every successful answer
 * goes through store, which writes level, source, user state, the ad-free flag and the reading
 * time to preferences, then passes subscriber status and expiry to PaywallHelper. Failed calls are
 * only logged, and the preferences keep their last values.
 */
package com.main.paywall.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.main.paywall.PaywallHelper;
import com.main.paywall.database.model.User;
import com.main.paywall.model.EntitlementLevel;
import com.main.paywall.model.SubscriptionSourceType;
import com.main.paywall.network.model.CommonUser;
import com.selrator.config.AppConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Talks to the entitlement service (under the paywall's API base URL): records a store
 * subscription for an account and reads the account's entitlement, kept in the "EntitlerPrefs"
 * preferences (level, source, user state, ad-free) that the settings and tracking read.
 */
public class NavigaHelper {

    private static final String TAG = "NavigaHelper";
    private static final String PREFS = "EntitlerPrefs";
    private static final String KEY_LEVEL = "entitlementLevel";
    private static final String KEY_SOURCE = "sourceType";
    private static final String KEY_USER_STATE = "userState";
    private static final String KEY_AD_FREE = "adFree";
    /**
     * Time of the last stored answer in milliseconds. Only store writes it, so after a failed call
     * it stays old and the daily check tries again.
     */
    private static final String KEY_LAST_CHECK = "lastEntitlementCheck";

    /**
     * Runs the rest of a login once the entitlement is known.
     */
    public interface LoginFlow {
        void runLoginFlow();
    }

    private static NavigaHelper instance;

    private final Context context;
    private final AppConfig appConfig;
    /**
     * A single thread, so a receipt post and a later read never overlap and their answers are
     * stored in the order the calls were made.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private NavigaHelper(Context context, AppConfig appConfig) {
        // The application context is kept, so the singleton keeps no activity alive.
        this.context = context.getApplicationContext();
        this.appConfig = appConfig;
    }

    public static void init(Context context, AppConfig appConfig) {
        // Each call replaces the instance with a new one that has its own executor.
        instance = new NavigaHelper(context, appConfig);
    }

    public static NavigaHelper getInstance() {
        return instance;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isAdFree() {
        return prefs().getBoolean(KEY_AD_FREE, false);
    }

    public void removeAdFree() {
        // Only the ad-free flag is cleared; the next stored answer sets it again from the service.
        prefs().edit().putBoolean(KEY_AD_FREE, false).apply();
    }

    private String baseUrl() {
        // Null when there is no config or no paywall section, and then every call below returns
        // without a request. The base is joined to the path with no separator, so it needs its
        // trailing slash.
        return appConfig == null || appConfig.getPaywall() == null ? null : appConfig.getPaywall().getApiBaseUrl();
    }

    /**
     * Records the store purchase (its original JSON) for the account, then reads the account's
     * entitlement again.
     */
    public void navigaCreateSubscription(final String uuid, final String receiptJson) {
        final String base = baseUrl();
        // Nothing is sent if the base, account id or receipt is missing.
        if (base == null || uuid == null || receiptJson == null) {
            return;
        }
        executor.execute(() -> {
            try {
                // The id is URL-encoded so characters such as "/" stay inside one path segment.
                // The receipt JSON is the request body, and the answer is stored the same way as a
                // read entitlement.
                JSONObject answer = call("POST", base + "entitlements/" + URLEncoder.encode(uuid, "UTF-8")
                        + "/subscription", receiptJson);
                store(answer);
            } catch (Exception e) {
                Log.w(TAG, "subscription not recorded: " + e.getMessage());
            }
        });
    }

    /**
     * Reads the entitlement of the account just signed in.
     */
    public void checkEntitler(CommonUser user) {
        if (user != null) {
            fetchEntitlement(user.guid);
        }
    }

    /**
     * Reads the signed-in account's entitlement again when the last reading is a day old or more.
     */
    public void oneDayEntitlementCheck(User user) {
        if (user == null) {
            return;
        }
        long last = prefs().getLong(KEY_LAST_CHECK, 0);
        // A missing time reads as 0, so the first check always fetches. A reading 23 hours old is
        // kept; one 24 hours old or older triggers a fetch.
        if (System.currentTimeMillis() - last >= TimeUnit.DAYS.toMillis(1)) {
            fetchEntitlement(user.getUuid());
        }
    }

    private void fetchEntitlement(final String uuid) {
        final String base = baseUrl();
        if (base == null || uuid == null) {
            return;
        }
        executor.execute(() -> {
            try {
                // A GET with no body; the answer replaces the stored entitlement.
                store(call("GET", base + "entitlements/" + URLEncoder.encode(uuid, "UTF-8"), null));
            } catch (Exception e) {
                Log.w(TAG, "entitlement not read: " + e.getMessage());
            }
        });
    }

    private void store(JSONObject entitlement) {
        // Absent fields fall back to unknown level and source, the user state "unknown" and no
        // ad-free. So any answer, even an empty object, rewrites every stored value and the check
        // time.
        prefs().edit()
                .putString(KEY_LEVEL, entitlement.optString("level", EntitlementLevel.UNKNOWN_ENTITLEMENT_LEVEL.getDescription()))
                .putString(KEY_SOURCE, entitlement.optString("source", SubscriptionSourceType.UNKNOWN.getSource()))
                .putString(KEY_USER_STATE, entitlement.optString("userState", "unknown"))
                .putBoolean(KEY_AD_FREE, entitlement.optBoolean("adFree", false))
                .putLong(KEY_LAST_CHECK, System.currentTimeMillis())
                .apply();
        // Runs on the executor thread. An answer without "subscriber" or "expiry" reports a
        // non-subscriber with expiry 0.
        PaywallHelper.getInstance().onEntitlementChanged(entitlement.optBoolean("subscriber", false),
                entitlement.optLong("expiry", 0));
    }

    private static JSONObject call(String method, String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // Ten-second limits for connecting and for each read, so a stalled service ends in an
        // exception that the caller logs.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // Only a request with a body sends output and marks it as JSON.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        // Codes of 400 and up are read from the error stream, which can be null.
        // Try-with-resources skips closing a null resource, and the loop below then reads nothing.
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while (in != null && (n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            // The error body is read but not used; the thrown status ends up in the caller's log.
            if (status >= 400) {
                throw new IllegalStateException("HTTP " + status);
            }
            // A body that is not a JSON object throws here, so store never receives it.
            return new JSONObject(bytes.toString("UTF-8"));
        } finally {
            // Runs on success, on an HTTP error and on a parse failure alike.
            connection.disconnect();
        }
    }
}
