/*
 * Base record for media placed in an article: caption, credit, link, surface URL, type, and the
 * layout values. It defines float position, width factor, image dimensions and title visibility.
 * Subclasses such as playable, gallery and AR items inherit these fields and add their own. Every
 * accessor stores or returns its field unchanged, so defaults come only from the field
 * initializers.
 */
package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.ArticleModelItem;

public class MediaItem extends ArticleModelItem {

    /**
     * A primitive int, so an unset float position reads as 0 rather than null.
     */
    private int floatPosition;
    private String imageCaption;
    /**
     * Boxed, unlike floatPosition and widthFactor, so the height and width can be absent (null),
     * and callers must check them before using them in arithmetic.
     */
    private Integer imageHeight;
    private Integer imageWidth;
    private String linkUrl;
    private String photographercredit;
    /**
     * Typed as Object, so callers must check its runtime type before use.
     */
    private Object source;
    private String surfaceUrl;
    private String type;
    /**
     * Defaults to 0 when never set.
     */
    private int widthFactor;
    /**
     * Defaults to true, so the title is shown unless a caller turns it off.
     */
    private boolean shouldShowTitle = true;

    public int getFloatPosition() {
        return floatPosition;
    }

    public String getImageCaption() {
        return imageCaption;
    }

    public Integer getImageHeight() {
        return imageHeight;
    }

    public Integer getImageWidth() {
        return imageWidth;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getPhotographercredit() {
        return photographercredit;
    }

    public Object getSource() {
        return source;
    }

    public String getSurfaceUrl() {
        return surfaceUrl;
    }

    public String getType() {
        return type;
    }

    public int getWidthFactor() {
        return widthFactor;
    }

    public boolean shouldShowTitle() {
        return shouldShowTitle;
    }

    // Setter

    public void setFloatPosition(int floatPosition) {
        this.floatPosition = floatPosition;
    }

    public void setImageCaption(String imageCaption) {
        this.imageCaption = imageCaption;
    }

    public void setImageHeight(Integer imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImageWidth(Integer imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setPhotographercredit(String photographercredit) {
        this.photographercredit = photographercredit;
    }

    public void setShouldShowTitle(boolean shouldShowTitle) {
        this.shouldShowTitle = shouldShowTitle;
    }

    public void setSource(Object source) {
        this.source = source;
    }

    public void setSurfaceUrl(String surfaceUrl) {
        this.surfaceUrl = surfaceUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWidthFactor(int widthFactor) {
        this.widthFactor = widthFactor;
    }
}
