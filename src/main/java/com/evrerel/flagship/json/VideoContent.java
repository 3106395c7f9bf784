/*
 * Video description extending NativeContent with identifiers, caption, image size, ad flags,
 * tracking values and several candidate URLs. Most of its logic is in choosing a playable URL:
 * getMediaURL picks among mp4url, mediaURL and streamURL, and getFallbackURL applies the same
 * choice to an optional nested fallback video. The image size getters turn missing Float values
 * into 0. The two ad flags are not stored here; they are read from getAdConfig() each time they
 * are called. Only some fields have setters, and the rest are read-only through this class.
 */
package com.evrerel.flagship.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoContent extends NativeContent {
    private String videoID;
    private String videoOwner;
    private String videoSource;
    private String videoCreationDate;
    private String videoPublishDate;
    private String videoClassification;
    private String videoAdTarget;
    private String videoSlug;
    private String videoSourceid;
    private String videoKeywords;
    private String videoCategory;
    private String videoPlayLocation;
    private String videoStartType;
    private long videoBitrate;
    /**
     * Read from the JSON key fullcaption and exposed through getVideoCaption.
     */
    @SerializedName("fullcaption")
    private String fullCaption;
    private String connatixPlayerId;
    private String connatixMediaId;
    /**
     * Read from the JSON key prerollOnly.
     */
    @SerializedName("prerollOnly")
    private boolean preRollOnly;
    private String mp4url;
    /**
     * A nested video that supplies an alternate URL through getFallbackURL; it may be null.
     */
    private VideoContent fallback;
    private String host;
    private String streamURL;
    private String imageURL;
    private Float imageWidth;
    private Float imageHeight;
    private String url;
    /**
     * Protected, so subclasses can set it; getMediaURL uses it when mp4url is not chosen.
     */
    protected String mediaURL;
    private String widthFactor;
    private String placement;
    private String subtitlesURL;
    private boolean vertical;
    private Content content;
    private long duration;
    private List<VideoTags> videoTags = null;
    private boolean isLive;
    private boolean upscale = false;

    public String getConnatixMediaId() {
        return connatixMediaId;
    }

    public String getConnatixPlayerId() {
        return connatixPlayerId;
    }

    public Content getContent() {
        return content;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Returns the fallback's getMediaURL result, or this video's own getMediaURL result when there
     * is no fallback, so the result is null only if the chosen object has none of its URLs set.
     */
    public String getFallbackURL() {
        return fallback == null ? getMediaURL() : fallback.getMediaURL();
    }

    public String getHost() {
        return host;
    }

    /**
     * Truncates the Float toward zero, so 480.9 gives 480, and returns 0 when no height was set.
     */
    public Integer getImageHeight() {
        return imageHeight != null ? imageHeight.intValue() : 0;
    }

    public String getImageURL() {
        return imageURL;
    }

    /**
     * Truncates the Float toward zero, so 640.9 gives 640, and returns 0 when no width was set.
     */
    public Integer getImageWidth() {
        return imageWidth != null ? imageWidth.intValue() : 0;
    }

    /**
     * Uses mp4url only if it is non-null and contains the substring "mp4". For example, "clip.mp4"
     * is chosen, while "clip.m3u8" falls through to mediaURL, and to streamURL when mediaURL is
     * null.
     */
    public String getMediaURL() {
        if (this.mp4url != null && this.mp4url.contains("mp4"))
            return this.mp4url;
        else
            return this.mediaURL == null ? streamURL : this.mediaURL;
    }

    public String getPlacement() {
        return placement;
    }

    public String getStreamURL() {
        return streamURL;
    }

    public String getSubtitlesURL() {
        return subtitlesURL;
    }

    public String getUrl() {
        return url;
    }

    public String getVideoAdTarget() {
        return videoAdTarget;
    }

    public long getVideoBitrate() {
        return videoBitrate;
    }

    public String getVideoCaption() {
        return fullCaption;
    }

    public String getVideoCategory() {
        return videoCategory;
    }

    public String getVideoClassification() {
        return videoClassification;
    }

    public String getVideoCreationDate() {
        return videoCreationDate;
    }

    public String getVideoID() {
        return videoID;
    }

    public String getVideoKeywords() {
        return videoKeywords;
    }

    public String getVideoOwner() {
        return videoOwner;
    }

    public String getVideoPlayLocation() {
        return videoPlayLocation;
    }

    public String getVideoPublishDate() {
        return videoPublishDate;
    }

    public String getVideoSlug() {
        return videoSlug;
    }

    public String getVideoSource() {
        return videoSource;
    }

    public String getVideoSourceid() {
        return videoSourceid;
    }

    public String getVideoStartType() {
        return videoStartType;
    }

    public List<VideoTags> getVideoTags() {
        return videoTags;
    }

    public String getWidthFactor() {
        return widthFactor;
    }

    /**
     * Reads the value from the ad config on every call instead of caching it.
     */
    public boolean isAutoPlayPreRoll() {
        return getAdConfig().isAutoPlayPreroll();
    }

    public boolean isLive() {
        return this.isLive;
    }

    /**
     * Reads the force-ad setting from the ad config on every call.
     */
    public boolean isPlayAdForEachVideo() {
        return getAdConfig().isForceAd();
    }

    public boolean isPreRollOnly() {
        return preRollOnly;
    }

    /**
     * False unless set otherwise.
     */
    public boolean isUpscale() {
        return upscale;
    }

    public boolean isVertical() {
        return vertical;
    }

    public void setConnatixMediaId(String connatixMediaId) {
        this.connatixMediaId = connatixMediaId;
    }

    public void setConnatixPlayerId(String connatixPlayerId) {
        this.connatixPlayerId = connatixPlayerId;
    }

    public void setVideoAdTarget(String videoAdTarget) {
        this.videoAdTarget = videoAdTarget;
    }

    public void setVideoBitrate(long videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public void setVideoKeywords(String videoKeywords) {
        this.videoKeywords = videoKeywords;
    }

    public void setVideoPlayLocation(String videoPlayLocation) {
        this.videoPlayLocation = videoPlayLocation;
    }

    public void setVideoStartType(String videoStartType) {
        this.videoStartType = videoStartType;
    }

    public void setVideoTags(List<VideoTags> videoTags) {
        this.videoTags = videoTags;
    }
}
