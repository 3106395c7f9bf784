/*
 * A ReaderPage that also carries an author and two custom identifiers. It adds them to the
 * superclass's copy, merge, equality and Parcel behaviour. Parcel reading and writing both handle
 * the three strings after the superclass's fields, in the order unique id, author, article id.
 * addContent lets an incoming PopupPage overwrite these fields before the superclass merges the
 * rest, and equals and hashCode fold the same three fields into the superclass results.
 */
package com.sollario.reader_sdk.component.object.content;

import android.os.Parcel;
import android.text.TextUtils;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class PopupPage extends ReaderPage {

    private String mAuthor;
    private String mCustomUniqueId;
    private String mCustomArticleId;

    public PopupPage() {
        super();
    }

    public PopupPage(Parcel in) {
        super(in);
        // This order differs from the field declarations but must mirror writeToParcel.
        mCustomUniqueId = in.readString();
        mAuthor = in.readString();
        mCustomArticleId = in.readString();
    }

    public PopupPage(PopupPage page) {
        super(page);
        mCustomUniqueId = page.getCustomUniqueId();
        mAuthor = page.getAuthor();
        mCustomArticleId = page.getCustomArticleId();
    }

    /**
     * A null or empty value in the incoming page never clears an existing field; only a non-empty,
     * different value replaces it. Content that is not a PopupPage skips this step and goes
     * straight to the superclass, whose result is returned in either case.
     */
    @Override
    public boolean addContent(final IContent newContent) {
        if (newContent instanceof PopupPage) {
            PopupPage newPage = (PopupPage) newContent;
            String newCustomId = newPage.getCustomUniqueId();
            if (!TextUtils.isEmpty(newCustomId) && !newCustomId.equals(getCustomUniqueId())) {
                setCustomUniqueId(newCustomId);
            }

            String newAuthor = newPage.getAuthor();
            if (!TextUtils.isEmpty(newAuthor) && !newAuthor.equals(getAuthor())) {
                setAuthor(newAuthor);
            }

            String newCustomArticleId = newPage.getCustomArticleId();
            if (!TextUtils.isEmpty(newCustomArticleId) && !newCustomArticleId.equals(getCustomArticleId())) {
                setCustomArticleId(newCustomArticleId);
            }
        }
        return super.addContent(newContent);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of any subclass never
        // equals a plain PopupPage.
        if (o == null || getClass() != o.getClass()) return false;

        final PopupPage rhs = (PopupPage) o;

        return new EqualsBuilder()
                .appendSuper(super.equals(o))
                .append(mCustomUniqueId, rhs.mCustomUniqueId)
                .append(mAuthor, rhs.mAuthor)
                .append(mCustomArticleId, rhs.mCustomArticleId)
                .isEquals();
    }

    public String getAuthor() {
        return mAuthor;
    }

    public String getCustomArticleId() {
        return mCustomArticleId;
    }

    public String getCustomUniqueId() {
        return mCustomUniqueId;
    }

    @Override
    public int hashCode() {
        // This hashes the same three fields that equals compares, on top of the superclass hash,
        // so equal pages hash alike as long as the superclass keeps that contract too.
        return new HashCodeBuilder(17, 37)
                .appendSuper(super.hashCode())
                .append(mCustomUniqueId)
                .append(mAuthor)
                .append(mCustomArticleId)
                .toHashCode();
    }

    public void setAuthor(final String author) {
        mAuthor = author;
    }

    public void setCustomArticleId(String customArticleId) {
        mCustomArticleId = customArticleId;
    }

    public void setCustomUniqueId(final String customUniqueId) {
        mCustomUniqueId = customUniqueId;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(mCustomUniqueId);
        parcel.writeString(mAuthor);
        parcel.writeString(mCustomArticleId);
    }

}
