/*
 * Holds the app's account state in a single enum instance: the signed-on consumer, their
 * subscription, the stored offers, the premium contents already let through, and the parsed remote
 * configuration. restore loads the stored copies once per process from private preferences and
 * keeps the application context. The setters that persist write through to the preferences only
 * after that has happened. init chains restore with network fetches of the configuration, product
 * rules and subscription, and reports once when all have answered. Subscription checks compare the
 * subscription's levels with the configuration's offer details, and the meter methods broadcast
 * changes locally to the meter walls.
 */
package com.ixrovex.authentication.management;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.tribune.StringRequest;
import com.cyvarix.next.managers.ThirdPartyContentManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ixrovex.authentication.R;
import com.ixrovex.authentication.SubscriptionFragment;
import com.ixrovex.authentication.subscription.models.OfferDetail;
import com.ixrovex.authentication.subscription.models.ProductRules;
import com.ixrovex.authentication.subscription.models.Rule;
import com.ixrovex.authentication.subscription.models.SignOnConsumer;
import com.ixrovex.authentication.subscription.models.Subscription;
import com.ixrovex.authentication.subscription.models.SubscriptionOffers;
import com.ixrovex.subscription.apiutils.DSSCallHelper;
import com.ixrovex.subscription.apiutils.RequestCompletionListener;
import com.ixrovex.subscription.util.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The account hub: the signed-on consumer and their subscription, the premium meter, the offers, and the app's
 * remote configuration (notification segments, offer details, legal update time, video and smart-cell settings).
 * State that must outlive the process is kept in the secure preferences.
 */
public enum AuthManager {
    /**
     * The only instance. All state lives in its fields and is shared by every caller, with locking
     * only in restore.
     */
    Instance;

    public enum AuthResponse {Success, Error, AccountCreated, AccountExists, ProviderExists, ItemAlreadyOwned}

    public enum AuthType {Success, NeedSubscribe}

    public interface CompletionListener {
        void onCompletion(AuthResponse response, String error);
    }

    private static final String PREFS = "secure_preferences";
    private static final String KEY_CONSUMER = "auth_consumer";
    private static final String KEY_SUBSCRIPTION = "auth_subscription";
    private static final String KEY_CONFIG = "auth_remote_config";
    private static final String KEY_OFFERS = "auth_subscription_offers";
    private static final String KEY_APPROVED = "auth_approved_content";
    private static final String PREMIUM = "premium";

    /**
     * Application context set by the first restore. While it is null, the persisting setters keep
     * their values in memory only.
     */
    private Context context;
    private SignOnConsumer consumer;
    private Subscription subscription;
    private SubscriptionOffers subscriptionOffers;
    private JSONObject config;
    /**
     * Premium allowance from the product rules; 0 until they load.
     */
    private int premMax;
    /**
     * Ids of the premium contents already let through; the size of this set is the meter count.
     */
    private final Set<String> approvedContent = new HashSet<>();
    /**
     * Source types that skip the paywall; kept in memory only.
     */
    private final Set<String> paywallExclusions = new HashSet<>();
    private String sessionCookie;
    private Toast offlineToast;
    private Intent privacyPolicyIntent;
    private Intent termsOfServiceIntent;
    private AuthStorage authStorage;

    public void init(Context context, CompletionListener listener) {
        init(context, listener, false);
    }

