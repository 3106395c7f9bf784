/*
 * A page with fixed identity values, set by the no-argument constructor, plus an offline image, a
 * web view address and a list of sections. It travels across Android Parcel boundaries through the
 * Parcel constructor and writeToParcel, which must stay in the same order: the superclass fields
 * first, then the two strings, then a one-byte marker, then the sections list, which follows only
 * when the marker is 0x01.
 */
package com.sollario.reader_sdk.component.object.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PageZero extends BaseReaderPage {

    /**
     * Parcel rebuilds instances through this creator, and each call goes through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<PageZero> CREATOR = new Parcelable.Creator<PageZero>() {
        @Override
        public PageZero createFromParcel(Parcel in) {
            return new PageZero(in);
        }

        @Override
        public PageZero[] newArray(int size) {
            return new PageZero[size];
        }
    };
    private String mOfflineImage;
    private String mWebviewUrl;
    private List<ReaderSection> mSections;

    public PageZero() {
        setId("PageZeroAd_");
        setPageNum(0);
        setPageType("advert");
    }

    public PageZero(final Parcel in) {
        super(in);
        mOfflineImage = in.readString();
        mWebviewUrl = in.readString();
        // Any byte other than 0x01 means no list was written, so mSections stays null rather than
        // empty, and a null list written by writeToParcel comes back as null.
        if (in.readByte() == 0x01) {
            mSections = new ArrayList<>();
            in.readList(mSections, ReaderSection.class.getClassLoader());
        } else {
            mSections = null;
        }
    }

    /**
     * Date, image and parent id all return null here, whatever the superclass read from a parcel.
     */
    @Override
    public String getDate() {
        return null;
    }

    @Override
    public String getImage() {
        return null;
    }

    public String getOfflineImage() {
        return mOfflineImage;
    }

    @Override
    public String getParentId() {
        return null;
    }

    public List<ReaderSection> getSections() {
        return mSections;
    }

    public String getWebviewUrl() {
        return mWebviewUrl;
    }

    public void setOfflineImage(final String offlineImage) {
        this.mOfflineImage = offlineImage;
    }

    public void setSections(List<ReaderSection> sections) {
        mSections = sections;
    }

    public void setWebviewUrl(final String webviewUrl) {
        this.mWebviewUrl = webviewUrl;
    }


    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mOfflineImage);
        dest.writeString(mWebviewUrl);
        // The marker byte lets the reader tell a null list from an empty one.
        if (mSections == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(mSections);
        }
    }
}
