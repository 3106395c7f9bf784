/*
 * Immutable Parcelable made of three ints: the article position, the scroll position and a
 * vertical offset. The Parcel constructor reads the values back in the same order that
 * writeToParcel writes them. Changing the order on only one side would swap the values on restore.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.os.Parcel;
import android.os.Parcelable;

public class ArticleState implements Parcelable {
    /**
     * Android needs this static CREATOR field to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<ArticleState> CREATOR = new Creator<ArticleState>() {
        @Override
        public ArticleState createFromParcel(Parcel in) {
            return new ArticleState(in);
        }

        @Override
        public ArticleState[] newArray(int size) {
            return new ArticleState[size];
        }
    };
    private final int articlePosition;
    private final int scrollPosition;
    private final int verticalOffset;

    /**
     * All three values are zero, the same as a new ArticleState(0, 0, 0).
     */
    public ArticleState() {
        articlePosition = 0;
        scrollPosition = 0;
        verticalOffset = 0;
    }

    public ArticleState(int articleP, int scrollP, int verticalOffset) {
        this.articlePosition = articleP;
        this.scrollPosition = scrollP;
        this.verticalOffset = verticalOffset;
    }

    protected ArticleState(Parcel in) {
        articlePosition = in.readInt();
        scrollPosition = in.readInt();
        verticalOffset = in.readInt();
    }

    /**
     * Returns 0 because only plain ints are written, with no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public int getArticlePosition() {
        return articlePosition;
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    public int getVerticalOffset() {
        return verticalOffset;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(articlePosition);
        dest.writeInt(scrollPosition);
        dest.writeInt(verticalOffset);
    }
}
