/*
 * Concrete video item that adds a subtype, a player id, a media id and related videos. The three
 * strings default to "" instead of null when absent.
 */
package com.evrerel.flagship.json;

import com.google.gson.annotations.SerializedName;

public class VideoItem extends VideoContentBaseItem implements Item {

    public final static String JSON_NAME = "video";

    @SerializedName("subType")
    private String subType = "";

    @SerializedName("playerId")
    private String playerId = "";

    @SerializedName("mediaId")
    private String mediaId = "";

    /**
     * Null when no related videos were given; the getter returns the array itself.
     */
    private RelatedVideos[] relatedVideos;

    public String getConnatixSubType() {
        return subType;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getPlayerId() {
        return playerId;
    }

    public RelatedVideos[] getRelatedVideos() {
        return relatedVideos;
    }

    /**
     * Returns the inherited type value as stored, not the JSON_NAME constant.
     */
    @Override
    public String getType() {
        return type;
    }
}
