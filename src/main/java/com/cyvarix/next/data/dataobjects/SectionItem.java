/*
 * Describes one content section: ids, position, hierarchy count, flags, display strings and a list
 * of Metadata entries. Setters fill it in, and a Parcel form passes it between components.
 * FrontPageItem reads its id, name, ad zone and active flag, and writes the active flag back when
 * a front-page entry is toggled. The Parcel constructor mirrors writeToParcel field for field, so
 * the two must change together.
 */
package com.cyvarix.next.data.dataobjects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * <h1>SectionItem</h1> <p> <b>Description: </b> Data class that encapsulates Section
 * properties
 * </p>
 *
 */
public class SectionItem implements Parcelable {
	public static final Parcelable.Creator<SectionItem> CREATOR = new Parcelable.Creator<SectionItem>() {
		public SectionItem createFromParcel(Parcel in) {
			return new SectionItem(in);
		}

		public SectionItem[] newArray(int size) {
			return new SectionItem[size];
		}
	};

	private int mId;

	private int mMarketId;
	private int mSequence;
	private int mParentId;
	private int mChildCount;
	private long mLastUpdated;
	private boolean mHidden;
	private boolean mPrefetch;
	/**
	 * Defaults to true; both constructors set it again before anything reads it.
	 */
	private boolean mActive = true;

	private String mAdzone;
	private String mName;
	private String mPath;
	private List<Metadata> mMetadata;
	private String rawMetadata;
	private String color;
	private String uuid;
	private String type;
	private int mUserOrder;
	/**
	 * Neither subsections nor rawMetadata is written to the parcel, so a copy read back has an
	 * empty subsections list and a null rawMetadata.
	 */
	private ArrayList<SectionItem> subsections;
	private boolean has_galleries;

	/**
	 * Defaults are set first so fields absent from the wire still have values; the metadata list
	 * is rebuilt from its count at the end.
	 */
	private SectionItem(Parcel in) {
		this.subsections = new ArrayList<SectionItem>();
		this.has_galleries = false;
		this.mActive = true;
		this.mMetadata = new ArrayList<Metadata>();

		mId = in.readInt();
		mMarketId = in.readInt();
		mSequence = in.readInt();
		mParentId = in.readInt();
		mChildCount = in.readInt();
		mLastUpdated = in.readLong();
		// Booleans travel as single bytes, 1 for true and 0 for false, and any non-zero byte reads
		// back as true.
		mHidden = in.readByte() != 0;
		mPrefetch = in.readByte() != 0;
		has_galleries = in.readByte() != 0;

		mAdzone = in.readString();
		mName = in.readString();
		mPath = in.readString();
		color = in.readString();
		uuid = in.readString();
		type = in.readString();
		mUserOrder = in.readInt();
		// mActive comes after the strings and the user order rather than with the other flag
		// bytes, matching its position in writeToParcel.
		mActive = in.readByte() != 0;
		int metadataSize = in.readInt();
		this.mMetadata = new ArrayList<Metadata>();
		// A zero count means nothing else follows, so the list stays empty; otherwise
		// readTypedList fills the fresh list.
		if (metadataSize > 0)
			in.readTypedList(this.mMetadata, Metadata.CREATOR);
	}

	public SectionItem() {
		this.subsections = new ArrayList<SectionItem>();
		this.has_galleries = false;
		this.mActive = true;
		this.mMetadata = new ArrayList<Metadata>();
	}


