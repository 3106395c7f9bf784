/*
 * Keeps push-topic subscriptions as OneSignal tags: subscribing sends the tag with the value
 * "true" and unsubscribing deletes it. getAlertsTopics starts from every topic in the app config,
 * marked off by getInfos. It then overlays the tags that OneSignal.getTags returns. When there are
 * no tags, subscribeToDefaults applies the auto-subscribe list once, and those topics are reported
 * as on. A flag in BasePrefUtils records that the defaults were applied, and topic keys and
 * display names always come from the config manager.
 */
package com.ixtania.onesignal;

import android.content.Context;

import com.dorbeza.R;
import com.onesignal.OneSignal;
import com.selrator.ReachabilityUtil;
import com.selrator.config.DefaultConfigManager;
import com.selrator.notifications.AlertsManager;
import com.selrator.notifications.NotificationService;
import com.selrator.settings.BasePrefUtils;
import com.evrerel.flagship.content.notifications.SubscriptionTopicModel;
import com.evrerel.flagship.features.notification.AlertDataStore;
import com.evrerel.flagship.features.notification.AlertsSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

public class OneSignalAlertsManager extends AlertsManager {
    private final DefaultConfigManager configManager;
    /**
     * Holds the application context, so the asynchronous tag callback does not keep the caller's
     * context alive.
     */
    private final Context context;

    public OneSignalAlertsManager(Context context, AlertDataStore alertDataStore,
        DefaultConfigManager configManager) {
        super(context, alertDataStore);
        this.configManager = configManager;
        this.context = context.getApplicationContext();
    }

    /**
     * Scans the configured topics in order and returns the first display name whose key matches.
     * It returns null when there is no config list or the key is unknown, and callers treat null
     * as "not a configured topic".
     */
    private String getDisplayNameOfPushTopic(String key) {
        List<SubscriptionTopicModel> pushTopics = configManager.getAppConfig().getPushTopics();
        if (pushTopics != null) {
            for (SubscriptionTopicModel topic : pushTopics) {
                if (topic.getTopicKey().equals(key)) {
                    return topic.getDisplayName();
                }
            }
        }
        return null;
    }

