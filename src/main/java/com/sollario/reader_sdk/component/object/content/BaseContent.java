/*
 * Holds the fields every stored reader item shares and moves them through three paths: the copy
 * constructor, the Parcel constructor paired with writeToParcel, and Java serialization, which
 * getSizeOfContent uses to measure the object. addContent merges another item's values into this
 * one, and mergeWith routes to it. Subclasses extend addContent, writeToParcel and equals with
 * their own fields and then call up to these versions. Parcel reads and writes must keep the same
 * field order, since a Parcel carries no field names.
 */
package com.sollario.reader_sdk.component.object.content;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The base of the reader's stored content: its id, where it comes from (url, key), where it is kept
 * (contentDir, fileName) and its flags.
 */
public abstract class BaseContent implements IContent, Parcelable, Serializable {

    /**
     * Java serialization rejects a stream whose value differs from this one, so changing it makes
     * objects serialized before the change unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Protected so subclasses can reach the id directly; every other field here is reached through
     * accessors.
     */
    protected String mId;
    private String mUrl;
    private String mFileName;
    private String mContentDir;
    private String mKey;
    private String mDisplayName;
    private String mContentType;
    private String mPageType;
    /**
     * A value of zero or less counts as unknown, and addContent never copies such a value over a
     * known one.
     */
    private long mLastModified;
    private boolean mIsBookmarked;
    private boolean mIsDownloaded;
    private boolean mIsEncrypted;
    private boolean mIsFromZip;
    /**
     * The only flag that addContent copies outright rather than ORs, and the only field that
     * equals leaves out.
     */
    private boolean mIsFromCache;

    public BaseContent() {
    }

