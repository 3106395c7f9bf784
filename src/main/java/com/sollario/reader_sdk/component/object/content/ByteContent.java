/*
 * Carries raw bytes in the generic content holder, filled from a Parcel or from a Volley cache
 * entry, and counts as having content when it holds bytes or when the base test finds a URL or
 * file name.
 */
package com.sollario.reader_sdk.component.object.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.volley.Cache;

/**
 * Binary content (an image, a page, a zip) fetched from a URL or read from the cache.
 */
public class ByteContent extends SimpleContent<byte[]> {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<ByteContent> CREATOR = new Parcelable.Creator<ByteContent>() {
        @Override
        public ByteContent createFromParcel(Parcel in) {
            return new ByteContent(in);
        }

        @Override
        public ByteContent[] newArray(int size) {
            return new ByteContent[size];
        }
    };

    public ByteContent() {
        super();
    }

    public ByteContent(Parcel in) {
        super(in);
        // Read after everything that super(in) reads, matching writeToParcel, which writes the
        // bytes last.
        mContent = in.createByteArray();
    }

    public ByteContent(Cache.Entry cacheEntry) {
        super(cacheEntry);
        // A null entry leaves the bytes unset.
        if (cacheEntry != null) mContent = cacheEntry.data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByteArray(mContent);
    }

    @Override
    public boolean hasContent() {
        return (mContent != null && mContent.length > 0) || super.hasContent();
    }
}
