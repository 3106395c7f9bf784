/*
 * Immutable record of an article's position, scroll position and vertical offset, made Parcelable
 * so it can cross saved state. The adapter uses only the scroll position and offset when rebinding
 * the current article.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.os.Parcel;
import android.os.Parcelable;

public class ArticleViewState implements Parcelable {

    public static final Creator<ArticleViewState> CREATOR = new Creator<ArticleViewState>() {
        @Override
        public ArticleViewState createFromParcel(final Parcel source) {
            return new ArticleViewState(source);
        }

        @Override
        public ArticleViewState[] newArray(final int size) {
            return new ArticleViewState[size];
        }
    };
    private final int articlePosition;
    private final int scrollPosition;
    private final int verticalOffset;

    /**
     * All three values are zero, meaning the first article scrolled to its top.
     */
    public ArticleViewState() {
        articlePosition = 0;
        scrollPosition = 0;
        verticalOffset = 0;
    }

    public ArticleViewState(int articlePosition, int scrollPosition, int verticalOffset) {
        this.articlePosition = articlePosition;
        this.scrollPosition = scrollPosition;
        this.verticalOffset = verticalOffset;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. Changing either order alone
     * would swap values on restore.
     */
    protected ArticleViewState(final Parcel parcel) {
        articlePosition = parcel.readInt();
        scrollPosition = parcel.readInt();
        verticalOffset = parcel.readInt();
    }

    @Override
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

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(articlePosition);
        dest.writeInt(scrollPosition);
        dest.writeInt(verticalOffset);
    }
}