    /**
     * Copies every field one by one; a null source leaves a blank object instead of failing.
     */
    public BaseContent(BaseContent another) {
        if (another != null) {
            mId = another.mId;
            mUrl = another.mUrl;
            mFileName = another.mFileName;
            mContentDir = another.mContentDir;
            mKey = another.mKey;
            mDisplayName = another.mDisplayName;
            mContentType = another.mContentType;
            mPageType = another.mPageType;
            mLastModified = another.mLastModified;
            mIsBookmarked = another.mIsBookmarked;
            mIsDownloaded = another.mIsDownloaded;
            mIsEncrypted = another.mIsEncrypted;
            mIsFromZip = another.mIsFromZip;
            mIsFromCache = another.mIsFromCache;
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes: eight strings, then the timestamp, then
     * five flags of one byte each, where nonzero means true. Subclasses call this first and then
     * read their own fields.
     */
    public BaseContent(Parcel in) {
        mId = in.readString();
        mUrl = in.readString();
        mFileName = in.readString();
        mContentDir = in.readString();
        mKey = in.readString();
        mDisplayName = in.readString();
        mContentType = in.readString();
        mPageType = in.readString();
        mLastModified = in.readLong();
        mIsBookmarked = in.readByte() != 0;
        mIsDownloaded = in.readByte() != 0;
        mIsEncrypted = in.readByte() != 0;
        mIsFromZip = in.readByte() != 0;
        mIsFromCache = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mUrl);
        dest.writeString(mFileName);
        dest.writeString(mContentDir);
        dest.writeString(mKey);
        dest.writeString(mDisplayName);
        dest.writeString(mContentType);
        dest.writeString(mPageType);
        dest.writeLong(mLastModified);
        dest.writeByte((byte) (mIsBookmarked ? 1 : 0));
        dest.writeByte((byte) (mIsDownloaded ? 1 : 0));
        dest.writeByte((byte) (mIsEncrypted ? 1 : 0));
        dest.writeByte((byte) (mIsFromZip ? 1 : 0));
        dest.writeByte((byte) (mIsFromCache ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Takes over the other content's non-empty values.
     */
    @Override
    public boolean addContent(IContent content) {
        // Refuses anything that is not a BaseContent, and also refuses itself, returning false so
        // the caller can tell that nothing was merged.
        if (!(content instanceof BaseContent) || content == this) return false;
        BaseContent other = (BaseContent) content;
        // Strings are taken only when non-empty, so a sparse update keeps known values: if this
        // url is "a" and the other url is "", the url stays "a"; an other url of "b" replaces it.
        if (!TextUtils.isEmpty(other.mId)) mId = other.mId;
        if (!TextUtils.isEmpty(other.mUrl)) mUrl = other.mUrl;
        if (!TextUtils.isEmpty(other.mFileName)) mFileName = other.mFileName;
        if (!TextUtils.isEmpty(other.mContentDir)) mContentDir = other.mContentDir;
        if (!TextUtils.isEmpty(other.mKey)) mKey = other.mKey;
        if (!TextUtils.isEmpty(other.mDisplayName)) mDisplayName = other.mDisplayName;
        if (!TextUtils.isEmpty(other.mContentType)) mContentType = other.mContentType;
        if (!TextUtils.isEmpty(other.mPageType)) mPageType = other.mPageType;
        // A timestamp of zero or below on the other side is treated as absent.
        if (other.mLastModified > 0) mLastModified = other.mLastModified;
        // Flags, once set, stay set: true on either side gives true.
        mIsBookmarked = mIsBookmarked || other.mIsBookmarked;
        mIsDownloaded = mIsDownloaded || other.mIsDownloaded;
        mIsEncrypted = mIsEncrypted || other.mIsEncrypted;
        mIsFromZip = mIsFromZip || other.mIsFromZip;
        // The cache origin follows the incoming copy, so a copy not from cache clears it and a
        // cached copy sets it.
        mIsFromCache = other.mIsFromCache;
        return true;
    }

    /**
     * Merges a newer copy of the same content into this one.
     */
    public void mergeWith(BaseContent other) {
        // Returns nothing, so the caller cannot see whether addContent refused the argument.
        addContent(other);
    }

    @Override
    public boolean hasContent() {
        // True when the item has a URL or a file name; subclasses widen this test to cover their
        // loaded data.
        return !TextUtils.isEmpty(mUrl) || !TextUtils.isEmpty(mFileName);
    }

    @Override
    public String getFullPath() {
        // Example: dir "/data/ed1" with file "p1.html" gives "/data/ed1/p1.html"; an empty dir
        // gives "p1.html"; an empty file name gives null whatever the dir.
        if (TextUtils.isEmpty(mFileName)) return null;
        if (TextUtils.isEmpty(mContentDir)) return mFileName;
        return new File(mContentDir, mFileName).getPath();
    }

    @Override
    public int getSizeOfContent() {
        try {
            // Measures the object by Java-serializing it into memory and counting the bytes, so
            // transient fields are not counted and subclass fields are.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(this);
            oos.close();
            return bos.size();
        } catch (Throwable t) {
            return 0;
        }
    }

    @Override
    public String getParentId() {
        // Base items report no parent; pages override this to return their edition.
        return null;
    }

    @Override
    public String getId() { return mId; }

    public void setId(String id) { mId = id; }

    @Override
    public String getUrl() { return mUrl; }

    public void setUrl(String url) { mUrl = url; }

    @Override
    public String getFileName() { return mFileName; }

    public void setFileName(String fileName) { mFileName = fileName; }

    @Override
    public String getContentDir() { return mContentDir; }

    public void setContentDir(String contentDir) { mContentDir = contentDir; }

    @Override
    public String getKey() { return mKey; }

    public void setKey(String key) { mKey = key; }

    @Override
    public String getDisplayName() { return mDisplayName; }

    public void setDisplayName(String displayName) { mDisplayName = displayName; }

    @Override
    public String getContentType() { return mContentType; }

    public void setContentType(String contentType) { mContentType = contentType; }

    @Override
    public String getPageType() { return mPageType; }

    public void setPageType(String pageType) { mPageType = pageType; }

    @Override
    public long getLastModified() { return mLastModified; }

    public void setLastModified(long lastModified) { mLastModified = lastModified; }

    @Override
    public boolean isBookmarked() { return mIsBookmarked; }

    public void setIsBookmarked(boolean bookmarked) { mIsBookmarked = bookmarked; }

    @Override
    public boolean isDownloaded() { return mIsDownloaded; }

    public void setIsDownloaded(boolean downloaded) { mIsDownloaded = downloaded; }

    @Override
    public boolean isEncrypted() { return mIsEncrypted; }

    public void setIsEncrypted(boolean encrypted) { mIsEncrypted = encrypted; }

    @Override
    public boolean isFromZip() { return mIsFromZip; }

    public void setIsFromZip(boolean fromZip) { mIsFromZip = fromZip; }

    @Override
    public boolean isFromCache() { return mIsFromCache; }

    public void setIsFromCache(boolean fromCache) { mIsFromCache = fromCache; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BaseContent)) return false;
        BaseContent that = (BaseContent) o;
        // Compares every field except the cache flag, so two objects that differ only in that flag
        // are equal.
        return new EqualsBuilder()
                .append(mId, that.mId)
                .append(mUrl, that.mUrl)
                .append(mFileName, that.mFileName)
                .append(mContentDir, that.mContentDir)
                .append(mKey, that.mKey)
                .append(mDisplayName, that.mDisplayName)
                .append(mContentType, that.mContentType)
                .append(mPageType, that.mPageType)
                .append(mLastModified, that.mLastModified)
                .append(mIsBookmarked, that.mIsBookmarked)
                .append(mIsDownloaded, that.mIsDownloaded)
                .append(mIsEncrypted, that.mIsEncrypted)
                .append(mIsFromZip, that.mIsFromZip)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Uses a subset of the fields that equals compares, so equal objects always hash alike;
        // the display name, the content type and the flags do not affect the hash.
        return new HashCodeBuilder(17, 37)
                .append(mId)
                .append(mUrl)
                .append(mFileName)
                .append(mContentDir)
                .append(mKey)
                .append(mPageType)
                .append(mLastModified)
                .toHashCode();
    }
}
