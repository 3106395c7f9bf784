/*
 * Adds an author name and a has-video flag to a playable media item; hasVideo is false until set.
 */
package com.evrerel.flagship.features.articles.models;

public class InstagramPlayableItem extends PlayableMediaItem{


    private String authorName;
    private boolean hasVideo;

    public String getAuthorName() {
        return authorName;
    }

    /**
     * Named as a predicate rather than getHasVideo; the setter keeps the setHasVideo form.
     */
    public boolean hasVideo() {
        return hasVideo;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }
}
