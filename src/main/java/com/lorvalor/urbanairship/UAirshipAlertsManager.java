/*
 * Maps push alert topics onto Urban Airship channel tags: a topic is on exactly when its topic key
 * is among the device's tags. enableAlertsTopic edits one tag, and getAlertsTopics pairs each
 * configured topic with its on state. subscribeToDefaults turns on the auto-subscribe topics once,
 * tracked by a preference flag.
 */
package com.lorvalor.urbanairship;

import android.content.Context;

import com.selrator.config.DefaultConfigManager;
import com.selrator.notifications.AlertsManager;
import com.selrator.notifications.NotificationService;
import com.selrator.settings.BasePrefUtils;
import com.urbanairship.UAirship;
import com.urbanairship.push.TagEditor;
import com.evrerel.flagship.content.notifications.SubscriptionTopicModel;
import com.evrerel.flagship.features.notification.AlertDataStore;
import com.evrerel.flagship.features.notification.AlertsSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import rx.Observable;

public final class UAirshipAlertsManager extends AlertsManager {
    private final DefaultConfigManager configManager;
    private final Context context;

    public UAirshipAlertsManager(Context context, AlertDataStore alertDataStore, DefaultConfigManager configManager) {
        super(context, alertDataStore);
        this.configManager = configManager;
        // Keeps the application context rather than the one passed in, so an activity context is
        // not held.
        this.context = context.getApplicationContext();
    }

    /**
     * true adds the tag and false removes it; the edits take effect only when the caller applies
     * the editor.
     */
    private static void processTopic(String topic, boolean value, TagEditor tagEditor) {
        if (value) {
            tagEditor.addTag(topic);
        } else {
            tagEditor.removeTag(topic);
        }
    }

    @Override
    public void enableAlertsTopic(String topic, boolean value) {
        TagEditor tagEditor = UAirship.shared().getPushManager().editTags();
        processTopic(topic, value, tagEditor);
        tagEditor.apply();
    }

    @Override
    public Observable<List<AlertsSettings.AlertTopicInfo>> getAlertsTopics() {
        Set<String> tags = UAirship.shared().getPushManager().getTags();

        List<SubscriptionTopicModel> allTopics = configManager.getAppConfig().getPushTopics();
        // A config without push topics yields an empty list rather than an error.
        if (allTopics == null) allTopics = Collections.emptyList();

        List<AlertsSettings.AlertTopicInfo> info = new ArrayList<AlertsSettings.AlertTopicInfo>();

        for (SubscriptionTopicModel m : allTopics) {
            // Example: the tags {breaking} with topics keyed breaking and sports give breaking on
            // and sports off.
            boolean enabled = tags.contains(m.getTopicKey());
            info.add(new AlertsSettings.AlertTopicInfo(m, enabled));
        }

        return Observable.just(info);
    }

    public void subscribeToDefaults() {
        // Once the flag is set, later calls leave the user's choices alone.
        if (BasePrefUtils.alertTopicsConfigured(context)) {
            return;
        }
        List<String> autoSubscribeTopics = NotificationService.getAutoSubscribeTopics(context);
        if (autoSubscribeTopics == null) return;

        List<SubscriptionTopicModel> allTopics = configManager.getAppConfig().getPushTopics();
        if (allTopics == null) return;

        TagEditor tagEditor = UAirship.shared().getPushManager().editTags();
        for (SubscriptionTopicModel m : allTopics) {
            String displayName = m.getDisplayName();
            // Matches on the display name but tags with the topic key, so an auto-subscribe entry
            // must equal a topic's display name exactly.
            if (autoSubscribeTopics.contains(displayName)) {
                processTopic(m.getTopicKey(), true, tagEditor);
            }
        }
        tagEditor.apply();
        // Set only after a full pass; an early return on a missing list leaves the flag unset, so
        // a later call tries again.
        BasePrefUtils.setAlertTopicsConfigured(context, true);
    }
}
