/*
 * Describes a titled gallery of images with an explicit or derived image count, parcelable on top
 * of BaseContent. The parcel layout is base fields, title, count, a presence byte, and then the
 * list only when that byte is 1. A null list therefore survives a round trip as null rather than
 * empty.
 */
package com.sollario.reader_sdk.component.object.content.gallery;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollario.reader_sdk.component.object.content.BaseContent;
import com.sollario.reader_sdk.component.object.content.MediaObject;

import java.util.ArrayList;
import java.util.List;

public class ImageGallery extends BaseContent {

    private String mTitle;
    /**
     * -1 means the count is not yet known, and getGallerySize then takes it from the list.
     */
    private int mGallerySize = -1;
    private List<Image> mImages = new ArrayList<>();


    public ImageGallery() {
        super();
    }

    public ImageGallery(
            final Parcel in
    ) {
        super(in);
        mTitle = in.readString();
        mGallerySize = in.readInt();
        // Any presence byte other than 1 leaves the gallery with a null list.
        if (in.readByte() == 1) {
            mImages = new ArrayList<Image>();
            in.readList(
                    mImages,
                    MediaObject.class.getClassLoader()
            );
        } else {
            mImages = null;
        }
    }

    public static final Creator<ImageGallery> CREATOR = new Creator<ImageGallery>() {
        @Override
        public ImageGallery createFromParcel(
                Parcel in
        ) {
            return new ImageGallery(
                    in
            );
        }

        @Override
        public ImageGallery[] newArray(
                int size
        ) {
            return new ImageGallery[size];
        }
    };

    /**
     * Derives the count from the list once and stores it, so a later setImages does not change it.
     * For example, -1 with three images returns and keeps 3, while -1 with a null list stays -1. A
     * value of 0 or more set through setGallerySize is returned as is.
     */
    public int getGallerySize() {
        if (mGallerySize < 0 && mImages != null) {
            mGallerySize = mImages.size();
        }
        return mGallerySize;
    }

    public List<Image> getImages() {
        return mImages;
    }

    @Override
    public String getParentId() {
        return null;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setGallerySize(
            final int gallerySize
    ) {
        this.mGallerySize = gallerySize;
    }

    public void setImages(
            final List<Image> images
    ) {
        this.mImages = images;
    }

    public void setTitle(
            final String title
    ) {
        this.mTitle = title;
    }

    @Override
    public void writeToParcel(
            final Parcel dest,
            final int flags
    ) {
        super.writeToParcel(
                dest,
                flags
        );
        dest.writeString(mTitle);
        dest.writeInt(mGallerySize);
        // The flag byte lets the reader tell a null list from an empty one.
        if (mImages == null) {
            dest.writeByte((byte) 0x00);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeList(mImages);
        }
    }
}
