/*
 * Plain data holder that adds a set of String properties to MediaItem, each with its own getter
 * and setter. Every field is null until its setter runs. The setters store the given value as is,
 * with no checks or trimming, and values that read like versions or platform lists are kept as raw
 * text. Nothing here links one field to another, so a bundle folder path and a bundle URL can be
 * set independently.
 */
package com.evrerel.flagship.features.articles.models;

public class ArWikitudeModelItem extends MediaItem {
    private String headline;
    private String imageurl;
    private String experienceurl;
    private String requiredversion;
    private String osplatforms;
    private String deviceclasses;
    private String deviceunsupportedmessage;
    private String bundleurl;
    private String experience;
    private String fullcaption;
    private String parameters;
    private String bundleFolderPath;

    /**
     * Returns null unless setBundleFolderPath has been called.
     */
    public String getBundleFolderPath(){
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
     * Stores the path as given; a null value is kept.
     */
    public void setBundleFolderPath(String bundleFolderPath){
        this.bundleFolderPath=bundleFolderPath;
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
