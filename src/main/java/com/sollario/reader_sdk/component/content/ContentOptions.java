package com.sollario.reader_sdk.component.content;

/**
 * How a piece of content is to be fetched and shown: request method and body, cache strategy,
 * page type and number, and the fragment and activity that show it.
 */
public class ContentOptions {
    public int layoutId;
    public String pageType;
    public int pageNum = -1;
    public String pageId;
    public String uniqueId;
    public String date;
    public Class fragmentClass;
    public Class activityClass;
    public int httpRequestMethod = 0;
    public String postBody;
    public String cacheStrategy = "prefer_cache";
    public long lastModified;
    public String requestedPath;
    public String additionalUrl;
    public int timeout = 15000;
    public long ttlOverride;
    public boolean downloaded;
    public boolean shouldSaveRecord = true;
    public boolean wasLoadedFromReader;
    public boolean bookmarked;

    public ContentOptions() {
    }

    /** A copy of the given options (the defaults when null). */
    public ContentOptions(ContentOptions other) {
        if (other == null) return;
        for (java.lang.reflect.Field field : ContentOptions.class.getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers())) continue;
            try {
                field.set(this, field.get(other));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
