/*
 * Gson model whose fields are filled from JSON objects, with @SerializedName mapping snake_case
 * keys such as author_name onto camelCase fields. Every numeric member is held as a Float so that
 * both integer and fractional JSON numbers parse. Each numeric getter turns its value into an
 * Integer by truncation and passes null through, so callers can tell an absent value from zero.
 * Nested objects under entities, extended_entities and user become Entities and User instances.
 * Only the getters are public; the one setter is package-private.
 */
package com.evrerel.flagship.json;

import com.google.gson.annotations.SerializedName;

public class Content {
    private String html;
    private String type;
    @SerializedName("provider_name")
    private String providerName;
    @SerializedName("provider_url")
    private String providerUrl;
    @SerializedName("author_name")
    private String authorName;
    @SerializedName("author_id")
    private String authorId;
    @SerializedName("author_url")
    private String authorUrl;
    private String version;
    private String url;
    private String title;
    /**
     * Both are declared on one line, and their JSON keys are "width" and "height", taken from the
     * field names.
     */
    private Float width, height;
    /**
     * This key has no underscore, unlike the other multi-word keys here, so the JSON must spell it
     * "contenturl".
     */
    @SerializedName("contenturl")
    private String contentUrl;
    private String id;
    private String text;
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;
    @SerializedName("thumbnail_width")
    private Float thumbnailWidth;
    @SerializedName("thumbnail_height")
    private Float thumbnailHeight;
    @SerializedName("media_id")
    private String mediaId;
    @SerializedName("favorite_count")
    private Float favoriteCount;
    @SerializedName("retweet_count")
    private Float retweetCount;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("id_str")
    private String idStr;
    @SerializedName("full_text")
    private String fullText;
    private Entities entities;
    @SerializedName("extended_entities")
    private Entities extendedEntities;
    private User user;

    public String getAuthorId() {
        return authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorUrl() {
        return authorUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Returns the member parsed from the "entities" key, even though the getter is named
     * getEntries.
     */
    public Entities getEntries() {
        return entities;
    }

    public Entities getExtendedEntities() {
        return extendedEntities;
    }

    /**
     * Truncates rather than rounds, so 12.9 becomes 12; an absent key yields null, not 0.
     */
    public Integer getFavoriteCount() {
        return favoriteCount == null ? null : favoriteCount.intValue();
    }

    public String getFullText() {
        return fullText;
    }

    public Integer getHeight() {
        return height == null ? null : height.intValue();
    }

    public String getHtml() {
        return html;
    }

    public String getId() {
        return id;
    }

    public String getIdStr() {
        return idStr;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getProviderUrl() {
        return providerUrl;
    }

    public Integer getRetweetCount() {
        return retweetCount == null ? null : retweetCount.intValue();
    }

    public String getText() {
        return text;
    }

    public Integer getThumbnailHeight() {
        return thumbnailHeight == null ? null : thumbnailHeight.intValue();
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public Integer getThumbnailWidth() {
        return thumbnailWidth == null ? null : thumbnailWidth.intValue();
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public User getUser() {
        return user;
    }

    public String getVersion() {
        return version;
    }

    public Integer getWidth() {
        return width == null ? null : width.intValue();
    }

    /**
     * Package-private, so only code in this package can replace the parsed provider name.
     */
    void setProviderName(String providerName) {
        this.providerName = providerName;
    }
}
