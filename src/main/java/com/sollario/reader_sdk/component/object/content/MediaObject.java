/*
 * Describes one media file as plain strings. It can be built from a JSON string through Gson or
 * from a Parcel, and it is also Serializable, so Java serialization can store it.
 */
package com.sollario.reader_sdk.component.object.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A media file attached to a page (a video or an image): its file, extension, type and source.
 */
public class MediaObject implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private String file;
    private String fileExt;
    private String mediaType;
    private String source;
    /**
     * Has no setter, so only the JSON path and the Parcel constructor fill it.
     */
    private String target;

    public MediaObject() {
    }

    /** The media object a page's link names in JSON ({"file": ..., "mediaType": ..., "target": ...}). */
    public static MediaObject fromString(String json) {
        // Gson maps JSON keys to the field names, so the keys must be file, fileExt, mediaType,
        // source or target; any other key is ignored.
        return new com.google.gson.Gson().fromJson(json, MediaObject.class);
    }

    protected MediaObject(Parcel in) {
        // Reads the five strings in the same order writeToParcel writes them.
        file = in.readString();
        fileExt = in.readString();
        mediaType = in.readString();
        source = in.readString();
        target = in.readString();
    }

    public static final Creator<MediaObject> CREATOR = new Creator<MediaObject>() {
        @Override
        public MediaObject createFromParcel(Parcel in) {
            return new MediaObject(in);
        }

        @Override
        public MediaObject[] newArray(int size) {
            return new MediaObject[size];
        }
    };

    public String getFile() { return file; }

    public String getFileExt() { return fileExt; }

    public String getMediaType() { return mediaType; }

    public String getSource() { return source; }

    /**
     * Where the media leads (an image gallery's feed).
     */
    public String getTarget() { return target; }

    public void setFile(String file) { this.file = file; }

    public void setFileExt(String fileExt) { this.fileExt = fileExt; }

    public void setMediaType(String mediaType) { this.mediaType = mediaType; }

    public void setSource(String source) { this.source = source; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(file);
        dest.writeString(fileExt);
        dest.writeString(mediaType);
        dest.writeString(source);
        dest.writeString(target);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaObject)) return false;
        MediaObject that = (MediaObject) o;
        // All five fields must match, with null equal only to null.
        return java.util.Objects.equals(file, that.file) && java.util.Objects.equals(fileExt, that.fileExt)
                && java.util.Objects.equals(mediaType, that.mediaType) && java.util.Objects.equals(source, that.source)
                && java.util.Objects.equals(target, that.target);
    }

    @Override
    public int hashCode() {
        // Hashes four of the five fields that equals compares, leaving out target; objects that
        // are equal still hash alike.
        return java.util.Objects.hash(file, fileExt, mediaType, source);
    }
}
