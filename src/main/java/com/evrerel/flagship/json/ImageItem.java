/*
 * Image entry model filled by Gson that also serves as a BaseImageItem. Width and height arrive as
 * Floats and leave as truncated Integers. Header items have their placement overridden.
 */
package com.evrerel.flagship.json;

public class ImageItem extends BaseItem implements BaseImageItem {
    public String blurb;
    private String fullcaption;
    private String linkURL;
    public Float imageHeight;
    public String imageURL;
    public Float imageWidth;
    /**
     * These defaults (false for isBright and suppressZoom, true for upscale) hold when the JSON
     * omits the key and the object is made through its constructor.
     */
    private boolean isBright = false;
    private boolean liveImage;
    private String photographercredit;
    private String placement;
    private boolean suppressZoom = false;
    public String title;
    private String widthFactor;
    private boolean upscale = true;

    public String getBlurb() {
        return blurb;
    }

    public String getFullCaption() {
        return fullcaption;
    }

    public String getHyperLink() {
        return linkURL;
    }

    /**
     * Truncates, so 1024.7 becomes 1024; a missing height yields null.
     */
    public Integer getImageHeight() {
        return imageHeight != null ? imageHeight.intValue() : null;
    }

    public String getImageURL() {
        return imageURL;
    }

    public Integer getImageWidth() {
        return imageWidth != null ? imageWidth.intValue() : null;
    }

    public boolean isBright() {
        return isBright;
    }

    public String getPhotoGrapherCredit() {
        return photographercredit;
    }

    public String getPlacement() {
        // isHeader comes from BaseItem; when it is true, the stored placement is ignored and
        // "center" is returned.
        if (isHeader()) {
            return "center";
        }
        return placement;
    }

    public boolean getSuppressZoom() {
        return suppressZoom;
    }

    public String getTitle() {
        return title;
    }

    public String getWidthFactor() {
        return widthFactor;
    }

    public boolean isLiveImage() {
        return liveImage;
    }

    public boolean isUpscale() {
        return upscale;
    }
}
