/*
 * Implements GenericImage over image data whose fields are named after JSON keys, with subType
 * read from "subtype" through Gson's SerializedName. The getters adapt the raw values: sizes are
 * truncated to Integer, the URL prefers uri over imageURL, and the title is trimmed or turned into
 * null.
 */
package com.evrerel.flagship.json;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class AttachedImage implements GenericImage {
  private String title;
  private String photographercredit;
  private String fullcaption;
  private String imageURL;
  private String blurb;
  private String placement;
  private String hyperlink;
  private String widthFactor;
  private Float imageWidth;
  private Float imageHeight;
  private String uri;
  @SerializedName("subtype") private String subType;

  public String getBlurb() {
    return blurb;
  }

  public String getFullCaption() {
    return fullcaption;
  }

  @Override public String getHyperLink() {
    return hyperlink;
  }

  /**
   * The Float is truncated toward zero, so 480.9 becomes 480. A missing size stays null rather
   * than 0.
   */
  public Integer getImageHeight() {
    return imageHeight != null ? imageHeight.intValue() : null;
  }

  public String getImageURL() {
    // uri takes precedence: imageURL is returned only when uri is null.
    return uri == null ? imageURL : uri;
  }

  public Integer getImageWidth() {
    return imageWidth != null ? imageWidth.intValue() : null;
  }

  public String getPhotoGrapherCredit() {
    return photographercredit;
  }

  public String getPhotographercredit() {
    return photographercredit;
  }

  @Override public String getPlacement() {
    return placement;
  }

  public String getSubType() {
    return subType;
  }

  /**
   * Fixed answers: this image type is never live and never suppresses zoom.
   */
  @Override public boolean isLiveImage() {
    return false;
  }

  @Override public boolean getSuppressZoom() {
    return false;
  }

  public String getTitle() {
    // A null or empty title gives null; otherwise outer whitespace is stripped. So "  Caption "
    // gives "Caption", while an all-space title gives an empty string, not null.
    return TextUtils.isEmpty(title) ? null : title.trim();
  }

  @Override public String getWidthFactor() {
    return widthFactor;
  }

  public void setImageURL(String url) {
    // Both fields are set, so getImageURL returns url whichever field it reads.
    this.uri = url;
    this.imageURL = url;
  }
}
