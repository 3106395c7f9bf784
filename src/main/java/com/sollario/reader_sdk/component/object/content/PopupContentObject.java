/*
 * A Feed item that holds a popup's author, body, headline, parent page number, share link and
 * image address. It is serialised through Parcel and compared by its body and id. The Parcel
 * constructor reads the fields in the same order writeToParcel writes them, after the superclass's
 * own fields, so any new field must be added to both in step. equals and hashCode both key on the
 * body and mId and fall back to the superclass when those values are missing. Errors in either are
 * reported through ReaderManager rather than thrown.
 */
package com.sollario.reader_sdk.component.object.content;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sollario.reader_sdk.ReaderManager;

import java.util.Objects;

public class PopupContentObject extends Feed {
    public static final Parcelable.Creator<PopupContentObject> CREATOR = new Parcelable.Creator<PopupContentObject>() {
        @Override
        public PopupContentObject createFromParcel(Parcel in) {
            return new PopupContentObject(in);
        }

        @Override
        public PopupContentObject[] newArray(int size) {
            return new PopupContentObject[size];
        }
    };
    private static final String TAG = "PopupContentObject";
    private String mAuthor;
    private String mBody;
    private String mHeadline;
    private int mParentPage;
    private String mShareLink;
    private String mImageUrl;

    public PopupContentObject() {
    }

    protected PopupContentObject(Parcel in) {
        super(in);
        this.mAuthor = in.readString();
        this.mBody = in.readString();
        this.mHeadline = in.readString();
        // The int sits between strings, so its position here must match the writeInt call in
        // writeToParcel.
        this.mParentPage = in.readInt();
        this.mShareLink = in.readString();
        this.mImageUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        try {
            if (obj instanceof PopupContentObject) {
                PopupContentObject other = (PopupContentObject) obj;
                String otherStory = other.getBody();
                String otherId = other.getId();
                // The concatenated text is compared only when the other object has both a
                // non-empty body and a non-empty id. For example, body "Hello" with id "7" gives
                // "Hello7". In every other case, and on a mismatch, the result comes from the
                // superclass's equals.
                if (!TextUtils.isEmpty(otherStory) && !TextUtils.isEmpty(otherId)) {
                    otherStory += otherId;
                    String myStory = getBody() + mId;
                    if (myStory.equals(otherStory)) {
                        return true;
                    }
                }
            }
        } catch (Throwable err) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(err);
            ReaderManager.reportError(ex);
        }
        // A thrown error is reported and does not stop the comparison; it still ends here.
        return super.equals(obj);
    }

    public String getAuthor() {
        return mAuthor;
    }

    public String getBody() {
        return mBody;
    }

    @Override
    public String getContent() {
        return getBody();
    }

    public String getHeadline() {
        return mHeadline;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * The parent id is the parent page number as text, so 12 gives "12" and an unset page gives
     * "0".
     */
    @Override
    public String getParentId() {
        return String.valueOf(getParentPage());
    }

    public int getParentPage() {
        return mParentPage;
    }

    public String getShareLink() {
        return mShareLink;
    }

    @Override
    public int hashCode() {
        try {
            // The id and body are hashed together only when both are non-null; otherwise the
            // superclass hash is used.
            if (mId != null && mBody != null) {
                return Objects.hash(mId, mBody);
            }
        } catch (Throwable err) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(err);
            ReaderManager.reportError(ex);
        }
        return super.hashCode();
    }

    public void setAuthor(String mAuthor) {
        this.mAuthor = mAuthor;
    }

    public void setBody(String body) {
        this.mBody = body;
    }

    public void setHeadline(String mHeadline) {
        this.mHeadline = mHeadline;
    }

    public void setImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }

    public void setParentPage(int mParentPage) {
        this.mParentPage = mParentPage;
    }

    public void setShareLink(String mShareLink) {
        this.mShareLink = mShareLink;
    }

    /**
     * The write order here is the read order the Parcel constructor relies on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.mAuthor);
        dest.writeString(this.mBody);
        dest.writeString(this.mHeadline);
        dest.writeInt(this.mParentPage);
        dest.writeString(this.mShareLink);
        dest.writeString(this.mImageUrl);
    }
}
