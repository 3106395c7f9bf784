/*
 * Models one templated article as content: it holds text and metadata fields plus lists of images
 * and videos, and it merges a later copy of the same article into itself through addContent. It
 * also works out display data such as the lead asset, the ordered media list and a fallback short
 * description. Identity comes from the inherited article GUID, which getId and getKey both return.
 * Parcelling goes through the inherited stub, so only the section name and GUID cross a Parcel.
 * Most other IContent methods return fixed null, false or 0 values.
 */
package com.sollario.reader_sdk.component.object.content.template;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.util.PSUtils;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Equality and hashing are inherited from TemplateArticleStub, so two articles with the same
 * section name and GUID are equal whatever their headlines, descriptions or media.
 */
public class TemplateArticle extends TemplateArticleStub implements IContent {

    private String author;
    private String headline;
    private String dateCreated;
    private String shareLink;
    private String description;
    private String descriptionNoScript;
    private String label;
    private String sectionColour;
    private String editionGuid;
    private int orderInSection;
    private String authoremail;
    private String authorCredit;
    private List<TemplateImage> images;
    private List<TemplateVideo> videos;
    private String articleTemplate;
    private boolean dropcapsDisabled;
    private String shortHeadline;
    private String subHeadline;
    private String byline;
    private String uniqueId;
    private String shortDescription;
    private String textDescription;
    private String publishDatetime;

    public TemplateArticle() {
        super();
    }

    /**
     * Reads only what TemplateArticleStub wrote, section name then GUID; after unparcelling, the
     * fields declared in this class keep their defaults, with null strings and lists, 0 and false.
     */
    public TemplateArticle(Parcel in) {
        super(in);
    }

    /**
     * Merges only media from another TemplateArticle. Any other IContent, or another article whose
     * image and video lists are both null, returns false, and scalar fields such as headline are
     * never copied. Each incoming image is matched against the existing ones by large URL and
     * separately by small URL. A match hands the incoming image to that existing image's
     * addContent. Unmatched images are queued in tempImages and appended after the loop, so the
     * list is not changed while it is being iterated. The result is true if any existing item
     * reported a change or anything was appended.
     */
    @Override
    public boolean addContent(IContent aIContent) {
        boolean setContent = false;

        if (aIContent instanceof TemplateArticle) {

            TemplateArticle otherArticle = (TemplateArticle) aIContent;

            //Add temp list to store differing images
            if (otherArticle.images != null) {
                List<TemplateImage> tempImages = new ArrayList<>();

                //Add all if no images yet
                if (images == null) {
                    images = new ArrayList<>();
                    // With no images yet, every incoming image is appended without matching, as
                    // the same objects the other article holds.
                    tempImages.addAll(otherArticle.getImages());
                } else {
                    for (TemplateImage image : otherArticle.images) {
                        boolean foundImage = false;
                        boolean setImageContent = false;
                        for (TemplateImage existingImage : images) {
                            //Add content to existing image
                            if (!TextUtils.isEmpty(existingImage.getImage()) && existingImage.getImage().equals(image.getImage())) {
                                if (existingImage.addContent(image)) {
                                    setImageContent = true;
                                }
                                foundImage = true;
                            }
                            if (!TextUtils.isEmpty(existingImage.getImageSmall()) && existingImage.getImageSmall().equals(image.getImageSmall())) {
                                if (existingImage.addContent(image)) {
                                    setImageContent = true;
                                }
                                foundImage = true;
                            }
                        }
                        //add new images
                        if (!foundImage) {
                            tempImages.add(image);
                        }
                        if (setImageContent) {
                            setContent = true;
                        }
                    }
                }
                // addAll returns true only when tempImages is non-empty. For existing [A] and
                // incoming [A2, B], where A2 shares A's URL, the list becomes [A, B] and the
                // result is true even if A.addContent(A2) returned false.
                if (images.addAll(tempImages)) {
                    if (!setContent) {
                        setContent = true;
                    }
                }
            }
            //Add temp list to store differing videos
            if (otherArticle.videos != null) {
                List<TemplateVideo> tempVideos = new ArrayList<>();

                //Add all if no videos yet
                if (videos == null) {
                    videos = new ArrayList<>();
                    // Same rule as for images: with no videos yet, every incoming video object is
                    // appended without matching.
                    tempVideos.addAll(otherArticle.getVideos());
                } else {
                    for (TemplateVideo video : otherArticle.videos) {
                        boolean foundVideo = false;
                        boolean setVideoContent = false;
                        for (TemplateVideo existingVideo : videos) {
                            //Match videos on their image urls
                            if (!TextUtils.isEmpty(existingVideo.getVideoImageUrl()) && existingVideo.getVideoImageUrl().equals(video.getVideoImageUrl())) {
                                if (existingVideo.addContent(video)) {
                                    setVideoContent = true;
                                }
                                foundVideo = true;
                            }
                            // As with images, a video that matches on both thumbnail URLs receives
                            // addContent twice.
                            if (!TextUtils.isEmpty(existingVideo.getVideoImageUrlSmall()) && existingVideo.getVideoImageUrlSmall().equals(video.getVideoImageUrlSmall())) {
                                if (existingVideo.addContent(video)) {
                                    setVideoContent = true;
                                }
                                foundVideo = true;
                            }
                        }
                        //add new videos
                        if (!foundVideo) {
                            tempVideos.add(video);
                        }
                        if (setVideoContent) {
                            setContent = true;
                        }
                    }
                }
                // True only when some incoming video matched no existing one and was appended.
                if (videos.addAll(tempVideos)) {
                    if (!setContent) {
                        setContent = true;
                    }
                }
            }
        }

        return setContent;
    }

