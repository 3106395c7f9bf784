/*
 * Holds the string properties of one AR media entry in an article, on top of the caption, size,
 * link and layout fields it inherits from MediaItem. Each field has a plain getter and setter that
 * store and return the value unchanged, with no parsing, validation or defaults. Every field
 * therefore starts as null, and a getter returns null until the matching setter has been called.
 * Callers that need numbers, lists or version comparisons from these values must derive them on
 * their own.
 */
package com.evrerel.flagship.features.articles.models;

public class ArticleARModelItem extends MediaItem {

    /**
     * The only camel-case field in this class; the others are all lowercase, and each getter and
     * setter copies its field's spelling exactly.
     */
    private String bundleFolderPath;

    /**
     * Each of these is kept as a raw string, so the version, platform and device-class values are
     * never split or compared here.
     */
    private String bundleurl;
    private String deviceclasses;
    private String deviceunsupportedmessage;
    private String experience;
    private String experienceurl;
    private String fullcaption;
    private String headline;
    private String imageurl;
    private String osplatforms;
    private String parameters;
    private String requiredversion;

    public String getBundleFolderPath() {
        return bundleFolderPath;
    }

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

    public String getImageurl() {
        return imageurl;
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

    /**
     * Setters only assign, so passing null clears that one value and leaves every other field as
     * it was.
     */
    public void setBundleFolderPath(String bundleFolderPath) {
        this.bundleFolderPath = bundleFolderPath;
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

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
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
