/*
 * Carries text in the generic content holder, read from a Parcel or decoded from a Volley cache
 * entry.
 */
package com.sollario.reader_sdk.component.object.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.volley.Cache;

/**
 * Text content fetched from a URL (a JSON feed).
 */
public class Feed extends SimpleContent<String> {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<Feed> CREATOR = new Parcelable.Creator<Feed>() {
        @Override
        public Feed createFromParcel(Parcel in) {
            return new Feed(in);
        }

        @Override
        public Feed[] newArray(int size) {
            return new Feed[size];
        }
    };

    public Feed() {
        super();
    }

    public Feed(Parcel in) {
        super(in);
        mContent = in.readString();
    }

    public Feed(Cache.Entry cacheEntry) {
        super(cacheEntry);
        if (cacheEntry != null && cacheEntry.data != null) {
            // Cache data is stored as bytes; decoding them as UTF-8 turns them back into the feed
            // text.
            mContent = new String(cacheEntry.data, java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mContent);
    }

    @Override
    public boolean hasContent() {
        // Only non-empty text counts here; unlike the base test, a URL or file name alone does
        // not.
        return mContent != null && !mContent.isEmpty();
    }
}
