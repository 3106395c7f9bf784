/*
 * Lighter BaseImageItem whose members are caption, height, src, uri and width. Methods for data it
 * does not hold return fixed values: null, false or an empty string.
 */
package com.evrerel.flagship.json;

public class ImageSimpleItem extends BaseItem implements BaseImageItem {
    public String caption;
    public Float height;
    public String src;
    public String uri;
    public Float width;

    public String getBlurb() {
        return caption;
    }

    public String getFullCaption() {
        return null;
    }

    public String getHyperLink() {
        return null;
    }

    public Integer getImageHeight() {
        return height != null ? height.intValue() : null;
    }

    /**
     * src wins when present and uri is the fallback, so null comes back only when both are null.
     */
    public String getImageURL() {
        return src != null ? src : uri;
    }

    public Integer getImageWidth() {
        return width != null ? width.intValue() : null;
    }

    /**
     * Returns an empty string rather than null.
     */
    public String getPhotoGrapherCredit() {
        return "";
    }

    public String getPlacement() {
        return null;
    }

    public boolean getSuppressZoom() {
        return false;
    }

    public String getWidthFactor() {
        return null;
    }

    public boolean isLiveImage() {
        return false;
    }
}
