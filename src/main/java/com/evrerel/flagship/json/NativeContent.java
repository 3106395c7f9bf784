/*
 * Abstract Gson model of a top-level content document, with static entry points that turn JSON
 * text or a file into the right subclass. parse builds a new Gson on each call, in which
 * NativeContentDeserializer handles NativeContent itself, ArticleItemDeserializer handles each
 * Item and DateTimeDeserializer handles Date members. NativeContentDeserializer reads the type key
 * and picks a subclass, whose fields are then filled from the members below. parseFromFileMetaPath
 * reads a file into a string and hands it to parse. Package-private setters let same-package code
 * fill or replace fields after parsing.
 */
package com.evrerel.flagship.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.Date;

import org.apache.commons.io.IOUtils;

public abstract class NativeContent implements Serializable {
    public static final String TAG = NativeContent.class.getSimpleName();

    /**
     * These are values of the JSON type key; NativeContentDeserializer matches video, article and
     * wordpress_story ignoring case, but gallery exactly.
     */
    public static final String TYPE_ARTICLE = "article";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_WORDPRESS_ARTICLE = "wordpress_story";
    public static final String TYPE_BLOG = "blog";
    public static final String TYPE_GALLERY = "gallery";

    public static final String SUB_TYPE_IMAGE_TITLE_SLIDE = "title-slide";

    /**
     * No caching: every call registers the three adapters on a fresh builder.
     */
    private static Gson getGson() {
        Type nativeContentType = NativeContent.class;
        // This adapter is used for every Date member, such as lmt and published.
        final DateTimeDeserializer nativeContentDateTypeAdapter = new DateTimeDeserializer(DateFormat.MEDIUM, DateFormat.MEDIUM);
        final GsonBuilder gsonBuilder = new GsonBuilder()
            .registerTypeAdapter(nativeContentType, new NativeContentDeserializer())
            .registerTypeAdapter(Item.class, new ArticleItemDeserializer())
            .registerTypeAdapter(Date.class, nativeContentDateTypeAdapter)
            .serializeNulls();
        return gsonBuilder.create();
    }

    /**
     * Gson returns null for an empty string, so the result may be null. Otherwise it is whichever
     * subclass the registered deserializer chose, including UnsupportedNativeContent when that
     * deserializer fails.
     */
    public static NativeContent parse(String strJson) {
        return getGson().fromJson(strJson, NativeContent.class);
    }

    public static NativeContent parseFromFileMetaPath(String filePath) throws IOException {
        // A missing file throws here, before the try, so nothing is left open; once the file is
        // opened, the finally closes the stream even when reading fails.
        FileInputStream in = new FileInputStream(filePath);
        String json;
        try {
            // This overload decodes bytes with the platform default charset.
            json = IOUtils.toString(in);
        } finally {
            in.close();
        }
        return parse(json);

    }

    private String accessLevel;
    @SerializedName("adconfig")
    private AdConfig adConfig = null;
    /**
     * Accepts either "adkey" or "adKey" on input; Gson writes "adkey" when serializing.
     */
    @SerializedName(value = "adkey", alternate = {"adKey"})
    private String adKey = null;
    @SerializedName("adProperties")
    private AdsAdditionalProperties adsAdditionalProperties;
    private Author[] authors = null;
    /**
     * Public, and read and written directly by GalleryContent.
     */
    public String blurb;
    @SerializedName("commercialnode")
    private String commercialNode = null;
    /**
     * There is no annotation, so the JSON key must be content_restriction_code exactly.
     */
    private String content_restriction_code;
    @SerializedName("contenturl")
    private String contentUrl = null;
    private String fontColor;
    private String id;
    private AttachedImage[] images = null;
    /**
     * When parsed through parse, each element is built by ArticleItemDeserializer; the gallery
     * path in NativeContentDeserializer replaces this array with a single GalleryItem.
     */
    private Item[] items = null;
    private Date lmt;
    private TrackingInfo omniture;
    private Date published;
    private String sectionColor;
    @SerializedName("shareurl")
    private String shareUrl = null;
    /**
     * Primitive, so a missing key reads as false.
     */
    private boolean showdisplaydate;
    @SerializedName("slug")
    private String slugId = null;
    private String socialImage;
    @SerializedName("sourceid")
    private String sourceid;
    @SerializedName("sourcesection")
    private String sourceSection;
    @SerializedName("sourceurl")
    private String sourceUrl = null;
    private String title;

    /**
     * Filled from the JSON type key, and protected so subclasses can read it.
     */
    protected String type;

    public String getAccessLevel() {
        return accessLevel;
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }

    public String getAdKey() {
        return adKey;
    }

    public AdsAdditionalProperties getAdsAdditionalProperties() {
        return adsAdditionalProperties;
    }

    public Author[] getAuthors() {
        return authors;
    }

    public String getCommercialNode() {
        return commercialNode;
    }

    public String getContentRestrictionCode() {
        return content_restriction_code;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getFontColor() {
        return fontColor;
    }

    public String getId() {
        return id;
    }

    public AttachedImage[] getImages() {
        return images;
    }

    public Item[] getItems() {
        return items;
    }

    public Date getLmt() {
        return lmt;
    }

    public TrackingInfo getOmniture() {
        return omniture;
    }

    public Date getPublished() {
        return published;
    }

    public String getSectionColor() {
        return sectionColor;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getSlugId() {
        return slugId;
    }

    public String getSocialImage() {
        return socialImage;
    }

    public String getSourceSection() {
        return sourceSection;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getSourceid() {
        return sourceid;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public boolean isShowdisplaydate() {
        return showdisplaydate;
    }

    public void setAdConfig(AdConfig adConfig) {
        this.adConfig = adConfig;
    }

    void setAdKey(String adKey) {
        this.adKey = adKey;
    }

    void setAuthors(Author[] authors) {
        this.authors = authors;
    }

    void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    void setId(String id) {
        this.id = id;
    }

    void setImages(AttachedImage[] images) {
        this.images = images;
    }

    /**
     * Public; NativeContentDeserializer calls it after parsing a gallery.
     */
    public void setItems(Item[] items) {
        this.items = items;
    }

    void setLmt(Date lmt) {
        this.lmt = lmt;
    }

    void setOmniture(TrackingInfo omni) {
        this.omniture = omni;
    }

    void setPublished(Date published) {
        this.published = published;
    }

    public void setSectionColor(String sectionColor) {
        this.sectionColor = sectionColor;
    }

    void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    void setShowdisplaydate(boolean showdisplaydate) {
        this.showdisplaydate = showdisplaydate;
    }

    public void setSocialImage(String socialImage) {
        this.socialImage = socialImage;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    void setTitle(String title) {
        this.title = title;
    }

    void setType(String type) {
        this.type = type;
    }

    /**
     * Shows only eight members; images, items, authors and the ad fields are left out.
     */
    @Override
    public String toString() {
        return "NativeContent{" +
            "type='" + type + '\'' +
            ", title='" + title + '\'' +
            ", published=" + published +
            ", lmt=" + lmt +
            ", sourceUrl='" + sourceUrl + '\'' +
            ", shareUrl='" + shareUrl + '\'' +
            ", contentUrl='" + contentUrl + '\'' +
            ", id='" + id + '\'' +
            '}';
    }
}
