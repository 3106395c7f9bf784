/*
 * Serializable bag of page and content values carried with an item. The fields are read and
 * written only through paired getters and setters, and no method does any computing or checking.
 * Every String field and the keywords list start null. numberOfChars starts at 0, and lmt,
 * published, contentTags and additionalProperties start null until they are set. Only
 * additionalProperties carries an explicit JSON key name.
 */
package com.evrerel.flagship.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class TrackingInfo implements Serializable {

    /**
     * All these String fields start null, so a caller must handle null for any value that was
     * never set.
     */
    private String pageName = null;
    private String pageNumber = null;
    private String channel = null;
    private String contentSubsection = null;
    private String contentType = null;
    private String contentAuthor = null;
    private String searchKeywords = null;
    private String pageFormat = null;
    private String dBPath = null;
    private String blogName = null;
    private String contentSource = null;
    private String contentURL = null;
    private String interfaceType = null;
    private String contentId = null;
    private String source = null;
    /**
     * Keywords kept as a list, separate from the single searchKeywords string.
     */
    private List<String> keywords = null;
    private String directory = null;
    private String printid = null;
    private String leadartSourceid = null;
    private String leadartCredit = null;
    private String screenType = null;
    /**
     * Stored as a String rather than a boolean, so any text value is passed through as is.
     */
    private String hasVideo = null;
    private String primarySection = null;
    private String adTarget = null;
    private String platformName = null;
    private String metaDescription = null;
    private String secondarySection = null;
    /**
     * Read from the JSON key additionalProperties; it stays null when that key is absent.
     */
    @SerializedName("additionalProperties")
    private AdditionalProperties additionalProperties;
    private String articleId = null;
    /**
     * A primitive long, so it reads 0 when unset and cannot tell "unset" apart from a real count
     * of zero.
     */
    private long numberOfChars;
    /**
     * Both Date fields are stored by reference, so a caller that mutates a Date it passed in or
     * got back also changes this object's value.
     */
    private Date lmt;
    private Date published;
    /**
     * Null until set; an empty list and an unset value are different cases.
     */
    private List<ContentTags> contentTags;

    public String getAdTarget() {
        return adTarget;
    }

    public AdditionalProperties getAdditionalProperties() {
        return additionalProperties;
    }

    public String getArticleId() {
        return articleId;
    }

    public String getBlogName() {
        return blogName;
    }

    public String getChannel() {
        return channel;
    }

    public String getContentAuthor() {
        return contentAuthor;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentSource() {
        return contentSource;
    }

    public String getContentSubsection() {
        return contentSubsection;
    }

    /**
     * Returns the stored list itself, so edits through it change this object.
     */
    public List<ContentTags> getContentTags() {
        return contentTags;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContentURL() {
        return contentURL;
    }

    public String getDirectory() {
        return directory;
    }

    public String getHasVideo() {
        return hasVideo;
    }

    public String getInterfaceType() {
        return interfaceType;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public String getLeadartCredit() {
        return leadartCredit;
    }

    public String getLeadartSourceid() {
        return leadartSourceid;
    }

    public Date getLmt() {
        return lmt;
    }

    public String getMetaDescription() {
        return metaDescription;
    }

    /**
     * Returns 0 when the count was never set.
     */
    public long getNumberOfChars() {
        return numberOfChars;
    }

    public String getPageFormat() {
        return pageFormat;
    }

    public String getPageName() {
        return pageName;
    }

    public String getPageNumber() {
        return pageNumber;
    }

    public String getPlatformName() {
        return platformName;
    }

    public String getPrimarySection() {
        return primarySection;
    }

    public String getPrintid() {
        return printid;
    }

    public Date getPublished() {
        return published;
    }

    public String getScreenType() {
        return screenType;
    }

    public String getSearchKeywords() {
        return searchKeywords;
    }

    public String getSecondarySection() {
        return secondarySection;
    }

    public String getSource() {
        return source;
    }

    /**
     * Accessor names keep the field's dBPath casing, with a lowercase d after get and set.
     */
    public String getdBPath() {
        return dBPath;
    }

    public void setAdTarget(String adTarget) {
        this.adTarget = adTarget;
    }

    public void setAdditionalProperties(AdditionalProperties additionalProperties) {
        this.additionalProperties = additionalProperties;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public void setBlogName(String blogName) {
        this.blogName = blogName;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setContentAuthor(String contentAuthor) {
        this.contentAuthor = contentAuthor;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setContentSource(String contentSource) {
        this.contentSource = contentSource;
    }

    public void setContentSubsection(String contentSubsection) {
        this.contentSubsection = contentSubsection;
    }

    /**
     * Stores the caller's list reference without copying it.
     */
    public void setContentTags(List<ContentTags> contentTags) {
        this.contentTags = contentTags;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setContentURL(String contentURL) {
        this.contentURL = contentURL;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setHasVideo(String hasVideo) {
        this.hasVideo = hasVideo;
    }

    public void setInterfaceType(String interfaceType) {
        this.interfaceType = interfaceType;
    }

    /**
     * Stores the caller's list reference; null is accepted and clears the keywords.
     */
    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    /**
     * Stores the given Date reference; passing null clears it.
     */
    public void setLmt(Date lmt) {
        this.lmt = lmt;
    }

    public void setMetaDescription(String metaDescription) {
        this.metaDescription = metaDescription;
    }

    public void setNumberOfChars(long numberOfChars) {
        this.numberOfChars = numberOfChars;
    }

    public void setPageFormat(String pageFormat) {
        this.pageFormat = pageFormat;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setPageNumber(String pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public void setPrimarySection(String primarySection) {
        this.primarySection = primarySection;
    }

    public void setPrintid(String printid) {
        this.printid = printid;
    }

    /**
     * Stores the given Date reference; passing null clears it.
     */
    public void setPublished(Date published) {
        this.published = published;
    }

    public void setScreenType(String screenType) {
        this.screenType = screenType;
    }

    public void setSearchKeywords(String searchKeywords) {
        this.searchKeywords = searchKeywords;
    }

    public void setSecondarySection(String secondarySection) {
        this.secondarySection = secondarySection;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Accepts null, which leaves getdBPath returning null.
     */
    public void setdBPath(String dBPath) {
        this.dBPath = dBPath;
    }
}
