package com.dorbeza.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.selrator.config.Topic;
import com.selrator.config.YourNewsTopicsConfig;
import com.selrator.settings.BasePrefUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The app's own settings beside the framework's, in the same GLOBAL_PREFS file: the topics chosen
 * before the last change, the Your News onboarding and the login reminder's last showing.
 */
public class PrefUtils extends BasePrefUtils {

    private static final String PREF_INIT_SELECTED_TOPICS = "init_selected_topics";
    private static final String PREF_YOUR_NEWS_ON_BOARDED = "your_news_on_boarded";
    private static final String PREF_LAST_REMINDER_POPUP_TIME = "last_reminder_popup_time";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(GLOBAL_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The topics selected before the last change of the selection.
     */
    public static ArrayList<String> getInitSelectedTopics(Context context) {
        return new ArrayList<>(prefs(context).getStringSet(PREF_INIT_SELECTED_TOPICS, new HashSet<String>()));
    }

    public static void setInitSelectedTopics(Context context, List<String> topics) {
        if (topics != null) {
            prefs(context).edit().putStringSet(PREF_INIT_SELECTED_TOPICS, new HashSet<>(topics)).apply();
        }
    }

    /**
     * The names of the topics (or subtopics) with the given ids, in the config's order; ids the
     * config doesn't have are left out.
     */
    public static List<String> getPrefSelectedTopicsName(List<String> topicIds, YourNewsTopicsConfig config) {
        List<String> names = new ArrayList<>();
        if (topicIds == null || config == null || config.getTopics() == null) {
            return names;
        }
        collectNames(config.getTopics(), topicIds, names);
        return names;
    }

    private static void collectNames(List<Topic> topics, List<String> ids, List<String> names) {
        for (Topic topic : topics) {
            if (ids.contains(topic.getId())) {
                names.add(topic.getName());
            }
            if (topic.getSubTopics() != null) {
                collectNames(topic.getSubTopics(), ids, names);
            }
        }
    }


    public static void setPrefYourNewsOnBoarded(Context context) {
        prefs(context).edit().putBoolean(PREF_YOUR_NEWS_ON_BOARDED, true).apply();
    }

    /**
     * When the login reminder was last shown, in epoch milliseconds; -1 when never.
     */
    public static long getLastReminderPopupTimeMillis(Context context) {
        return prefs(context).getLong(PREF_LAST_REMINDER_POPUP_TIME, -1);
    }

    public static void putLastReminderPopupTimeMillis(Context context, long timeMillis) {
        prefs(context).edit().putLong(PREF_LAST_REMINDER_POPUP_TIME, timeMillis).apply();
    }
}
