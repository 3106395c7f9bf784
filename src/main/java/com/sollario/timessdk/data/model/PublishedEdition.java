/*
 * Holds one published edition as plain fields, set either through the full constructor or through
 * the empty constructor and setters, with getters that return each field as stored. The IBrowsable
 * methods at the end present those fields to the edition browser. Ids and the name come straight
 * from fields, the date and last-modified time fall back when a field is null, and the page, page
 * id, iOS id and encryption answers are fixed values.
 */
package com.sollario.timessdk.data.model;

import com.sollario.reader_sdk.component.listener.IBrowsable;
import com.sollario.reader_sdk.component.object.content.template.TemplatePullout;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * One edition of the published editions list: where its file manifest (hashmaps), edition JSON
 * and templates are, and when it was published. Saved to disk with Java serialisation, so the
 * field set is its stored form. As an IBrowsable it shows in the edition browser.
 */
public class PublishedEdition implements Serializable, IBrowsable {

    /**
     * Part of the serialised form: objects written under a different value fail to read back with
     * an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String accountGUID;
    private String dateFinished;
    private String datePublished;
    private String dateStarted;
    private String editionGUID;
    private String editionLink;
    private String editionPath;
    private String hashmapsLink;
    private String hashmapsLowResLink;
    private String imageStr;
    /**
     * The Boolean, Long and Integer fields are boxed and may hold null, which their getters pass
     * on unchanged, so callers that unbox isLive(), getOrder() or getTotalSize() must check for
     * null first.
     */
    private Boolean isLive;
    private Boolean isSupplement;
    private Long lastUpdatedTimestamp;
    private String nameStr;
    private Integer order;
    private String publicationGUID;
    private String publishedGUID;
    /**
     * The constructor and setters store the list and map references they are given, and the
     * getters return those same objects, so changes a caller makes later show up here.
     */
    private List<TemplatePullout> pullouts;
    private Long releaseTimestamp;
    private HashMap<String, Long> sizes;
    private String templatesLink;
    private String templatesPath;
    private Long totalSize;
    /**
     * This manifest is written out with the edition, so its item class is part of the stored form
     * too.
     */
    private PublishedEditionContentModel contentModel;
    private String applicationGuid;
    /**
     * When set, this takes precedence over datePublished in getDate.
     */
    private String editionDate;
    /**
     * Read through shouldUseCustomName, where null counts as false.
     */
    private Boolean useCustomEditionName;

    /**
     * Leaves every field null; getDate then returns null and getLastModified returns 0.
     */
    public PublishedEdition() {
    }

    /**
     * Arguments follow the field declaration order, and several Strings sit side by side, so
     * swapping two of them still compiles.
     */
    public PublishedEdition(String accountGUID, String dateFinished, String datePublished, String dateStarted, String editionGUID, String editionLink, String editionPath, String hashmapsLink, String hashmapsLowResLink, String imageStr, Boolean isLive, Boolean isSupplement, Long lastUpdatedTimestamp, String nameStr, Integer order, String publicationGUID, String publishedGUID, List<TemplatePullout> pullouts, Long releaseTimestamp, HashMap<String, Long> sizes, String templatesLink, String templatesPath, Long totalSize, PublishedEditionContentModel contentModel, String applicationGuid, String editionDate, Boolean useCustomEditionName) {
        this.accountGUID = accountGUID;
        this.dateFinished = dateFinished;
        this.datePublished = datePublished;
        this.dateStarted = dateStarted;
        this.editionGUID = editionGUID;
        this.editionLink = editionLink;
        this.editionPath = editionPath;
        this.hashmapsLink = hashmapsLink;
        this.hashmapsLowResLink = hashmapsLowResLink;
        this.imageStr = imageStr;
        this.isLive = isLive;
        this.isSupplement = isSupplement;
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
        this.nameStr = nameStr;
        this.order = order;
        this.publicationGUID = publicationGUID;
        this.publishedGUID = publishedGUID;
        this.pullouts = pullouts;
        this.releaseTimestamp = releaseTimestamp;
        this.sizes = sizes;
        this.templatesLink = templatesLink;
        this.templatesPath = templatesPath;
        this.totalSize = totalSize;
        this.contentModel = contentModel;
        this.applicationGuid = applicationGuid;
        this.editionDate = editionDate;
        this.useCustomEditionName = useCustomEditionName;
    }

    public String getAccountGUID() {
        return accountGUID;
    }

    public void setAccountGUID(String value) {
        accountGUID = value;
    }

    public String getDateFinished() {
        return dateFinished;
    }

    public void setDateFinished(String value) {
        dateFinished = value;
    }

    public String getDatePublished() {
        return datePublished;
    }

    public void setDatePublished(String value) {
        datePublished = value;
    }

    public String getDateStarted() {
        return dateStarted;
    }

    public void setDateStarted(String value) {
        dateStarted = value;
    }

