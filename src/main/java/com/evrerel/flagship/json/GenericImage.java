package com.evrerel.flagship.json;

/** An image of an article: its URL and size, caption, credit, placement and link. */
public interface GenericImage {

    String getImageURL();

    Integer getImageWidth();

    Integer getImageHeight();

    String getBlurb();

    String getPhotoGrapherCredit();

    String getPlacement();

    String getWidthFactor();

    String getFullCaption();

    String getHyperLink();

    boolean getSuppressZoom();

    boolean isLiveImage();
}
