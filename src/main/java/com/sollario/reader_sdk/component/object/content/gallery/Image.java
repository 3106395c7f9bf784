/*
 * A gallery image that adds nothing to MediaObject: the CREATOR and both constructors hand
 * straight to MediaObject, so the image's parcel layout is exactly MediaObject's.
 */
package com.sollario.reader_sdk.component.object.content.gallery;

import android.os.Parcel;

import com.sollario.reader_sdk.component.object.content.MediaObject;

/**
 * An image of an image gallery.
 */
public class Image extends MediaObject {

    private static final long serialVersionUID = 1L;

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    public Image() {
        super();
    }

    protected Image(Parcel in) {
        super(in);
    }
}
