package com.evrerel.android.commons.config;

public final class Constants {

    /** The kinds of config that ConfigManager keeps, one model and one loaded config each. */
    public enum ConfigType {
        CONFIG,
        SECTIONS_BAR_CONFIG,
        SECTIONS_MENU_CONFIG,
        YOUR_NEWS_TOPICS_CONFIG
    }

    /** Set when the section fronts must reload on their next resume; the front that reloads clears it. */
    public static boolean IS_NEED_TO_REFRESH = false;

    /** Preferences file of the read-article markers. */
    public static final String READ_STATUS_PREFERENCES = "ReadStatusPreferences";

    /** Key, in READ_STATUS_PREFERENCES, of the JSON list of read articles. */
    public static final String PREF_KEY_ARTICLE_READ_STATUS_SET = "ArticleReadStatusSet";

    /** Broadcast action sent when the sections have changed. */
    public static final String INTENT_SECTIONS_UPDATED = "com.evrerel.android.commons.SECTIONS_UPDATED";

    private Constants() {
    }
}
