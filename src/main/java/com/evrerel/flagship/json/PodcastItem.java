/*
 * Holds the fields of one podcast entry as plain properties, each with a getter and a setter.
 * JSON_NAME gives its type tag, and the remaining state is inherited from BaseItem. No constructor
 * is declared, so every field here starts null until a setter or outside code fills it.
 */
package com.evrerel.flagship.json;

/**
 * Podcast model.
 */
public class PodcastItem extends BaseItem {

    /**
     * Type of object.
     */
    public static final String JSON_NAME = "podcast";

    /**
     * Boxed, so null means no duration was set, which is different from a duration of 0.
     */
    private Long duration;
    private String episodeName;
    private String episodeSlug;
    private String mediaID;
    private String podtracURL;
    private String seriesImageURL;
    private String seriesName;
    private String seriesSlug;
    /**
     * A free-form string with no default, unlike the paragraph default in SanatizedHtmlItem.
     */
    private String subtype;

    public Long getDuration() {
        return duration;
    }

    public String getEpisodeName() {
        return episodeName;
    }

    public String getEpisodeSlug() {
        return episodeSlug;
    }

    public String getMediaID() {
        return mediaID;
    }

    public String getPodtracURL() {
        return podtracURL;
    }

    public String getSeriesImageURL() {
        return seriesImageURL;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public String getSeriesSlug() {
        return seriesSlug;
    }

    public String getSubtype() {
        return subtype;
    }

    /**
     * Null is accepted and is returned unchanged by getDuration.
     */
    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public void setEpisodeName(String episodeName) {
        this.episodeName = episodeName;
    }

    public void setEpisodeSlug(String episodeSlug) {
        this.episodeSlug = episodeSlug;
    }

    public void setMediaID(String mediaID) {
        this.mediaID = mediaID;
    }

    public void setPodtracURL(String podtracURL) {
        this.podtracURL = podtracURL;
    }

    public void setSeriesImageURL(String seriesImageURL) {
        this.seriesImageURL = seriesImageURL;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public void setSeriesSlug(String seriesSlug) {
        this.seriesSlug = seriesSlug;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

}
