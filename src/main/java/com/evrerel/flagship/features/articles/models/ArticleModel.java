/*
 * Describes one piece of content: its id, title, content URL, images, restriction code and the
 * ordered list of body items that make it up. The type and restriction constants give the string
 * values that fields such as contentRestrictionCode are compared against. The items list is
 * created once in the constructor and is never swapped for another list. setItems refills it in
 * place, so a reference obtained from getItems stays valid and sees later changes.
 */
package com.evrerel.flagship.features.articles.models;

import com.google.gson.annotations.SerializedName;
import com.evrerel.flagship.ArticleModelItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ArticleModel {

    /**
     * Content type values; nothing in this class reads them, so they serve only as shared
     * constants for callers.
     */
    public static final String TYPE_GALLERY = "gallery";
    public static final String TYPE_ARTICLE = "article";
    public static final String TYPE_BLOG = "blog";
    public static final String TYPE_VIDEO = "video";

    /**
     * Restriction codes; CONTENT_RESTRICTION_FREE is also the fallback that
     * getContentRestrictionCode returns.
     */
    public static final String CONTENT_RESTRICTION_FREE = "paywall_free";
    public static final String CONTENT_RESTRICTION_LIMITED = "paywall_limited";
    public static final String CONTENT_RESTRICTION_SUBSCRIBER = "paywall_subscriber";

    private String accessLevel;
    private String adKey;
    private String contentRestrictionCode;
    /**
     * The annotation names the serialized key explicitly, so renaming the field does not change
     * the JSON key it maps to.
     */
    @SerializedName("contentUrl")
    private String contentUrl;
    private String id;
    private List<AttachedImageItem> images;
    private List<ArticleModelItem> items;
    private Date lmt;
    private Object source;
    private String sourceid;
    private String title;

    /**
     * Public and not covered by any accessor, so it is read and written directly.
     */
    public String sourceSection;

    /**
     * items starts as an empty list rather than null, because setItems clears and refills this
     * same list instead of replacing it.
     */
    public ArticleModel() {
        this.items = new ArrayList<>();
    }

    public String getAccessLevel() {
        return this.accessLevel;
    }

    public String getAdKey() {
        return this.adKey;
    }

    /**
     * A missing code counts as free content, so this getter never returns null; a stored code is
     * returned unchanged.
     */
    public String getContentRestrictionCode() {
        return contentRestrictionCode == null ? CONTENT_RESTRICTION_FREE : contentRestrictionCode;
    }

    public String getContenturl() {
        return this.contentUrl;
    }

    public String getId() {
        return this.id;
    }

    /**
     * images has no default, so this returns null until setImages is called.
     */
    public List<AttachedImageItem> getImages() {
        return this.images;
    }

    /**
     * Returns the live internal list, not a copy, so changes made through it change this model.
     */
    public List<ArticleModelItem> getItems() {
        return this.items;
    }

    public Date getLmt() {
        return this.lmt;
    }

    public Object getSource() {
        return this.source;
    }

    public String getSourceid() {
        return this.sourceid;
    }

    public String getTitle() {
        return this.title;
    }

    public void setAccessLevel(String accessLevel) {
        this.accessLevel = accessLevel;
    }

    public void setAdKey(String adKey) {
        this.adKey = adKey;
    }

    public void setContentRestrictionCode(String contentRestrictionCode) {
        this.contentRestrictionCode = contentRestrictionCode;
    }

    public void setContenturl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Stores the caller's list by reference, unlike setItems, which copies the elements.
     */
    public void setImages(List<AttachedImageItem> images) {
        this.images = images;
    }

    /**
     * Copies the elements into the existing list. A null argument makes addAll throw after the
     * list has already been cleared. Passing the list returned by getItems leaves the list empty,
     * because the clear runs first.
     */
    public void setItems(List<ArticleModelItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public void setLmt(Date lmt) {
        this.lmt = lmt;
    }

    public void setSource(Object source) {
        this.source = source;
    }

    public void setSourceid(String sourceid) {
        this.sourceid = sourceid;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
