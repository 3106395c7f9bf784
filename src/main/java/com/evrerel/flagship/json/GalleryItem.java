package com.evrerel.flagship.json;

/**
 * Gallery body, parsed from the same JSON object as GalleryContent. That is why title, contenturl
 * and size appear in both classes.
 */
public class GalleryItem extends BaseItem {
    public static final String JSON_NAME = "gallery";

    String blurb; // caption of the gallery.
    String contenturl;
    AttachedImage[] images; // array of image data for the photos in the gallery.
    private TrackingInfo omniture; // omniture tracking info.
    String shareurl;
    String size; // the size of a particular image.
    String src; // url of a particular image.
    String title; // title of the gallery
    private String widthFactor; // the width factor of the particular image.

    /**
     * The caption is read from the JSON key "blurb".
     */
    public String getCaption() {
        return blurb;
    }

    public String getContenturl() {
        return contenturl;
    }

    public AttachedImage[] getImages() {
        return images;
    }

    public TrackingInfo getOmniture() {
        return omniture;
    }

    public String getShareurl() {
        return shareurl;
    }

    public String getSize() {
        return size;
    }

    public String getSrc() {
        return src;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The first image serves as the top image. A missing or empty array returns null instead of
     * throwing.
     */
    public AttachedImage getTopImage() {
        if (images != null && images.length > 0) {
            return images[0];
        } else {
            return null;
        }
    }

    public String getWidthFactor() {
        return widthFactor;
    }
}