    /**
     * Returns list.size() when no entry has the key. Both callers first require a display name for
     * the key, which means getInfos built an entry for it from the same config.
     */
    private int getIndexFromKey(List<AlertsSettings.AlertTopicInfo> list, String key) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getTopic().getTopicKey().equals(key)) {
                return i;
            }
        }
        return list.size();
    }

    /**
     * Unsubscribing removes the tag rather than storing "false", so the tags this code writes only
     * ever record subscriptions.
     */
    private void processTopic(String topic, boolean subscribed) {
        if (subscribed) {
            OneSignal.sendTag(topic, String.valueOf(subscribed));
        } else {
            OneSignal.deleteTag(topic);
        }
    }

    @Override
    public void enableAlertsTopic(String topic, boolean subscribed) {
        processTopic(topic, subscribed);
    }

    @Override
    public void enableAlertsTopics(Map<String, Boolean> map) {
        // Each entry is applied on its own, with one OneSignal tag call per topic.
        for (Map.Entry<String, Boolean> entry : map.entrySet()) {
            processTopic(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public Observable<List<AlertsSettings.AlertTopicInfo>> getAlertsTopics() {
        // The work runs again on every subscription; results are not cached between subscribers.
        return Observable.create(new Observable.OnSubscribe<List<AlertsSettings.AlertTopicInfo>>() {
            @Override
            public void call(final Subscriber<? super List<AlertsSettings.AlertTopicInfo>> subscriber) {
                // When offline, the subscriber gets an error carrying a localized message, and no
                // tag request is made.
                if (!ReachabilityUtil.isConnectedOrConnecting(context)) {
                    subscriber.onError(new Throwable(context.getString(R.string.network_is_disabled_message_live_blog)));
                    return;
                }

                OneSignal.getTags(new OneSignal.GetTagsHandler() {
                    @Override
                    public void tagsAvailable(JSONObject jsonObject) {
                        // Every configured topic starts as unsubscribed, so a topic missing from
                        // the tags shows as off.
                        List<AlertsSettings.AlertTopicInfo> resultList = getInfos();
                        if (jsonObject != null) {
                            try {
                                Iterator iterator = jsonObject.keys();
                                while (iterator.hasNext()) {
                                    String key = (String) iterator.next();
                                    // getBoolean also accepts the strings "true" and "false",
                                    // which matches the values processTopic stores. For example,
                                    // tags {"sports":"true"} turn the "sports" entry on, while tag
                                    // keys that are not configured topics are skipped.
                                    boolean subscribed = jsonObject.getBoolean(key);
                                    if (getDisplayNameOfPushTopic(key) != null) {
                                        AlertsSettings.AlertTopicInfo info =
                                            new AlertsSettings.AlertTopicInfo(
                                                new SubscriptionTopicModel(
                                                    getDisplayNameOfPushTopic(key), key), subscribed);
                                        // Replacing at the same index keeps the list in config
                                        // order.
                                        int index = getIndexFromKey(resultList, key);
                                        resultList.remove(index);
                                        resultList.add(index, info);
                                    }
                                }
                                subscriber.onNext(resultList);
                            } catch (JSONException e) {
                                subscriber.onError(new Throwable(
                                    "Something went wrong, please try again later!"));
                            }
                        } else { //no Tags
                            // A null tag object is treated as a first run, so the defaults are
                            // applied before the list is built.
                            subscribeToDefaults();
                            List<String> pushAutoSubsList =
                                NotificationService.getAutoSubscribeTopics(context);
                            if (pushAutoSubsList != null) {
                                // The auto-subscribe topics are shown as on only when the
                                // configured flag is set. subscribeToDefaults sets that flag once
                                // it has sent their tags.
                                if (BasePrefUtils.alertTopicsConfigured(context, true)) {
                                    for (String key : pushAutoSubsList) {
                                        if (getDisplayNameOfPushTopic(key) != null) {
                                            AlertsSettings.AlertTopicInfo info =
                                                new AlertsSettings.AlertTopicInfo(
                                                    new SubscriptionTopicModel(
                                                        getDisplayNameOfPushTopic(key), key), true);
                                            int index = getIndexFromKey(resultList, key);
                                            resultList.remove(index);
                                            resultList.add(index, info);
                                        }
                                    }
                                }
                            }

                            subscriber.onNext(resultList);
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds a new list on every call, copying each config topic into a fresh model marked off.
     * The list is empty when the config has no topics.
     */
    public List<AlertsSettings.AlertTopicInfo> getInfos() {
        List<AlertsSettings.AlertTopicInfo> list = new ArrayList<>();
        List<SubscriptionTopicModel> pushTopics = configManager.getAppConfig().getPushTopics();
        if (pushTopics != null) {
            for (SubscriptionTopicModel topic : pushTopics) {
                AlertsSettings.AlertTopicInfo info =
                    new AlertsSettings.AlertTopicInfo(
                        new SubscriptionTopicModel(topic.getDisplayName(), topic.getTopicKey()),
                        false);
                list.add(info);
            }
        }

        return list;
    }

    /**
     * Runs only once: it returns at once when the flag is already set. If the auto-subscribe list
     * or the config list is missing, it returns without setting the flag, so a later call tries
     * again.
     */
    public void subscribeToDefaults() {
        if (BasePrefUtils.alertTopicsConfigured(context, true)) {
            return;
        }

        List<String> autoSubscribeTopics = NotificationService.getAutoSubscribeTopics(context);
        if (autoSubscribeTopics == null) {
            return;
        }

        List<SubscriptionTopicModel> pushTopics = configManager.getAppConfig().getPushTopics();
        if (pushTopics == null) {
            return;
        }

        for (SubscriptionTopicModel pushTopic : pushTopics) {
            // Auto-subscribe entries are matched against topic keys, as in getAlertsTopics.
            if (autoSubscribeTopics.contains(pushTopic.getTopicKey())) {
                processTopic(pushTopic.getTopicKey(), true);
            }
        }

        // The flag is set only after the tags have been sent, so later calls skip the subscription
        // pass.
        BasePrefUtils.setAlertTopicsConfigured(context, true, true);
    }
}
