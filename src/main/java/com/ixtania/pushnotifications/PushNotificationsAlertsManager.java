/*
 * Keeps an on/off choice for each push alert topic in a private SharedPreferences file. When the
 * app config enables Pushly, it also mirrors each change into the Pushly user profile's interests
 * list. Topic definitions come from the config's push topics. getAlertsTopics turns them into
 * AlertTopicInfo entries, overlays the stored states, writes those states back and emits the
 * result through an RxJava Observable that fails when offline. subscribeToDefaults enables topics
 * whose display name is in the auto-subscribe list, then marks topics as configured, after which
 * later calls return early.
 */
package com.ixtania.pushnotifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pushly.android.PushSDK;
import com.selrator.ReachabilityUtil;
import com.selrator.config.DefaultConfigManager;
import com.selrator.notifications.AlertsManager;
import com.selrator.notifications.NotificationService;
import com.selrator.settings.BasePrefUtils;
import com.evrerel.flagship.content.notifications.SubscriptionTopicModel;
import com.evrerel.flagship.features.notification.AlertDataStore;
import com.evrerel.flagship.features.notification.AlertsSettings;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public class PushNotificationsAlertsManager extends AlertsManager {

    private final DefaultConfigManager configManager;
    private final Context context;
    /**
     * Name of the private SharedPreferences file that holds one boolean per topic key.
     */
    private String PUSH_TOPICS = "PushTopics";

    public PushNotificationsAlertsManager(final Context context, final AlertDataStore alertDataStore, final DefaultConfigManager configManager) {
        super(context, alertDataStore);
        this.configManager = configManager;
        this.context = context.getApplicationContext();
    }

    private void deletePushTopic(String topicKey) {
        context.getSharedPreferences(PUSH_TOPICS, Context.MODE_PRIVATE).edit().remove(topicKey).apply();
    }

    /**
     * A key missing from the list reads as disabled, and with duplicate keys the first entry wins.
     * A null list throws here, which getAlertsTopics catches and reports through onError.
     */
    private boolean getAlertTopicIsEnabled(final List<SimpleImmutableEntry<String, Boolean>> topics, final String topicKey) {
        return topics.stream().filter(o -> o.getKey().equals(topicKey)).findFirst().map(SimpleImmutableEntry::getValue).orElse(false);

    }

    private String getDisplayNameOfPushTopic(final String topicKey) {
        List<SubscriptionTopicModel> pushTopics = configManager.getAppConfig().getPushTopics();
        if (pushTopics != null){
            for (SubscriptionTopicModel st: pushTopics){
                if (st.getTopicKey().equals(topicKey))
                    return st.getDisplayName();
            }
        }
        return null;
    }

    /**
     * Returns the first index whose topic key matches, or the list size when none does: keys a, b,
     * c give 1 for b and 3 for z.
     */
    private int getIndexFromKey(final List<AlertsSettings.AlertTopicInfo> aOriginal, final String sKey) {
        int i = 0;
        for (i = 0; i < aOriginal.size(); i++)
            if (aOriginal.get(i).getTopic().getTopicKey().equals(sKey))
                break;
        return i;
    }

    private SimpleImmutableEntry<String, Boolean> getPushTopic(String topicKey) {
        SharedPreferences prefs = context.getSharedPreferences(PUSH_TOPICS, Context.MODE_PRIVATE);
        Boolean isEnabled = prefs.getBoolean(topicKey,false);
        return new SimpleImmutableEntry<>(topicKey,isEnabled);
    }

    /**
     * Every stored value is cast to Boolean. Any other value type, or any other exception, is
     * logged and yields null rather than a partial list.
     */
    private List<SimpleImmutableEntry<String, Boolean>> getPushTopics() {
        try {
            SharedPreferences prefs = context.getSharedPreferences(PUSH_TOPICS, Context.MODE_PRIVATE);
            Map<String, ?> allEntries = prefs.getAll();
            List<SimpleImmutableEntry<String,Boolean>> topics = new ArrayList<>();
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                topics.add(new SimpleImmutableEntry<>(entry.getKey(),(Boolean) entry.getValue()));
            }
            return topics;
        } catch (Exception e) {
            Log.e("getPushTopicsException", "Error: ", e);
        }
        return null;
    }

    /**
     * Both branches store the new state locally. The Pushly interests list is appended to or
     * trimmed only when the app config turns Pushly on.
     */
    private void processTopic(String topic, boolean status){
            if (status) {
                if (configManager.getAppConfig().isPushly()){
                    PushSDK.UserProfile.append("interests", List.of(topic));
                }
                savePushTopic(topic, status);
            } else {
                if (configManager.getAppConfig().isPushly()) {
                    PushSDK.UserProfile.remove("interests", List.of(topic));
                }
                savePushTopic(topic, status);
            }
    }

    private void savePushTopic(String topicKey, boolean status) {
        context.getSharedPreferences(PUSH_TOPICS, Context.MODE_PRIVATE).edit().putBoolean(topicKey, status).apply();
    }

    @Override
    public void enableAlertsTopic(final String topicKey, final boolean enabled) {
        processTopic(topicKey, enabled);
    }

    @Override
    public void enableAlertsTopics(final Map<String, Boolean> topics) {
        for (Map.Entry<String, Boolean> entry: topics.entrySet()){
            processTopic(entry.getKey(), entry.getValue());
        }
    }

    /**
     * The work runs again on each subscribe. Offline, it calls onError with a string resource
     * message. Otherwise it emits either one list through onNext or an error, and it never calls
     * onCompleted.
     */
    @Override
    public Observable<List<AlertsSettings.AlertTopicInfo>> getAlertsTopics() {
        return Observable.create(new Observable.OnSubscribe<List<AlertsSettings.AlertTopicInfo>>() {
            @Override
            public void call(Subscriber<? super List<AlertsSettings.AlertTopicInfo>> subscriber) {
                if (!ReachabilityUtil.isConnectedOrConnecting(context)) {
                    subscriber.onError(new Throwable(context.getString(com.lorvalor.android.sections.R.string.network_is_disabled_message_live_blog)));
                } else {
                    final List<AlertsSettings.AlertTopicInfo> infos = getInfos();

                    // The copy is the one edited, so the loop can keep iterating over infos while
                    // entries are swapped by index.
                    final List<AlertsSettings.AlertTopicInfo> updatedInfos = new ArrayList<>(infos);

                    List<SimpleImmutableEntry<String, Boolean>> topics = getPushTopics();

                    if (!infos.isEmpty()){
                        try {
                            for (final AlertsSettings.AlertTopicInfo oAti : infos) {
                                Boolean isTopicInPrefs = getAlertTopicIsEnabled(topics, oAti.getTopic().getTopicKey());
                                final String commonTopicDisplayName = getDisplayNameOfPushTopic(oAti.getTopic().getTopicKey());
                                if (commonTopicDisplayName != null) {
                                    final AlertsSettings.AlertTopicInfo adjustedInfo =
                                            new AlertsSettings.AlertTopicInfo(new SubscriptionTopicModel(commonTopicDisplayName,
                                                    oAti.getTopic().getTopicKey()), isTopicInPrefs);
                                    final int iIndexToReplace = getIndexFromKey(infos, oAti.getTopic().getTopicKey());
                                    final String topicKey = oAti.getTopic().getTopicKey();
                                    // Writing the resolved state back gives each configured topic
                                    // an explicit preference entry, which is false when none
                                    // existed.
                                    savePushTopic(topicKey, isTopicInPrefs);
                                    // Removing and then adding at the same index keeps the
                                    // config's topic order.
                                    updatedInfos.remove(iIndexToReplace);
                                    updatedInfos.add(iIndexToReplace, adjustedInfo);
                                }
                            }
                            subscriber.onNext(updatedInfos);
                        } catch (Exception e) {
                            Log.e("getAlertsTopicsException", "Error: ", e);
                            subscriber.onError(new Throwable("Something went wrong, please try again later!"));
                        }
                    }
                    else {
                        // Reached only when getInfos found no config topics. subscribeToDefaults
                        // runs first. The loop then treats auto-subscribe entries as topic keys,
                        // and while the config still lists no topics, getDisplayNameOfPushTopic
                        // returns null for each one, so an empty list is emitted.
                        try {
                            subscribeToDefaults();
                            final List<String> autoSubscribeTopics = NotificationService.getAutoSubscribeTopics(context);
                            if (autoSubscribeTopics != null && BasePrefUtils.alertTopicsConfigured(context)) {
                                for (final String topic : autoSubscribeTopics) {
                                    Boolean isTopicInPrefs = getAlertTopicIsEnabled(topics, topic);
                                    if (getDisplayNameOfPushTopic(topic) != null) {
                                        final AlertsSettings.AlertTopicInfo adjustedInfo =
                                                new AlertsSettings.AlertTopicInfo(new SubscriptionTopicModel(getDisplayNameOfPushTopic(topic),
                                                        topic), isTopicInPrefs);
                                        final int iIndexToReplace = getIndexFromKey(infos,topic);
                                        savePushTopic(topic, isTopicInPrefs);
                                        updatedInfos.remove(iIndexToReplace);
                                        updatedInfos.add(iIndexToReplace, adjustedInfo);
                                    }
                                }
                            }
                            subscriber.onNext(updatedInfos);
                        } catch (Exception e) {
                            Log.e("getAlertsTopicsException", "Error: ", e);
                            subscriber.onError(new Throwable("Something went wrong, please try again later!"));
                        }
                    }
                }
            }
        });
    }

    /**
     * Copies each configured topic into a new model, all marked disabled; getAlertsTopics overlays
     * the stored states later. A null or empty config list gives an empty result.
     */
    public List<AlertsSettings.AlertTopicInfo> getInfos() {
        List<AlertsSettings.AlertTopicInfo> infos = new ArrayList();
        List<SubscriptionTopicModel> pushTopics = configManager.getAppConfig().getPushTopics();
        if (pushTopics != null) {
            for (SubscriptionTopicModel m: pushTopics){
                infos.add(new AlertsSettings.AlertTopicInfo(new SubscriptionTopicModel(m.getDisplayName(), m.getTopicKey()), false));
            }
        }
        return infos;
    }

    /**
     * Returns early once topics are marked configured, or when either list is null; those early
     * returns leave the flag unset, so a later call tries again.
     */
    public void subscribeToDefaults(){
        if (BasePrefUtils.alertTopicsConfigured(context)){
            return;
        }
        List<String> autoSubscribeTopics = NotificationService.getAutoSubscribeTopics(context);
        if (autoSubscribeTopics == null){
            return;
        }
        List<SubscriptionTopicModel> pushTopics = configManager.getAppConfig().getPushTopics();
        if (pushTopics == null){
            return;
        }
        for (SubscriptionTopicModel topic: pushTopics){
            // Auto-subscribe entries are matched against display names here, but the state is
            // saved under the topic key.
            if (autoSubscribeTopics.contains(topic.getDisplayName())){
                processTopic(topic.getTopicKey(), true);
            }
        }
        // Set only after the loop has run, so later calls stop at the first check.
        BasePrefUtils.setAlertTopicsConfigured(context, true);
    }
}