    public String getEditionGUID() {
        return editionGUID;
    }

    public void setEditionGUID(String value) {
        editionGUID = value;
    }

    public String getEditionLink() {
        return editionLink;
    }

    public void setEditionLink(String value) {
        editionLink = value;
    }

    public String getEditionPath() {
        return editionPath;
    }

    public void setEditionPath(String value) {
        editionPath = value;
    }

    public String getHashmapsLink() {
        return hashmapsLink;
    }

    public void setHashmapsLink(String value) {
        hashmapsLink = value;
    }

    public String getHashmapsLowResLink() {
        return hashmapsLowResLink;
    }

    public void setHashmapsLowResLink(String value) {
        hashmapsLowResLink = value;
    }

    public String getImageStr() {
        return imageStr;
    }

    public void setImageStr(String value) {
        imageStr = value;
    }

    public Boolean isLive() {
        return isLive;
    }

    /**
     * The setter drops the is prefix: setLive writes the isLive field.
     */
    public void setLive(Boolean value) {
        isLive = value;
    }

    public Boolean isSupplement() {
        return isSupplement;
    }

    public void setSupplement(Boolean value) {
        isSupplement = value;
    }

    public Long getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }

    public void setLastUpdatedTimestamp(Long value) {
        lastUpdatedTimestamp = value;
    }

    public String getNameStr() {
        return nameStr;
    }

    public void setNameStr(String value) {
        nameStr = value;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer value) {
        order = value;
    }

    public String getPublicationGUID() {
        return publicationGUID;
    }

    public void setPublicationGUID(String value) {
        publicationGUID = value;
    }

    public String getPublishedGUID() {
        return publishedGUID;
    }

    public void setPublishedGUID(String value) {
        publishedGUID = value;
    }

    public List<TemplatePullout> getPullouts() {
        return pullouts;
    }

    public void setPullouts(List<TemplatePullout> value) {
        pullouts = value;
    }

    public Long getReleaseTimestamp() {
        return releaseTimestamp;
    }

    public void setReleaseTimestamp(Long value) {
        releaseTimestamp = value;
    }

    public HashMap<String, Long> getSizes() {
        return sizes;
    }

    public void setSizes(HashMap<String, Long> value) {
        sizes = value;
    }

    public String getTemplatesLink() {
        return templatesLink;
    }

    public void setTemplatesLink(String value) {
        templatesLink = value;
    }

    public String getTemplatesPath() {
        return templatesPath;
    }

    public void setTemplatesPath(String value) {
        templatesPath = value;
    }

    public Long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(Long value) {
        totalSize = value;
    }

    public PublishedEditionContentModel getContentModel() {
        return contentModel;
    }

    public void setContentModel(PublishedEditionContentModel value) {
        contentModel = value;
    }

    public String getApplicationGuid() {
        return applicationGuid;
    }

    public void setApplicationGuid(String value) {
        applicationGuid = value;
    }

    public String getEditionDate() {
        return editionDate;
    }

    public void setEditionDate(String value) {
        editionDate = value;
    }

    public Boolean getUseCustomEditionName() {
        return useCustomEditionName;
    }

    public void setUseCustomEditionName(Boolean value) {
        useCustomEditionName = value;
    }

    // IBrowsable: the edition as the edition browser shows it.

    @Override
    public String getId() {
        // The edition GUID serves as both the browser id and the edition guid.
        return editionGUID;
    }

    @Override
    public String getPubGuid() {
        return publicationGUID;
    }

    @Override
    public String getEditionGuid() {
        return editionGUID;
    }

    @Override
    public int getPageNum() {
        // Fixed at 0, because no field here holds a page number.
        return 0;
    }

    @Override
    public String getDate() {
        // Example: with editionDate null and datePublished set, datePublished is returned; with
        // both null, the result is null.
        return editionDate != null ? editionDate : datePublished;
    }

    @Override
    public String getIosPid() {
        // No field holds this value, so the result is always null.
        return null;
    }

    @Override
    public String getName() {
        // The name and the display name are both nameStr; whether a custom name is shown is
        // answered separately by shouldUseCustomName.
        return nameStr;
    }

    @Override
    public String getDisplayName() {
        return nameStr;
    }

    @Override
    public String getImage() {
        return imageStr;
    }

    @Override
    public long getLastModified() {
        // The interface returns a primitive long, so a null timestamp reads as 0 instead of
        // failing on unboxing.
        return lastUpdatedTimestamp != null ? lastUpdatedTimestamp : 0L;
    }

    @Override
    public boolean shouldUseCustomName() {
        // Comparing against Boolean.TRUE avoids unboxing, so both null and false give false.
        return Boolean.TRUE.equals(useCustomEditionName);
    }

    @Override
    public String getPageId() {
        // No field holds a page id, so the result is always null.
        return null;
    }

    @Override
    public boolean isEncrypted() {
        // Fixed at false, because no field here records encryption.
        return false;
    }
}
