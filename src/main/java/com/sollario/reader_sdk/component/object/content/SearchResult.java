/*
 * Holds one text-search hit, the matched text and the page it was found on, on top of the common
 * BaseContent fields. As a Parcel, the base fields come first and the two hit fields follow.
 * Comparison and hashing use the base state plus page and text.
 */
package com.sollario.reader_sdk.component.object.content;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SearchResult extends BaseContent implements Parcelable {

    /**
     * Page where the result was found
     */
    private int mPageNum;
    /**
     * Text that was found
     */
    private String mText;

    public SearchResult() {
        super();
    }

    /**
     * BaseContent must consume its part of the parcel before the page and text are read, mirroring
     * writeToParcel; otherwise the two reads would land on base data.
     */
    public SearchResult(
            Parcel in
    ) {
        super(in);
        mPageNum = in.readInt();
        mText = in.readString();
    }

    /**
     * Requires the exact same class and combines BaseContent equality with page number and text.
     * Two hits with equal text on different pages are therefore distinct.
     */
    @Override public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SearchResult that = (SearchResult) o;

        return new EqualsBuilder()
                .appendSuper(super.equals(o))
                .append(mPageNum, that.mPageNum)
                .append(mText, that.mText)
                .isEquals();
    }

    public int getPageNum() {
        return mPageNum;
    }

    /**
     * Always reports no parent id, whatever the base fields hold.
     */
    @Override
    public String getParentId() {
        return null;
    }

    public String getText() {
        return mText;
    }

    @Override public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .appendSuper(super.hashCode())
                .append(mPageNum)
                .append(mText)
                .toHashCode();
    }

    public void setPageNum(
            final int pageNum
    ) {
        this.mPageNum = pageNum;
    }

    public void setText(
            final String text
    ) {
        this.mText = text;
    }

    /**
     * Writes base fields first, then page and text, matching the Parcel constructor's read order.
     */
    @Override
    public void writeToParcel(
            Parcel dest,
            int flags
    ) {
        super.writeToParcel(
                dest,
                flags
        );
        dest.writeInt(mPageNum);
        dest.writeString(mText);
    }


    public static final Creator<SearchResult> CREATOR = new Creator<SearchResult>() {
        @Override
        public SearchResult createFromParcel(
                Parcel in
        ) {
            return new SearchResult(
                    in
            );
        }

        @Override
        public SearchResult[] newArray(
                int size
        ) {
            return new SearchResult[size];
        }
    };
}
