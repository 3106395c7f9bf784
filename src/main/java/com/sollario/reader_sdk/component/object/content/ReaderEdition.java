/*
 * Adds publication name, popup list URL and file name, last-modified text, articles and page zero
 * to the page collection data of PageCollection. An instance can be built from a Parcel, copied
 * from another instance, or created empty. addContent merges another ReaderEdition into this one
 * field by field, then hands off to the superclass merge. writeToParcel and the Parcel constructor
 * must handle the four strings in the same order. Failures in the constructors and in the field
 * merge are wrapped in ContentException and passed to ReaderManager.reportError rather than
 * thrown.
 */
package com.sollario.reader_sdk.component.object.content;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sollario.reader_sdk.ReaderManager;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ReaderEdition extends PageCollection {
	private static final String TAG = "PS_ReaderEdition";

	public static final Parcelable.Creator<ReaderEdition> CREATOR = new Parcelable.Creator<ReaderEdition>() {
		public ReaderEdition createFromParcel(Parcel in) {
			return new ReaderEdition(in);
		}

		@Override
		public ReaderEdition[] newArray(int size) {
			return new ReaderEdition[size];
		}
	};
	/**
	 * These four strings are the only fields this class adds to the parcel, and together with the
	 * superclass state they are the only ones that equals and hashCode compare.
	 */
	private String mPublicationName;
	private String mPopupListUrl;
	private String mPopupListFileName;
	private String mLastModifiedString;
	/**
	 * mArticles and mPageZero are never written to the parcel and take no part in equality. They
	 * change only through setters and addContent, and mArticles also through the copy constructor.
	 */
	private PageGroups mArticles;
    private PageZero mPageZero;

	/**
	 * The superclass consumes its part of the parcel first, then the four strings are read in
	 * writeToParcel's order. A failure is reported, and any fields not yet read stay null instead
	 * of aborting the unparcel.
	 */
	public ReaderEdition(Parcel in) {
		super(in);
        try{
            mPublicationName = in.readString();
            mPopupListUrl = in.readString();
            mPopupListFileName = in.readString();
            mLastModifiedString = in.readString();
        }catch (Throwable e){
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }

	}
	public ReaderEdition() {
		super();
	}

	@Override
	public boolean addContent(IContent contentData) {
        try{
            if (contentData instanceof ReaderEdition) {
                ReaderEdition data = (ReaderEdition) contentData;
                PageGroups articles = data.getArticles();
                if (articles != null){
                    mArticles = articles;
                }
                String lastModifiedString = data.getLastModifiedString();
                if (!TextUtils.isEmpty(lastModifiedString) && !lastModifiedString.equals(getLastModifiedString())) {
                    setLastModifiedString(lastModifiedString);
                }
                String popupListFileName = data.getPopupListFileName();
                if (!TextUtils.isEmpty(popupListFileName) && !popupListFileName.equals(getPopupListFileName())) {
                    setPopupListFileName(popupListFileName);
                }
                String popupListUrl = data.getPopupListUrl();
                if (!TextUtils.isEmpty(popupListUrl) && !popupListUrl.equals(getPopupListUrl())) {
                    setPopupListUrl(popupListUrl);
                }
                String publicationName = data.getPublicationName();
                if (!TextUtils.isEmpty(publicationName) && !publicationName.equals(getPublicationName())) {
                    setPublicationName(publicationName);
                }
            }
        }catch(Throwable e){
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }

		// A failure in the field merge above is reported but does not stop the superclass merge.
		// The timestamp is sampled before super.addContent so the check below can tell whether
		// that merge advanced getLastModified(). For example, 100 before and 150 after applies the
		// incoming text again, while 100 and 100 leaves it alone.
		long timeStamp = getLastModified();
		boolean value = super.addContent(contentData);
        if (contentData instanceof ReaderEdition) {
            ReaderEdition data = (ReaderEdition) contentData;
            String lastModifiedString = data.getLastModifiedString();
            if (!TextUtils.isEmpty(lastModifiedString) && !lastModifiedString.equals(getLastModifiedString())
                    && getLastModified() > timeStamp) {
                setLastModifiedString(lastModifiedString);
            }
        }
		return value;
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

		ReaderEdition that = (ReaderEdition) obj;
		// Equality and hashCode use the same field set, which keeps the two consistent for hashed
		// collections.
		return new EqualsBuilder().appendSuper(super.equals(obj))
				.append(mLastModifiedString, that.mLastModifiedString)
				.append(mPopupListFileName, that.mPopupListFileName)
				.append(mPopupListUrl, that.mPopupListUrl)
				.append(mPublicationName, that.mPublicationName)
				.isEquals();
	}

	public PageGroups getArticles() {
		return mArticles;
	}

	@Override
	public String getEditionGuid() {
		return getId();
	}

	public String getLastModifiedString() {
		return mLastModifiedString;
	}

	public PageZero getPageZero() {
		return mPageZero;
	}

	public String getPopupListFileName() {
		return mPopupListFileName;
	}

	public String getPopupListUrl() {
		return mPopupListUrl;
	}

	public String getPublicationName() {
		return mPublicationName;
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 37)
				.appendSuper(super.hashCode())
				.append(mLastModifiedString).append(mPopupListFileName)
				.append(mPopupListUrl).append(mPublicationName).toHashCode();
	}

	/**
	 * The articles object is shared by reference with the source, not duplicated, and page zero is
	 * not carried over. Failures are reported the same way as in the Parcel constructor.
	 */
	public ReaderEdition(ReaderEdition edition) {
		super(edition);
        try{
            mPublicationName = edition.getPublicationName();
            mPopupListUrl = edition.getPopupListUrl();
            mPopupListFileName = edition.getPopupListFileName();
            mLastModifiedString = edition.getLastModifiedString();
            mArticles = edition.getArticles();
        }catch (Throwable e){
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }
	}
	public void setArticles(final PageGroups articles) {
		mArticles = articles;
	}

	@Override
	public void setEditionGuid(String editionGuid) {
		setId(editionGuid);
	}

	public void setLastModifiedString(String lastModifiedString) {
		mLastModifiedString = lastModifiedString;
	}

	public void setPageZero(PageZero zero) {
		mPageZero = zero;
	}

	public void setPopupListFileName(String popupListFileName) {
		mPopupListFileName = popupListFileName;
	}
	public void setPopupListUrl(String popupListUrl) {
		mPopupListUrl = popupListUrl;
	}

	public void setPublicationName(String publicationName) {
		mPublicationName = publicationName;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel reads are positional, so this write order must match the Parcel constructor
		// exactly.
		super.writeToParcel(dest, flags);
		dest.writeString(mPublicationName);
        dest.writeString(mPopupListUrl);
        dest.writeString(mPopupListFileName);
        dest.writeString(mLastModifiedString);
	}
}
