/*
 * Adds a page's place in its edition to the base content: edition and publication ids, page number
 * and count, parent page and a name, which it also serves to the browsing interface. Each base
 * mechanism is extended in the same shape. Parceling and copying handle the base fields first.
 * addContent merges the page fields and then defers to the base, while equals and hashCode fold in
 * the base result. The loaded page content is kept only in memory.
 */
package com.sollario.reader_sdk.component.object.content;

import android.os.Parcel;
import android.text.TextUtils;

import com.sollario.reader_sdk.component.listener.IBrowsable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A page of an edition: its edition and publication, its number and place.
 */
public abstract class BaseReaderPage extends BaseContent implements IBrowsable {

    private static final long serialVersionUID = 1L;

    private String mEditionGuid;
    private String mName;
    /**
     * addContent treats zero as unset for this field, for the page number and for the parent page.
     */
    private int mPageCount;
    private int mPageNum;
    private int mParentPage;
    private String mPubGuid;
    private String mIosPid;
    /** The page's loaded content (its HTML template), kept while the page is shown. */
    private transient SimpleContent<?> mPageContent;

    public BaseReaderPage() {
        super();
    }

    /**
     * Base fields come first, then these seven fields in the order writeToParcel writes them.
     */
    public BaseReaderPage(Parcel in) {
        super(in);
        mEditionGuid = in.readString();
        mName = in.readString();
        mPageCount = in.readInt();
        mPageNum = in.readInt();
        mParentPage = in.readInt();
        mPubGuid = in.readString();
        mIosPid = in.readString();
    }

    /**
     * The loaded page content is not copied, so the copy starts without it.
     */
    public BaseReaderPage(BaseReaderPage another) {
        super(another);
        if (another != null) {
            mEditionGuid = another.mEditionGuid;
            mName = another.mName;
            mPageCount = another.mPageCount;
            mPageNum = another.mPageNum;
            mParentPage = another.mParentPage;
            mPubGuid = another.mPubGuid;
            mIosPid = another.mIosPid;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields must go first to match the Parcel constructor, which calls super(in) before
        // reading these fields. The page content is not written, so a page read back from a Parcel
        // has none.
        super.writeToParcel(dest, flags);
        dest.writeString(mEditionGuid);
        dest.writeString(mName);
        dest.writeInt(mPageCount);
        dest.writeInt(mPageNum);
        dest.writeInt(mParentPage);
        dest.writeString(mPubGuid);
        dest.writeString(mIosPid);
    }

    @Override
    public boolean addContent(IContent content) {
        // Page fields merge only from another page; any other content still reaches the base merge
        // below, which decides the return value.
        if (content instanceof BaseReaderPage && content != this) {
            BaseReaderPage other = (BaseReaderPage) content;
            if (!TextUtils.isEmpty(other.mEditionGuid)) mEditionGuid = other.mEditionGuid;
            if (!TextUtils.isEmpty(other.mName)) mName = other.mName;
            if (other.mPageCount > 0) mPageCount = other.mPageCount;
            // Example: if this page number is 5 and the other is 0, it stays 5; if the other is 6,
            // it becomes 6.
            if (other.mPageNum > 0) mPageNum = other.mPageNum;
            if (other.mParentPage > 0) mParentPage = other.mParentPage;
            if (!TextUtils.isEmpty(other.mPubGuid)) mPubGuid = other.mPubGuid;
            if (!TextUtils.isEmpty(other.mIosPid)) mIosPid = other.mIosPid;
        }
        // Runs even when the page fields were skipped, so the result is false only when the base
        // refuses the argument, that is, when it is not a BaseContent or is this object.
        return super.addContent(content);
    }

    @Override
    public String getParentId() {
        // Overrides the base null, so a page reports its edition as its parent.
        return mEditionGuid;
    }

    @Override
    public String getEditionGuid() { return mEditionGuid; }

    public void setEditionGuid(String editionGuid) { mEditionGuid = editionGuid; }

    @Override
    public String getName() { return mName; }

    public void setName(String name) { mName = name; }

    public int getPageCount() { return mPageCount; }

    public void setPageCount(int pageCount) { mPageCount = pageCount; }

    @Override
    public int getPageNum() { return mPageNum; }

    public void setPageNum(int pageNum) { mPageNum = pageNum; }

    public int getParentPage() { return mParentPage; }

    public void setParentPage(int parentPage) { mParentPage = parentPage; }

    @Override
    public String getPubGuid() { return mPubGuid; }

    public void setPubGuid(String pubGuid) { mPubGuid = pubGuid; }

    public SimpleContent<?> getPageContent() { return mPageContent; }

    public void setPageContent(SimpleContent<?> pageContent) { mPageContent = pageContent; }

    @Override
    public String getIosPid() { return mIosPid; }

    public void setIosPid(String iosPid) { mIosPid = iosPid; }

    @Override
    public String getPageId() { return getId(); }

    @Override
    public String getDate() { return null; }

    @Override
    public String getImage() { return null; }

    @Override
    public boolean shouldUseCustomName() { return false; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BaseReaderPage)) return false;
        BaseReaderPage that = (BaseReaderPage) o;
        // Checks base equality first, then all seven page fields; the loaded content is left out.
        return new EqualsBuilder().appendSuper(super.equals(o))
                .append(mEditionGuid, that.mEditionGuid)
                .append(mName, that.mName)
                .append(mPageCount, that.mPageCount)
                .append(mPageNum, that.mPageNum)
                .append(mParentPage, that.mParentPage)
                .append(mPubGuid, that.mPubGuid)
                .append(mIosPid, that.mIosPid)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Adds only the edition, the page number and the publication to the base hash, and equals
        // compares all three of them as well.
        return new HashCodeBuilder(17, 37).appendSuper(super.hashCode())
                .append(mEditionGuid).append(mPageNum).append(mPubGuid).toHashCode();
    }
}
