/*
 * Carries one article content item made of text, image size and URL, bundle and experience URLs, a
 * parameters string, and device and version requirements. It inherits type, paddings and the
 * header flag from BaseItem. ArticleItemDeserializer builds this class when an item's type equals
 * JSON_NAME. Every field has a matching getter and setter that copy the value unchanged.
 */
package com.evrerel.flagship.json;

public class ArWikitudeItem extends BaseItem {
  /**
   * ArticleItemDeserializer registers this class under this string. Changing the string changes
   * which incoming items are built as this class.
   */
  public static final String JSON_NAME = "ar-wikitude";

  private String experience;
  private String headline;
  private String fullcaption;
  /**
   * Platform list, device classes, parameters and required version are kept as raw strings; this
   * class does no parsing or checking of them.
   */
  private String osplatforms;
  /**
   * Both image dimensions are primitive ints, so a missing value reads back as 0, not null, unlike
   * AttachedImage's nullable sizes.
   */
  private int imagewidth;
  private int imageheight;
  private String imageurl;
  private String bundleurl;
  private String experienceurl;
  private String parameters;
  private String deviceclasses;
  private String deviceunsupportedmessage;
  private String requiredversion;

  public String getBundleurl() {
    return bundleurl;
  }

  public String getDeviceclasses() {
    return deviceclasses;
  }

  public String getDeviceunsupportedmessage() {
    return deviceunsupportedmessage;
  }

  public String getExperience() {
    return experience;
  }

  public String getExperienceurl() {
    return experienceurl;
  }

  public String getFullcaption() {
    return fullcaption;
  }

  public String getHeadline() {
    return headline;
  }

  public int getImageheight() {
    return imageheight;
  }

  public String getImageurl() {
    return imageurl;
  }

  public int getImagewidth() {
    return imagewidth;
  }

  public String getOsplatforms() {
    return osplatforms;
  }

  public String getParameters() {
    return parameters;
  }

  public String getRequiredversion() {
    return requiredversion;
  }

  public void setBundleurl(String bundleurl) {
    this.bundleurl = bundleurl;
  }

  public void setDeviceclasses(String deviceclasses) {
    this.deviceclasses = deviceclasses;
  }

  public void setDeviceunsupportedmessage(String deviceunsupportedmessage) {
    this.deviceunsupportedmessage = deviceunsupportedmessage;
  }

  public void setExperience(String experience) {
    this.experience = experience;
  }

  public void setExperienceurl(String experienceurl) {
    this.experienceurl = experienceurl;
  }

  public void setFullcaption(String fullcaption) {
    this.fullcaption = fullcaption;
  }

  public void setHeadline(String headline) {
    this.headline = headline;
  }

  public void setImageheight(int imageheight) {
    this.imageheight = imageheight;
  }

  public void setImageurl(String imageurl) {
    this.imageurl = imageurl;
  }

  public void setImagewidth(int imagewidth) {
    this.imagewidth = imagewidth;
  }

  public void setOsplatforms(String osplatforms) {
    this.osplatforms = osplatforms;
  }

  public void setParameters(String parameters) {
    this.parameters = parameters;
  }

  public void setRequiredversion(String requiredversion) {
    this.requiredversion = requiredversion;
  }
}