    /**
     * Restores the stored account, then loads the remote configuration (again when refresh is set), the product
     * rules and, for a signed-on consumer, the subscription; the listener hears once all are done.
     */
    public void init(final Context context, final CompletionListener listener, boolean refresh) {
        restore(context);
        // Starts at 2: one for the product rules, which are always fetched, and one for the final
        // run below. That final run keeps the listener from firing while requests are still being
        // added, even if a callback answers at once. Each optional request adds one, so with a
        // refresh and a signed-on consumer the count is 4 and the listener fires on the fourth
        // run.
        final int[] pending = {2};
        // Only the configuration fetch sets an error. Failed product rules or a failed
        // subscription fetch still end as Success.
        final String[] error = {null};
        final Runnable done = new Runnable() {
            @Override
            public void run() {
                if (--pending[0] == 0 && listener != null) {
                    listener.onCompletion(error[0] == null ? AuthResponse.Success : AuthResponse.Error, error[0]);
                }
            }
        };
        // A configuration restored from storage is reused unless refresh asks for a new one.
        if (config == null || refresh) {
            pending[0]++;
            fetchConfig(context, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // config is replaced only when the answer parses; on bad JSON the old
                        // value stays.
                        config = new JSONObject(response);
                        // Stored only after the answer parses, so a bad answer keeps the previous
                        // stored copy.
                        prefs(context).edit().putString(KEY_CONFIG, response).apply();
                    } catch (JSONException e) {
                        error[0] = "Invalid configuration";
                    }
                    done.run();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    error[0] = "Configuration unavailable";
                    done.run();
                }
            });
        }
        DSSCallHelper.fetchProductRules(context, 0, new RequestCompletionListener() {
            @Override
            public void onComplete(boolean success, int requestId, Object payload) {
                if (success && payload instanceof ProductRules) {
                    for (Rule rule : ((ProductRules) payload).getRules()) {
                        // If several premium rules come back, the last one's count wins.
                        if (rule.getRuleType() == Rule.Type.PREMIUM) {
                            premMax = rule.getCount();
                        }
                    }
                }
                done.run();
            }
        });
        // The subscription is fetched only for a consumer with an encrypted master id.
        if (consumer != null && !TextUtils.isEmpty(consumer.getEncryptedMasterId())) {
            pending[0]++;
            DSSCallHelper.fetchSubscription(context, 1, consumer.getEncryptedMasterId(), new RequestCompletionListener() {
                @Override
                public void onComplete(boolean success, int requestId, Object payload) {
                    if (success && payload instanceof Subscription) {
                        setUserSubscription((Subscription) payload);
                    }
                    done.run();
                }
            });
        }
        done.run();
    }

    private void fetchConfig(Context context, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        VolleySingleton.getInstance(context).getRequestQueue().add(
                new StringRequest(Request.Method.GET, context.getString(R.string.remote_config_url), listener, errorListener));
    }

    /**
     * The body runs once per process; a later call with another context returns at once. A key
     * missing from storage leaves its field null, since Gson gives null for null input.
     */
    private synchronized void restore(Context context) {
        if (this.context != null) {
            return;
        }
        this.context = context.getApplicationContext();
        SharedPreferences prefs = prefs(context);
        Gson gson = new Gson();
        consumer = gson.fromJson(prefs.getString(KEY_CONSUMER, null), SignOnConsumer.class);
        subscription = gson.fromJson(prefs.getString(KEY_SUBSCRIPTION, null), Subscription.class);
        subscriptionOffers = gson.fromJson(prefs.getString(KEY_OFFERS, null), SubscriptionOffers.class);
        // Added to rather than replaced, so ids approved before the first restore are kept.
        approvedContent.addAll(prefs.getStringSet(KEY_APPROVED, new HashSet<String>()));
        String stored = prefs.getString(KEY_CONFIG, null);
        if (stored != null) {
            try {
                config = new JSONObject(stored);
            } catch (JSONException e) {
                // An unparsable stored configuration counts as none, so init fetches a new one.
                config = null;
            }
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // Identity

    public boolean isLoggedIn() {
        // Signed on means a consumer object is held, whether restored from storage or set.
        return consumer != null;
    }

    /**
     * Clears identity and subscription in memory and in storage but keeps the approved contents,
     * then rebroadcasts the meter count.
     */
    public void logOut(Context context) {
        consumer = null;
        subscription = null;
        sessionCookie = null;
        prefs(context).edit().remove(KEY_CONSUMER).remove(KEY_SUBSCRIPTION).apply();
        onMeterChanged(context);
    }

    public SignOnConsumer getSignOnConsumer(Context context) {
        restore(context);
        return consumer;
    }

    public void setSignOnConsumer(Context context, SignOnConsumer consumer) {
        restore(context);
        this.consumer = consumer;
        // The consumer is written as JSON so restore can read it back on the next start.
        prefs(context).edit().putString(KEY_CONSUMER, new Gson().toJson(consumer)).apply();
    }

    /** The consumer's display name, "" when nobody is signed on. */
    public String getDisplayName(Context context) {
        SignOnConsumer signOnConsumer = getSignOnConsumer(context);
        return signOnConsumer == null || signOnConsumer.getDisplayName() == null ? "" : signOnConsumer.getDisplayName();
    }

    /** The consumer's master id, "" when nobody is signed on. */
    public String getMasterId(Context context) {
        SignOnConsumer signOnConsumer = getSignOnConsumer(context);
        return signOnConsumer == null || signOnConsumer.getMasterId() == null ? "" : signOnConsumer.getMasterId();
    }

    public void setSessionCookie(String sessionCookie) {
        this.sessionCookie = sessionCookie;
    }

    // Subscription

    /** The subscriber's subscription; one without levels when none is known. */
    public Subscription getSubscription() {
        // Returns a fresh Subscription on each call when none is known, so callers never get null.
        return subscription == null ? new Subscription() : subscription;
    }

    public void setUserSubscription(Subscription subscription) {
        this.subscription = subscription;
        if (context != null) {
            // Written as JSON for restore. Before the first restore it stays in memory only.
            prefs(context).edit().putString(KEY_SUBSCRIPTION, new Gson().toJson(subscription)).apply();
        }
    }

    /** A subscription counts while it has a level that one of the offer details names and has not expired. */
    public boolean hasValidSubscriptionLevel() {
        if (subscription == null) {
            return false;
        }
        // An expiration of 0 or less means there is none: a date in the past fails, and one never
        // set passes.
        if (subscription.getExpirationDate() > 0 && subscription.getExpirationDate() < System.currentTimeMillis()) {
            return false;
        }
        // For example, a level gold checked against details naming silver and then gold passes on
        // the second detail. With an empty offer list, as before the configuration loads, every
        // level fails.
        for (String level : subscription.getSubscriptionLevels()) {
            for (OfferDetail detail : getOfferDetails()) {
                if (level.equals(detail.getSubscription_level())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isSubscribed() {
        // Both conditions are needed: a stored subscription without a consumer does not count.
        return isLoggedIn() && hasValidSubscriptionLevel();
    }

    /** Tells the meter's listeners that the subscription state may have changed. */
    public void checkActiveSubscriptions(Context context) {
        // Type 1 with value 1 when subscribed, else 0, addressed to every wall.
        sendBroadcast(context, "k_all_targets", 1, isSubscribed() ? 1 : 0);
    }

    public SubscriptionOffers getSubscriptionOffers() {
        return subscriptionOffers;
    }

    public void setSubscriptionOffers(SubscriptionOffers offers) {
        subscriptionOffers = offers;
        if (context != null) {
            prefs(context).edit().putString(KEY_OFFERS, new Gson().toJson(offers)).apply();
        }
    }

    public ArrayList<OfferDetail> getOfferDetails() {
        // Parsed from the configuration on every call, so each caller gets its own list.
        JSONArray details = config == null ? null : config.optJSONArray("offer_details");
        if (details == null) {
            return new ArrayList<>();
        }
        ArrayList<OfferDetail> list = new Gson().fromJson(details.toString(),
                new TypeToken<ArrayList<OfferDetail>>() { }.getType());
        return list == null ? new ArrayList<OfferDetail>() : list;
    }

    /** The offer detail of the subscriber's current level, or null. */
    public OfferDetail getActiveOffer(Context context) {
        // The subscribed check guarantees a non-null subscription for the loop below.
        if (!isSubscribed()) {
            return null;
        }
        // Levels are tried in the subscription's order, so the first level that any detail names
        // decides.
        for (String level : subscription.getSubscriptionLevels()) {
            for (OfferDetail detail : getOfferDetails()) {
                if (level.equals(detail.getSubscription_level())) {
                    return detail;
                }
            }
        }
        return null;
    }

    /** Whether offers of this plan are shown; without a list in the configuration all are. */
    public boolean getShowPlanId(String planId) {
        JSONArray shown = config == null ? null : config.optJSONArray("show_plan_ids");
        if (shown == null) {
            return true;
        }
        for (int i = 0; i < shown.length(); i++) {
            // Compared exactly; optString turns a non-string entry into its text form first.
            if (planId.equals(shown.optString(i))) {
                return true;
            }
        }
        return false;
    }

    public AuthStorage getAuthStorage(Context context) {
        // Created once with the first context passed; later contexts are ignored.
        if (authStorage == null) {
            authStorage = new AuthStorage(context);
        }
        return authStorage;
    }

    /** Whether the special section is sold in this market (configuration). */
    public boolean hasJGold(Context context) {
        // False until a configuration with the flag is loaded.
        return config != null && config.optBoolean("jgold_enabled", false);
    }

    /** Whether the reader may open the special section: bought on this device, or a subscriber. */
    public boolean hasJGoldAccess(Context context) {
        // Only a value of exactly 1 under jgoldPurchased counts as bought; any other or missing
        // value does not.
        return getAuthStorage(context).getInt("jgoldPurchased", 0) == 1 || isSubscribed();
    }

    // Meter

    /** Whether the content needs no meter: a subscriber, or content already approved. */
    public boolean isAuthorized(Context context, String contentId) {
        restore(context);
        // With the paywall switched off in the app's resources, everything is authorized before
        // any subscription check.
        return !context.getResources().getBoolean(R.bool.is_paywall_enabled) || isSubscribed()
                || approvedContent.contains(contentId);
    }

    /**
     * Free content, excluded source types, subscribers and content already approved pass at once; premium content
     * otherwise gets the meter wall, which tells how many premium stories of the allowance are used.
     */
    public void isAuthorized(Context context, String contentId, String webUrl, String subscriptionType,
                             String sourceType, AuthListener listener) {
        // A null or non-premium subscription type passes, as equalsIgnoreCase is false for null. A
        // null source type is never treated as excluded.
        if (!PREMIUM.equalsIgnoreCase(subscriptionType) || (sourceType != null && paywallExclusions.contains(sourceType))
                || isAuthorized(context, contentId)) {
            listener.onAuthSuccess();
            return;
        }
        // Nothing is added to the approved set here; the wall fragment gets the content id.
        listener.onAuthFailure(AuthType.NeedSubscribe, SubscriptionFragment.newInstance(contentId));
    }

    public void addApprovedContent(String contentId) {
        if (contentId == null) {
            return;
        }
        approvedContent.add(contentId);
        if (context != null) {
            // A copy is handed to the editor so later additions to the field don't alter the set
            // being written.
            prefs(context).edit().putStringSet(KEY_APPROVED, new HashSet<>(approvedContent)).apply();
        }
    }

    public void addPaywallExclusion(String sourceType) {
        paywallExclusions.add(sourceType);
    }

    public void onMeterChanged(Context context) {
        // Type 0 with the count of approved contents, addressed to every wall.
        sendBroadcast(context, "k_all_targets", 0, getPremCnt());
    }

    public int getPremCnt() {
        // The size of the approved set, which nothing in this class removes from.
        return approvedContent.size();
    }

    public int getPremMax() {
        return premMax;
    }

    /** A local broadcast "k_meter_change" for the meter walls: which wall (or all), what changed and its value. */
    public void sendBroadcast(Context context, String targetId, int type, int value) {
        // Without a context there is nothing to broadcast through, so the call is dropped.
        if (context == null) {
            return;
        }
        Intent intent = new Intent("k_meter_change");
        intent.putExtra("k_target_id", targetId);
        intent.putExtra("k_type", type);
        intent.putExtra("k_value", value);
        // Delivered only inside this app's process through LocalBroadcastManager.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    // Configuration

    /** The notification segments of the configuration (objects with tag_name and display_name). */
    public List<JSONObject> getNotificationSegments(Context context) {
        restore(context);
        // Calls restore first so a configuration stored earlier is used even before init.
        JSONArray segments = config == null ? null : config.optJSONArray("notification_segments");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; segments != null && i < segments.length(); i++) {
            // Entries that are not objects are skipped.
            JSONObject segment = segments.optJSONObject(i);
            if (segment != null) {
                list.add(segment);
            }
        }
        return list;
    }

    /** Segments from a JSON array of objects; throws JsonSyntaxException when it is not one. */
    public List<JSONObject> getNotificationSegments(String json) {
        // Gson reads untyped numbers as doubles, so a number in a segment comes back as, for
        // example, 3.0.
        List<Map<String, Object>> maps = new Gson().fromJson(json, new TypeToken<List<Map<String, Object>>>() { }.getType());
        List<JSONObject> list = new ArrayList<>();
        if (maps != null) {
            for (Map<String, Object> map : maps) {
                list.add(new JSONObject(map));
            }
        }
        return list;
    }

    /** The segments every reader starts with: the configuration's, else those of the app's default asset. */
    public ArrayList<JSONObject> getAllDefaultNotificationSegments(Context context) {
        List<JSONObject> configured = getNotificationSegments(context);
        // A configured list wins whole; the asset is read only when the configuration has no
        // segments.
        if (!configured.isEmpty()) {
            return new ArrayList<>(configured);
        }
        try {
            // The asset path comes from another module's string resource.
            return new ArrayList<>(getNotificationSegments(ThirdPartyContentManager.loadJSONFromAsset(context,
                    context.getString(com.cyvarix.next.ct.R.string.default_segments_local_path))));
        } catch (Exception e) {
            // Any failure reading or parsing the asset gives null, not an empty list.
            return null;
        }
    }

    public long getLegalLastUpdate(Context context) {
        // 0 until a configuration is loaded. The getters below likewise fall back to their
        // defaults when no configuration is held.
        return config == null ? 0 : config.optLong("legal_last_update", 0);
    }

    public boolean getShowVideoMiniPlayer() {
        return config != null && config.optBoolean("show_video_mini_player", false);
    }

    public boolean getVideoAutoPlay() {
        return config != null && config.optBoolean("video_autoplay", false);
    }

    public JSONObject getSubscriptionSmartCellInfo(android.app.Activity activity) {
        return config == null ? null : config.optJSONObject("subscription_smart_cell");
    }

    public String getEmailAlreadyUsedMessage(android.app.Activity activity) {
        // optString with a null fallback gives null when the key is absent.
        return config == null ? null : config.optString("email_already_used_message", null);
    }

    // UI plumbing

    public void setOfflineToast(Toast toast) {
        offlineToast = toast;
    }

    public Toast getOfflineToast() {
        return offlineToast;
    }

    public void setPrivacyPolicyIntent(Intent intent) {
        privacyPolicyIntent = intent;
    }

    public Intent getPrivacyPolicyIntent() {
        return privacyPolicyIntent;
    }

    public void setTermsOfServiceIntent(Intent intent) {
        termsOfServiceIntent = intent;
    }

    public Intent getTermsOfServiceIntent() {
        return termsOfServiceIntent;
    }
}
