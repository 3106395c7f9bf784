/*
 * Reads and writes the app's settings flags and the set of followed topics in the private
 * GlobalAppSettings preferences file, and maps article URLs to configured topics. Selected topics
 * are stored as a string set and handed to callers as a fresh ArrayList, so edits reach storage
 * only through setPrefSelectedTopics. getTopicId and getFollowState walk a URL up one path segment
 * at a time, match each prefix against topic and subtopic paths, and then check the full URL
 * against the matched topic's path exclusions. Writes use apply(), so they show in memory at once
 * and reach disk later.
 */
package com.selrator.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.selrator.config.Topic;
import com.selrator.config.YourNewsTopicsConfig;
import com.evrerel.flagship.features.articles.models.TopicToFollow;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BasePrefUtils {

  public static final String GLOBAL_PREFS = "GlobalAppSettings";
  public static final String PREF_ALERT_DIALOG_SHOWN = "PREF_ALERT_DIALOG_SHOWN";
  private static final String PREF_SELECTED_TOPICS = "selected_topics";
  public static final String PREF_ALERT_TOPICS_CONFIGURED = "PREF_ALERT_TOPICS_CONFIGURED";
  public static final String PREF_ALERT_TOPICS_CONFIGURED_OS = "PREF_ALERT_TOPICS_CONFIGURED_OS";


  private static final String PREF_YOUR_NEWS_INDICATOR_SHOWN = "your_news_indicator_shown";
  private static final String PREF_YOUR_NEWS_FILTER_INDICATOR_SHOWN = "your_news_filter_shown";
  private static final String PREF_ADD_TOPIC_INDICATOR_SHOWN = "add_topic_indicator_shown";
  /**
   * Set once the first topic is followed and not cleared when the last one is unfollowed; only
   * resetPrefTopics removes it.
   */
  private static final String PREF_TOPICS_SELECTED = "topics_selected";

  public static void addSelectedTopic(Context context, String id) {
    ArrayList<String> selectedTopics = getPrefSelectedTopics(context);
    // Duplicates collapse when the list is saved back as a set.
    selectedTopics.add(id);
    setPrefSelectedTopics(context, selectedTopics);
  }

  public static boolean alertTopicsConfigured(Context context) {
    return context.getSharedPreferences(GLOBAL_PREFS, Context.MODE_PRIVATE)
            .getBoolean(PREF_ALERT_TOPICS_CONFIGURED, false);
  }

  public static TopicToFollow getFollowState(Context context, String url, YourNewsTopicsConfig topicsConfig) {
    if (TextUtils.isEmpty(url) || topicsConfig == null) {
      return null;
    }
    // A trailing slash is added so that each step up the path ends in a slash; "/news/world"
    // becomes "/news/world/".
    if (url.charAt(url.length() - 1) != '/') {
      url += "/";
    }
    List<String> selectedTopics = getPrefSelectedTopics(context);
    String toCheckUrl = url;
    // Tries the full path first and then each parent: "/news/world/europe/" checks itself, then
    // "/news/world/", then "/news/", and stops at "/" or an empty string. Within one step, topics
    // are scanned in config order, with each topic's subtopics right after it.
    while (!toCheckUrl.isEmpty() && !toCheckUrl.equals("/")) {
      for (Topic topic : topicsConfig.getTopics()) {
        // A substring test, not equality, so the first topic whose path merely contains the
        // candidate wins.
        if (topic.getPath().contains(toCheckUrl)) {
          // The exclusion check uses the full URL, not the matched prefix.
          String topicId = isPathExcluded(topic.getId(), topic.getPathExclusions(), url);
          TopicToFollow newTopic = null;
          if (topicId != null) {
            newTopic = new TopicToFollow(topic.getName(), selectedTopics.contains(topic.getId()), topic.getId());
          } else { // pathExcluded
            // An excluded URL ends the search; no other topic is tried.
            return null;
          }
          return newTopic;
        }
        if (topic.getSubTopics() != null) {
          for (Topic subTopic : topic.getSubTopics()) {
            if (subTopic.getPath().contains(toCheckUrl)) {
              String topicId = isPathExcluded(subTopic.getId(), subTopic.getPathExclusions(), url);
              TopicToFollow newTopic = null;
              if (topicId != null) {
                newTopic = new TopicToFollow(subTopic.getName(), selectedTopics.contains(subTopic.getId()), subTopic.getId());
              } else {
                // pathExcluded
                return null;
              }
              return newTopic;
            }
          }
        }
      }
      // step up to the parent path
      toCheckUrl = toCheckUrl.substring(0,toCheckUrl.length()-1);
      // After the trailing slash is dropped, the cut keeps everything up to the last remaining
      // slash; a path with none, such as "news/", becomes empty and ends the loop.
      toCheckUrl = toCheckUrl.substring(0, toCheckUrl.lastIndexOf('/') + 1);
    }
    return null;
  }

  public static ArrayList<String> getPrefSelectedTopics(Context context) {
    SharedPreferences pref = context.getSharedPreferences(GLOBAL_PREFS, Context.MODE_PRIVATE);
    // A missing key yields an empty set.
    Set<String> selectedTopics = pref.getStringSet(PREF_SELECTED_TOPICS, new HashSet<String>());
    return new ArrayList<>(selectedTopics);
  }

  public static Set<String> getSelectedTopicsSet(Context context) {
    SharedPreferences pref = context.getSharedPreferences(GLOBAL_PREFS, Context.MODE_PRIVATE);
    return pref.getStringSet(PREF_SELECTED_TOPICS, new HashSet<String>());
  }

  /**
   * Same walk and matching as getFollowState, returning only the topic ID, or null when nothing
   * matches or the URL is excluded.
   */
  public static String getTopicId(String url, YourNewsTopicsConfig topicsConfig) {
    if (TextUtils.isEmpty(url) || topicsConfig == null) {
      return null;
    }
    if (url.charAt(url.length() - 1) != '/') {
      url += "/";
    }
    String toCheckUrl = url;

    while (!toCheckUrl.isEmpty() && !toCheckUrl.equals("/")) {
      for (Topic topic : topicsConfig.getTopics()) {
        if (topic.getPath().contains(toCheckUrl)) {
          return isPathExcluded(topic.getId(), topic.getPathExclusions(), url);
        }
        if (topic.getSubTopics() != null) {
          for (Topic subTopic : topic.getSubTopics()) {
            if (subTopic.getPath().contains(toCheckUrl)) {
              return isPathExcluded(subTopic.getId(), subTopic.getPathExclusions(), url);
            }
          }
        }
      }
      // step up to the parent path
      toCheckUrl = toCheckUrl.substring(0,toCheckUrl.length()-1);
      toCheckUrl = toCheckUrl.substring(0, toCheckUrl.lastIndexOf('/') + 1);
    }
    return null;
  }

  public static boolean isAddTopicIndicatorShown(Context context) {
    return context.getSharedPreferences(GLOBAL_PREFS, Context.MODE_PRIVATE)
            .getBoolean(PREF_ADD_TOPIC_INDICATOR_SHOWN, false);
  }

  public static boolean isAlertsDialogShown(Context context) {
    SharedPreferences pref = context.getSharedPreferences(GLOBAL_PREFS, Context.MODE_PRIVATE);

    boolean shown = pref.getBoolean(PREF_ALERT_DIALOG_SHOWN, false);
    if (!shown) {
      // Carries over the older FIRST_LAUNCH_ALERTS key: its presence, whatever its value, marks
      // the dialog as shown and is written to the current key, so later reads stop at the first
      // check.
      if (pref.contains("FIRST_LAUNCH_ALERTS"))
      {
        // FIRST_LAUNCH alert dialog was shown
        setAlertsDialogShown(context, true);
        shown = true;
      }
    }
    return shown;
  }

  /**
   * Returns the topic ID unless the URL or any parent path appears exactly in the exclusions, in
   * which case it returns null; for example, exclusion "/news/world/" blocks "/news/world/europe/"
   * but not "/news/". A null or empty list never excludes.
   */
  private static String isPathExcluded(String topicId, List<String> pathExclusions, String url) {
    if (pathExclusions != null && !pathExclusions.isEmpty()) {
      String toCheckUrl = url;
      while (!toCheckUrl.isEmpty() && !toCheckUrl.equals("/")) {
        if (pathExclusions.contains(toCheckUrl)) {
          return null;
        }
        // step up to the parent path
        toCheckUrl = toCheckUrl.substring(0, toCheckUrl.length() - 1);
        toCheckUrl = toCheckUrl.substring(0, toCheckUrl.lastIndexOf('/') + 1);
      }
    }
    return topicId;
  }

  public static boolean isYourNewsFilterIndicatorShown(Context context) {
    return context.getSharedPreferences(GLOBAL_PREFS, Context.MODE_PRIVATE)
            .getBoolean(PREF_YOUR_NEWS_FILTER_INDICATOR_SHOWN, false);
  }

  public static boolean isYourNewsIndicatorShown(Context context) {
    return context.getSharedPreferences(GLOBAL_PREFS, Context.MODE_PRIVATE)
            .getBoolean(PREF_YOUR_NEWS_INDICATOR_SHOWN, false);
  }

  public static boolean isYourNewsTopicsConfigured(Context context) {
    return context.getSharedPreferences(GLOBAL_PREFS, Context.MODE_PRIVATE)
            .getBoolean(PREF_TOPICS_SELECTED, false);
  }

  public static void removeSelectedTopic(Context context, String id) {
    ArrayList<String> selectedTopics = getPrefSelectedTopics(context);
    // Removes one occurrence, which is all the stored set can hold.
    selectedTopics.remove(id);
    setPrefSelectedTopics(context, selectedTopics);
  }

  public static void resetPrefTopics(Context context) {
    // Clears the followed topics and the configured flag together.
    context.getSharedPreferences(GLOBAL_PREFS, Context.MODE_PRIVATE)
        .edit()
        .remove(PREF_SELECTED_TOPICS)
        .remove(PREF_TOPICS_SELECTED)
        .apply();
  }

  public static void setAddTopicIndicatorShown(Context context) {
    context.getSharedPreferences(GLOBAL_PREFS, Context.MODE_PRIVATE).edit().putBoolean(
        PREF_ADD_TOPIC_INDICATOR_SHOWN, true).apply();
  }

  public static void setAlertTopicsConfigured(Context context, boolean isConfigured) {
    context.getSharedPreferences(GLOBAL_PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(PREF_ALERT_TOPICS_CONFIGURED, isConfigured).apply();
  }

  /** The OneSignal provider keeps its own flag (isOneSignal), the others share the plain one. */
  public static boolean alertTopicsConfigured(Context context, boolean isOneSignal) {
    return isOneSignal ? context.getSharedPreferences(GLOBAL_PREFS, Context.MODE_PRIVATE)
            .getBoolean(PREF_ALERT_TOPICS_CONFIGURED_OS, false) : alertTopicsConfigured(context);
  }

  public static void setAlertTopicsConfigured(Context context, boolean isConfigured, boolean isOneSignal) {
    // Writes to the same key that alertTopicsConfigured(context, isOneSignal) reads for that
    // provider choice.
    context.getSharedPreferences(GLOBAL_PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(isOneSignal ? PREF_ALERT_TOPICS_CONFIGURED_OS : PREF_ALERT_TOPICS_CONFIGURED, isConfigured).apply();
  }

  public static void setAlertsDialogShown(Context context, boolean shown) {
    context.getSharedPreferences(GLOBAL_PREFS, Context.MODE_PRIVATE).edit()
        .putBoolean(PREF_ALERT_DIALOG_SHOWN, shown).apply();
  }

  /**
   * Toggles one topic and returns true when it was added, false when it was removed.
   */
  public static boolean setFollowState(Context context, String topicId) {
    List<String> selectedTopics = getPrefSelectedTopics(context);
    boolean isAdded = false;
    if (selectedTopics.contains(topicId)) {
      removeSelectedTopic(context, topicId);
    } else {
      // Marks topics as configured only when the first topic is added to an empty selection.
      if (selectedTopics.isEmpty()) {
        // First click on topic
        setYourNewsTopicsConfigured(context);
      }
      addSelectedTopic(context, topicId);
      isAdded = true;
    }
    return isAdded;
  }

  public static void setPrefSelectedTopics(Context context, ArrayList<String> topicValues) {
    // A null list is ignored, while an empty list stores an empty set.
    if (topicValues != null) {
      Set<String> set = new HashSet<>();
      set.addAll(topicValues);
      context.getSharedPreferences(GLOBAL_PREFS, Context.MODE_PRIVATE).edit().putStringSet(PREF_SELECTED_TOPICS, set).apply();
    }
  }

  public static void setYourNewsFilterIndicatorShown(Context context) {
    context.getSharedPreferences(GLOBAL_PREFS, Context.MODE_PRIVATE).edit().putBoolean(
        PREF_YOUR_NEWS_FILTER_INDICATOR_SHOWN, true).apply();
  }

  public static void setYourNewsIndicatorShown(Context context) {
    context.getSharedPreferences(GLOBAL_PREFS, Context.MODE_PRIVATE).edit().putBoolean(PREF_YOUR_NEWS_INDICATOR_SHOWN, true).apply();
  }

  public static void setYourNewsTopicsConfigured(Context context) {
    context.getSharedPreferences(GLOBAL_PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(PREF_TOPICS_SELECTED, true)
            .apply();
  }
}