	/**
	 * Appends to the same list getMetadata returns; after setMetadata it appends to the caller's
	 * list, since that list is stored by reference.
	 */
	public void addMetadata(Metadata md) {
		this.mMetadata.add(md);
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * @return adzone
	 */
	public String getAdzone() {
		return mAdzone;
	}

	public int getChildCount() {
		return mChildCount;
	}


	/**
	 * @return id
	 */
	public int getId() {
		return mId;
	}

	/**
	 * Gets the time of last update
	 *
	 * @return
	 */
	public long getLastUpdated() {
		return mLastUpdated;
	}

	/**
	 * @return market id
	 */
	public int getMarketId() {
		return mMarketId;
	}

	/**
	 * @return List<Metadata>
	 */
	public List<Metadata> getMetadata() {
		// Returns the live list, not a copy, so a caller's changes show up in the next parcel
		// written.
		return mMetadata;
	}

	/**
	 * @return name of section
	 */
	public String getName() {
		return mName;
	}


	/**
	 * @return parentId
	 */
	public int getParentId() {
		return mParentId;
	}
	/**
	 * Gets path
	 *
	 * @return
	 */
	public String getPath() {
		return mPath;
	}

	/**
	 * @return rawMetadata
	 */
	public String getRawMetadata() {
		return rawMetadata;
	}

	/**
	 * @return sequence
	 */
	public int getSequence() {
		return mSequence;
	}

	/**
	 * @return true if active
	 */
	public boolean isActive() {
		return mActive;
	}

	/**
	 * @return true if hidden
	 */
	public boolean isHidden() {
		return mHidden;
	}

	/**
	 * Gets prefetch setting
	 *
	 * @return
	 */
	public boolean isPrefetch() {
		return mPrefetch;
	}

	/**
	 * @param active
	 * 		active
	 */
	public void setActive(boolean active) {
		this.mActive = active;
	}

	/**
	 * @param adzone
	 * 		adzone
	 */
	public void setAdzone(String adzone) {
		this.mAdzone = adzone;
	}

	public void setChildCount(int childCount) {
		this.mChildCount = childCount;
	}


	/**
	 * @param hidden
	 * 		hidden
	 */
	public void setHidden(boolean hidden) {
		mHidden = hidden;
	}

	/**
	 * @param id
	 * 		id
	 */
	public void setId(int id) {
		this.mId = id;
	}

	/**
	 * @param id
	 * 		market id
	 */
	public void setMarketId(int id) {
		this.mMarketId = id;
	}

	/**
	 * @param list
	 * 		the list
	 */
	public void setMetadata(List<Metadata> list) {
		this.mMetadata = list;
	}

	/**
	 * @param name
	 * 		name of section
	 */
	public void setName(String name) {
		this.mName = name;
	}

	/**
	 * @param parentId
	 */
	public void setParentId(int parentId) {
		this.mParentId = parentId;
	}

	/**
	 * Sets path field
	 *
	 * @param path
	 */
	public void setPath(String path) {
		mPath = path;
	}

	/**
	 * Sets prefetch setting
	 *
	 * @param prefetch
	 */
	public void setPrefetch(boolean prefetch) {
		this.mPrefetch = prefetch;
	}

	/**
	 * @param rawMetadata
	 */
	public void setRawMetadata(String rawMetadata) {
		this.rawMetadata = rawMetadata;
	}

	/**
	 * @param sequence
	 * 		sequence
	 */
	public void setSequence(int sequence) {
		this.mSequence = sequence;
	}

	/**
	 * @param userOrder
	 */
	public void setUserOrder(int userOrder) {
		this.mUserOrder = userOrder;
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	public void writeToParcel(Parcel out, int flags) {
		
		out.writeInt(mId);
		out.writeInt(mMarketId);
		out.writeInt(mSequence);
		out.writeInt(mParentId);
		out.writeInt(mChildCount);
		out.writeLong(mLastUpdated);

		out.writeByte((byte) (mHidden ? 1 : 0));
		out.writeByte((byte) (mPrefetch ? 1 : 0));
		out.writeByte((byte) (has_galleries ? 1 : 0));

		out.writeString(mAdzone);
		out.writeString(mName);
		out.writeString(mPath);
		out.writeString(color);
		out.writeString(uuid);
		out.writeString(type);
		out.writeInt(mUserOrder);
		out.writeByte((byte) (mActive ? 1 : 0));

		// Null and empty lists both write a count of 0, so either one reads back as an empty list.
		if (this.mMetadata == null || this.mMetadata.size() == 0)
			out.writeInt(0);
		else {
			out.writeInt(this.mMetadata.size());
			out.writeTypedList(this.mMetadata);
		}
	}
}
