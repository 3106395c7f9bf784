/*
 * Describes a single page on top of BaseReaderPage: view and thumbs-page ids, three flags, an
 * optional list of media objects, and URLs and file names for the media objects, page and
 * thumbnail. An instance can be built from a Parcel, copied from another page, or created empty.
 * addContent folds another ReaderPage's values into this one before the superclass merge.
 * writeToParcel and the Parcel constructor share a positional field layout, in which the media
 * list is preceded by a presence byte so that null survives the round trip. getImage exposes the
 * thumbnail URL, and getDate gives no date.
 */
package com.sollario.reader_sdk.component.object.content;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sollario.reader_sdk.ReaderManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ReaderPage extends BaseReaderPage {
	private static final String TAG = "ReaderPage";

	public static final Parcelable.Creator<ReaderPage> CREATOR = new Parcelable.Creator<ReaderPage>() {
		public ReaderPage createFromParcel(Parcel in) {
			return new ReaderPage(in);
		}

		@Override
		public ReaderPage[] newArray(int size) {
			return new ReaderPage[size];
		}
	};
	private String mViewId;
	private String mThumbsPageId;
	private boolean mPreview;
	private boolean mSuggestDoublePageMode;
	private boolean mLoadedSafely;
	/**
	 * May be null. The parcel format records this with a separate presence byte, and a reader
	 * rebuilds null rather than an empty list.
	 */
	private List<MediaObject> mMediaObjects;
	private String mMediaObjectsUrl;
	private String mMediaObjectsFileName;
	private String mPageFileName;
	private String mThumbnailUrl;
	private String mThumbnailFileName;

	/**
	 * Fields are read in the exact order writeToParcel writes them. Booleans come back from single
	 * bytes, where any non-zero value counts as true.
	 */
	public ReaderPage(Parcel in) {
		super(in);
        try{
            mViewId = in.readString();
            mThumbsPageId = in.readString();
            mPreview = in.readByte() != 0;
            mSuggestDoublePageMode = in.readByte() != 0;
            mLoadedSafely = in.readByte() != 0;
            // A 0x01 marker means a list follows. Any other byte leaves mMediaObjects null,
            // matching the 0x00 that writeToParcel emits for a null list, and no list data is
            // read.
            if (in.readByte() == 0x01) {
                mMediaObjects = new ArrayList<MediaObject>();
                in.readList(mMediaObjects, MediaObject.class.getClassLoader());
            } else {
                mMediaObjects = null;
            }
            mMediaObjectsUrl = in.readString();
            mMediaObjectsFileName = in.readString();
            mPageFileName = in.readString();
            mThumbnailUrl = in.readString();
            mThumbnailFileName = in.readString();
        }catch (Throwable e){
            // A failure part-way through leaves the fields not yet read at their defaults (null or
            // false) and is reported rather than thrown.
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }
	}

	public ReaderPage() {
		super();
	}

	public ReaderPage(ReaderPage readerPage) {
		super(readerPage);
        try{
            // Every page field is copied. The media object list becomes the same list instance as
            // the source's, so later changes to that list show up in both pages.
            mViewId = readerPage.getViewId();
            mThumbsPageId = readerPage.getThumbsPageId();
            mPreview = readerPage.isPreview();
            mSuggestDoublePageMode = readerPage.isSuggestDoublePageMode();
            mLoadedSafely = readerPage.isLoadedSafely();
            List<MediaObject> mediaObjects = readerPage.mMediaObjects;
            // When the source list is null, the field simply stays at its default null.
            if (mediaObjects != null) {
                mMediaObjects = mediaObjects;
            }
            mMediaObjectsUrl = readerPage.getMediaObjectsUrl();
            mMediaObjectsFileName = readerPage.getMediaObjectsFileName();
            mPageFileName = readerPage.getPageFileName();
            mThumbnailUrl = readerPage.getThumbnailUrl();
            mThumbnailFileName = readerPage.getThumbnailFileName();
        }catch (Throwable e){
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }
	}

    @Override
    public boolean addContent(IContent contentData) {
        if (contentData instanceof ReaderPage) {
            ReaderPage page = (ReaderPage) contentData;
            String viewId = page.getViewId();
            if (!TextUtils.isEmpty(viewId) && !viewId.equals(getViewId())) {
                setViewId(viewId);
            }
            String thumbsPageId = page.getThumbsPageId();
            if (!TextUtils.isEmpty(thumbsPageId) && !thumbsPageId.equals(getThumbsPageId())) {
                setThumbsPageId(thumbsPageId);
            }
            boolean preview = page.isPreview();
            if (preview != isPreview()) {
                setPreview(preview);
            }
            boolean suggestDoublePageMode = page.isSuggestDoublePageMode();
            if (suggestDoublePageMode != isSuggestDoublePageMode()) {
                setSuggestDoublePageMode(suggestDoublePageMode);
            }
            boolean loadedSafely = page.isLoadedSafely();
            if (loadedSafely != isLoadedSafely()) {
                setLoadedSafely(loadedSafely);
            }
            List<MediaObject> mediaObjects = page.getMediaObjects();
            if (mediaObjects != null && !mediaObjects.equals(getMediaObjects())){
                setMediaObjects(mediaObjects);
            }
            String mediaObjectsUrl = page.getMediaObjectsUrl();
            if (!TextUtils.isEmpty(mediaObjectsUrl) && !mediaObjectsUrl.equals(getMediaObjectsUrl())) {
                setMediaObjectsUrl(mediaObjectsUrl);
            }
            String mediaObjectsFileName = page.getMediaObjectsFileName();
            if (!TextUtils.isEmpty(mediaObjectsFileName) && !mediaObjectsFileName.equals(getMediaObjectsFileName())) {
                setMediaObjectsFileName(mediaObjectsFileName);
            }
            String pageFileName = page.getPageFileName();
            if (!TextUtils.isEmpty(pageFileName) && !pageFileName.equals(this.getPageFileName())) {
                setPageFileName(pageFileName);
            }
            String thumbnailUrl = page.getThumbnailUrl();
            if (!TextUtils.isEmpty(thumbnailUrl) && !thumbnailUrl.equals(getThumbnailUrl())) {
                setThumbnailUrl(thumbnailUrl);
            }
            String thumbnailFileName = page.getThumbnailFileName();
            if (!TextUtils.isEmpty(thumbnailFileName) && !thumbnailFileName.equals(getThumbnailFileName())) {
                setThumbnailFileName(thumbnailFileName);
            }
        }
        // Content that is not a ReaderPage goes straight here, and the boolean result comes only
        // from the superclass.
        return super.addContent(contentData);
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;

		ReaderPage that = (ReaderPage) obj;
		// Every field this class adds takes part, including the media list, which is compared
		// through List.equals element by element in order. hashCode below uses the same fields,
		// keeping the two consistent.
		return new EqualsBuilder().appendSuper(super.equals(obj))
				.append(mViewId, that.mViewId)
				.append(mThumbsPageId, that.mThumbsPageId)
				.append(mPreview, that.mPreview)
				.append(mSuggestDoublePageMode, that.mSuggestDoublePageMode)
				.append(mLoadedSafely, that.mLoadedSafely)
				.append(mMediaObjects, that.mMediaObjects)
				.append(mMediaObjectsUrl, that.mMediaObjectsUrl)
				.append(mMediaObjectsFileName, that.mMediaObjectsFileName)
				.append(mPageFileName, that.mPageFileName)
				.append(mThumbnailUrl, that.mThumbnailUrl)
				.append(mThumbnailFileName, that.mThumbnailFileName)
				.isEquals();
	}

	@Override
	public String getDate() {
		// Pages carry no date of their own, so callers always get null here.
		return null;
	}

	@Override
	public String getImage() {
		// The thumbnail URL serves as the page's image, so this is null whenever no thumbnail URL
		// has been set.
		return getThumbnailUrl();
	}

	public List<MediaObject> getMediaObjects() {
		return mMediaObjects;
	}

	public String getMediaObjectsFileName() {
		return mMediaObjectsFileName;
	}

	public String getMediaObjectsUrl() {
		return mMediaObjectsUrl;
	}

	public String getPageFileName() {
		return mPageFileName;
	}

	public String getThumbnailFileName() {
		return mThumbnailFileName;
	}

	public String getThumbnailUrl() {
		return mThumbnailUrl;
	}

	public String getThumbsPageId() {
		return mThumbsPageId;
	}

	public String getViewId() {
		return mViewId;
	}

	@Override
	public int hashCode() {
		// Fields are appended in the same set as equals, so equal pages produce equal hash codes.
		return new HashCodeBuilder(17, 37).appendSuper(super.hashCode())
				.append(mViewId).append(mThumbsPageId).append(mPreview)
				.append(mSuggestDoublePageMode).append(mLoadedSafely)
				.append(mMediaObjects).append(mMediaObjectsUrl)
				.append(mMediaObjectsFileName).append(mPageFileName)
				.append(mThumbnailUrl).append(mThumbnailFileName).toHashCode();
	}

	public boolean isLoadedSafely() {
		return mLoadedSafely;
	}

	public boolean isPreview() {
		return mPreview;
	}

	public boolean isSuggestDoublePageMode() {
		return mSuggestDoublePageMode;
	}

	public void setLoadedSafely(boolean loadedSafely) {
		mLoadedSafely = loadedSafely;
	}

	public void setMediaObjects(List<MediaObject> mediaObjects) {
		mMediaObjects = mediaObjects;
	}

	public void setMediaObjectsFileName(String mediaObjectsFileName) {
		mMediaObjectsFileName = mediaObjectsFileName;
	}

	public void setMediaObjectsUrl(String mediaObjectsUrl) {
		mMediaObjectsUrl = mediaObjectsUrl;
	}

	public void setPageFileName(String pageFileName) {
		mPageFileName = pageFileName;
	}

	public void setPreview(boolean preview) {
		mPreview = preview;
	}

	public void setSuggestDoublePageMode(boolean suggestDoublePageMode) {
		mSuggestDoublePageMode = suggestDoublePageMode;
	}

	public void setThumbnailFileName(String thumbnailFileName) {
		mThumbnailFileName = thumbnailFileName;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		mThumbnailUrl = thumbnailUrl;
	}

	public void setThumbsPageId(String thumbsPageId) {
		mThumbsPageId = thumbsPageId;
	}

	public void setViewId(String viewId) {
		mViewId = viewId;
	}

	@Override
	public boolean shouldUseCustomName() {
		// Always false for ReaderPage, whatever its fields hold.
		return false;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor mirrors this order, so adding or moving a field means changing
		// both in step. Booleans are stored as 0x01 or 0x00 bytes.
		super.writeToParcel(dest, flags);
		dest.writeString(mViewId);
		dest.writeString(mThumbsPageId);
		dest.writeByte((byte) (mPreview ? 0x01 : 0x00));
		dest.writeByte((byte) (mSuggestDoublePageMode ? 0x01 : 0x00));
		dest.writeByte((byte) (mLoadedSafely ? 0x01 : 0x00));
		// The presence byte lets the reader restore a null list as null instead of creating an
		// empty one.
		if (mMediaObjects == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeList(mMediaObjects);
		}
		dest.writeString(mMediaObjectsUrl);
		dest.writeString(mMediaObjectsFileName);
		dest.writeString(mPageFileName);
		dest.writeString(mThumbnailUrl);
		dest.writeString(mThumbnailFileName);
	}
}