    public String getArticleTemplate() {
        return articleTemplate;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorCredit() {
        return authorCredit;
    }

    public String getAuthoremail() {
        return authoremail;
    }

    public String getByline() {
        return byline;
    }

    /**
     * Like the other IContent accessors here that no field backs, this returns a fixed value; a
     * template article reports no directory, type, name, file, path, URL, page type or parent.
     */
    @Override
    public String getContentDir() {
        return null;
    }

    @Override
    public String getContentType() {
        return null;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionNoScript() {
        return descriptionNoScript;
    }

    @Override
    public String getDisplayName() {
        return null;
    }

    public String getEditionGuid() {
        return editionGuid;
    }

    @Override
    public String getFileName() {
        return null;
    }

    @Override
    public String getFullPath() {
        return null;
    }

    public String getHeadline() {
        return headline;
    }

    /**
     * getId and getKey both resolve to the inherited article GUID, so both are null on a freshly
     * constructed instance until setArticleGuid is called.
     */
    @Override
    public String getId() {
        return getArticleGuid();
    }

    public List<TemplateImage> getImages() {
        return images;
    }

    @Override
    public String getKey() {
        return getArticleGuid();
    }

    public String getLabel() {
        return label;
    }

    @Override
    public long getLastModified() {
        return 0;
    }

    /**
     * Picks in strict priority: the first image flagged as lead, then the first flagged video,
     * then the first image, then the first video. Returns null when both lists are null or empty,
     * and a flagged video wins over an unflagged first image.
     */
    public IContent getLeadAsset() {
        IContent leadAsset = null;

        //Use the image flagged as lead asset
        if (images != null) {
            leadAsset = images.stream().filter(TemplateImage::isLeadAsset).findFirst().orElse(null);
        }

        //Else use the video flagged as lead asset
        if (leadAsset == null && videos != null) {
            leadAsset = videos.stream().filter(TemplateVideo::isLeadAsset).findFirst().orElse(null);
        }

        //Else use first found image
        if (leadAsset == null && images != null) {
            leadAsset = images.stream().findFirst().orElse(null);
        }

        //Else use first found video
        if (leadAsset == null && videos != null) {
            leadAsset = videos.stream().findFirst().orElse(null);
        }

        return leadAsset;
    }

    /**
     * Lists the lead asset first, then every other video, then every other image. The lead is
     * skipped by identity, not by equals, so it appears once. For images [A, B] with none flagged
     * and an unflagged video V, the lead is A and the result is [A, V, B].
     */
    public List<IContent> getMedia() {
        List<IContent> oMedia = new ArrayList<>();
        IContent iContent = getLeadAsset();

        if (iContent != null) {
            oMedia.add(iContent);
        }

        if (videos != null) {
            for (TemplateVideo video : videos) {
                if (video != iContent) {
                    oMedia.add(video);
                }
            }
        }

        if (images != null) {
            for (TemplateImage image : images) {
                if (image != iContent) {
                    oMedia.add(image);
                }
            }
        }

        return oMedia;
    }

    public int getOrderInSection() {
        return orderInSection;
    }

    @Override
    public String getPageType() {
        return null;
    }

    @Override
    public String getParentId() {
        return null;
    }

    public String getPublishDatetime() {
        return publishDatetime;
    }

    public String getSectionColour() {
        return sectionColour;
    }

    public String getShareLink() {
        return shareLink;
    }

    /**
     * A non-empty stored value wins. Otherwise a value is worked out from the description with
     * images stripped, passed through PSUtils.makeShortDescription with 8 and then PSUtils.verify.
     * It is recomputed on every call and never stored.
     */
    public String getShortDescription() {
        if (TextUtils.isEmpty(shortDescription)) {
            return PSUtils.verify(PSUtils.makeShortDescription(PSUtils.stripImages(getDescription()), 8));
        } else {
            return shortDescription;
        }
    }

    public String getShortHeadline() {
        return shortHeadline;
    }

    /**
     * Measures the article by Java-serializing it into memory and counting the bytes, which
     * include the stream header and the inherited stub fields; any exception is printed and the
     * size is reported as 0.
     */
    @Override
    public int getSizeOfContent() {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream o = new ObjectOutputStream(byteArrayOutputStream);
            o.writeObject(this);

            return byteArrayOutputStream.toByteArray().length;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public String getSubHeadline() {
        return subHeadline;
    }

    public String getTextDescription() {
        return textDescription;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getUrl() {
        return null;
    }

    public List<TemplateVideo> getVideos() {
        return videos;
    }

    /**
     * Fixed at false even when headline, description or media are set, so it cannot tell whether
     * this article has been filled in.
     */
    @Override
    public boolean hasContent() {
        return false;
    }

    @Override
    public boolean isBookmarked() {
        return false;
    }

    @Override
    public boolean isDownloaded() {
        return false;
    }

    public boolean isDropcapsDisabled() {
        return dropcapsDisabled;
    }

    @Override
    public boolean isEncrypted() {
        return false;
    }

    @Override
    public boolean isFromCache() {
        return false;
    }

    @Override
    public boolean isFromZip() {
        return false;
    }

    public void setArticleTemplate(String aArticleTemplate) {
        articleTemplate = aArticleTemplate;
    }

    public void setAuthor(String aAuthor) {
        author = aAuthor;
    }

    public void setAuthorCredit(String aAuthorCredit) {
        authorCredit = aAuthorCredit;
    }

    public void setAuthoremail(String aAuthoremail) {
        authoremail = aAuthoremail;
    }

    public void setByline(String aByline) {
        byline = aByline;
    }

    public void setDateCreated(String aDateCreated) {
        dateCreated = aDateCreated;
    }

    public void setDescription(String aDescription) {
        description = aDescription;
    }

    public void setDescriptionNoScript(String aDescriptionNoScript) {
        descriptionNoScript = aDescriptionNoScript;
    }

    public void setDropcapsDisabled(boolean aDropcapsDisabled) {
        dropcapsDisabled = aDropcapsDisabled;
    }

    public void setEditionGuid(String aEditionGuid) {
        editionGuid = aEditionGuid;
    }

    public void setHeadline(String aHeadline) {
        headline = aHeadline;
    }

    /**
     * Stores the given list itself, so later addContent merges append to the caller's list.
     */
    public void setImages(List<TemplateImage> aImages) {
        images = aImages;
    }

    public void setLabel(String aLabel) {
        label = aLabel;
    }

    public void setOrderInSection(int aOrderInSection) {
        orderInSection = aOrderInSection;
    }

    public void setPublishDatetime(String aPublishDatetime) {
        publishDatetime = aPublishDatetime;
    }

    public void setSectionColour(String aSectionColour) {
        sectionColour = aSectionColour;
    }

    public void setShareLink(String aShareLink) {
        shareLink = aShareLink;
    }

    public void setShortDescription(String aShortDescription) {
        shortDescription = aShortDescription;
    }

    public void setShortHeadline(String aShortHeadline) {
        shortHeadline = aShortHeadline;
    }

    public void setSubHeadline(String aSubHeadline) {
        subHeadline = aSubHeadline;
    }

    public void setTextDescription(String aTextDescription) {
        textDescription = aTextDescription;
    }

    public void setUniqueId(String aUniqueId) {
        uniqueId = aUniqueId;
    }

    /**
     * Stores the given list itself; addContent appends new videos to it in place.
     */
    public void setVideos(List<TemplateVideo> aVideos) {
        videos = aVideos;
    }

    /**
     * Required by Parcelable; each article it creates comes from the Parcel constructor.
     */
    public static final Parcelable.Creator<TemplateArticle> CREATOR = new Parcelable.Creator<TemplateArticle>() {
        @Override
        public TemplateArticle createFromParcel(Parcel in) {
            return new TemplateArticle(in);
        }

        @Override
        public TemplateArticle[] newArray(int size) {
            return new TemplateArticle[size];
        }
    };
}
