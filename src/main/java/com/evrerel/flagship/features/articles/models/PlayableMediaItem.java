/*
 * Extends MediaItem with what a playable video needs: player and media ids, a preview size, a
 * caption and a preview image. It is the base for InstagramPlayableItem. The accessors store and
 * return each value unchanged.
 */
package com.evrerel.flagship.features.articles.models;

public class PlayableMediaItem extends MediaItem {

    private String connatixMediaId;
    private String connatixPlayerId;
    /**
     * Kept apart from the inherited imageHeight and imageWidth, so the preview can have its own
     * size; both are boxed and may be null.
     */
    private Integer previewHeight;
    private Integer previewWidth;
    /**
     * A CharSequence rather than a String, so any styling spans on the caption are kept.
     */
    private CharSequence videoCaption;
    private String videoImage;

    public String getConnatixMediaId() {
        return connatixMediaId;
    }

    public String getConnatixPlayerId() {
        return connatixPlayerId;
    }

    public Integer getPreviewHeight() {
        return previewHeight;
    }

    public Integer getPreviewWidth() {
        return previewWidth;
    }

    public CharSequence getVideoCaption() {
        return videoCaption;
    }

    public String getVideoImage() {
        return videoImage;
    }

    /**
     * The final parameters only stop reassignment inside the setter; the stored values can still
     * be replaced by later calls.
     */
    public void setConnatixMediaId(final String connatixMediaId) {
        this.connatixMediaId = connatixMediaId;
    }

    public void setConnatixPlayerId(final String connatixPlayerId) {
        this.connatixPlayerId = connatixPlayerId;
    }

    public void setPreviewHeight(Integer previewHeight) {
        this.previewHeight = previewHeight;
    }

    public void setPreviewWidth(Integer previewWidth) {
        this.previewWidth = previewWidth;
    }

    public void setVideoCaption(final CharSequence videoCaption) {
        this.videoCaption = videoCaption;
    }

    public void setVideoImage(final String videoImage) {
        this.videoImage = videoImage;
    }

}
