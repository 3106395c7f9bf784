/*
 * Describes one article video: the player's video and account ids and policy, a caption, still
 * images and crops, and whether it is the lead asset. It can travel between components as a
 * Parcel. It also answers the IContent interface: the video id serves as id and key, the edition
 * as parent, and the large still as URL. The IContent members it has no data for return null,
 * false or 0.
 */
package com.sollario.reader_sdk.component.object.content.template;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollario.reader_sdk.component.object.content.IContent;

import java.io.Serializable;
import java.util.Objects;

/**
 * A video of a template article: the player's ids, its caption and its still images.
 */
public class TemplateVideo implements IContent, Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private String videoId;
    private String videoAccountId;
    private String videoAccountPolicy;
    private String videoCaption;
    private String videoImageUrl;
    private String videoImageUrlSmall;
    private boolean leadAsset;
    private String editionGuid;
    private TemplateImageCrops crops;

    public TemplateVideo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or moving a field in
     * one method without the other misreads every later value.
     */
    protected TemplateVideo(Parcel in) {
        videoId = in.readString();
        videoAccountId = in.readString();
        videoAccountPolicy = in.readString();
        videoCaption = in.readString();
        videoImageUrl = in.readString();
        videoImageUrlSmall = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false, so any non-zero byte reads
        // back as true.
        leadAsset = in.readByte() != 0;
        editionGuid = in.readString();
        // Needs the class loader of TemplateImageCrops to rebuild the nested Parcelable. A null
        // crops written by writeParcelable reads back as null.
        crops = in.readParcelable(TemplateImageCrops.class.getClassLoader());
    }

    public static final Creator<TemplateVideo> CREATOR = new Creator<TemplateVideo>() {
        @Override
        public TemplateVideo createFromParcel(Parcel in) {
            return new TemplateVideo(in);
        }

        @Override
        public TemplateVideo[] newArray(int size) {
            return new TemplateVideo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoId);
        dest.writeString(videoAccountId);
        dest.writeString(videoAccountPolicy);
        dest.writeString(videoCaption);
        dest.writeString(videoImageUrl);
        dest.writeString(videoImageUrlSmall);
        dest.writeByte((byte) (leadAsset ? 1 : 0));
        dest.writeString(editionGuid);
        dest.writeParcelable(crops, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getVideoId() { return videoId; }

    public void setVideoId(String videoId) { this.videoId = videoId; }

    public String getVideoAccountId() { return videoAccountId; }

    public void setVideoAccountId(String videoAccountId) { this.videoAccountId = videoAccountId; }

    public String getVideoAccountPolicy() { return videoAccountPolicy; }

    public void setVideoAccountPolicy(String videoAccountPolicy) { this.videoAccountPolicy = videoAccountPolicy; }

    public String getVideoCaption() { return videoCaption; }

    public String getVideoImageUrl() { return videoImageUrl; }

    public String getVideoImageUrlSmall() { return videoImageUrlSmall; }

    public TemplateImageCrops getCrops() { return crops; }

    public boolean isLeadAsset() { return leadAsset; }

    @Override
    public String getContentDir() { return null; }

    @Override
    public String getContentType() { return "video"; }

    @Override
    public String getDisplayName() { return videoCaption; }

    @Override
    public String getFileName() { return null; }

    @Override
    public String getFullPath() { return null; }

    @Override
    public String getId() { return videoId; }

    @Override
    public String getKey() { return videoId; }

    @Override
    public String getPageType() { return null; }

    @Override
    public String getParentId() { return editionGuid; }

    /**
     * Gives the URL of the large still image, not of a playable stream.
     */
    @Override
    public String getUrl() { return videoImageUrl; }

    @Override
    public boolean addContent(IContent content) { return false; }

    /**
     * True whenever a video id is set, whatever the other fields hold.
     */
    @Override
    public boolean hasContent() { return videoId != null; }

    @Override
    public boolean isBookmarked() { return false; }

    @Override
    public boolean isDownloaded() { return false; }

    @Override
    public boolean isEncrypted() { return false; }

    @Override
    public boolean isFromCache() { return false; }

    @Override
    public boolean isFromZip() { return false; }

    @Override
    public int getSizeOfContent() { return 0; }

    @Override
    public long getLastModified() { return 0; }

    /**
     * Equality uses only the video id, caption, large image URL and lead flag. Two videos that
     * differ only in account, policy, small image, edition or crops are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TemplateVideo)) return false;
        TemplateVideo that = (TemplateVideo) o;
        return leadAsset == that.leadAsset && Objects.equals(videoId, that.videoId)
                && Objects.equals(videoCaption, that.videoCaption) && Objects.equals(videoImageUrl, that.videoImageUrl);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal videos share a hash code.
        return Objects.hash(videoId, videoCaption, videoImageUrl, leadAsset);
    }
}
