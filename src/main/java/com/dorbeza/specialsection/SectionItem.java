/*
 * Mutable section model holding ids, ordering values, flags and display strings, plus a list of
 * child sections. It moves between components as a Parcelable, so writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, with booleans stored as single bytes.
 * Both new items and items read from a parcel start active.
 */
package com.dorbeza.specialsection;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SectionItem implements Parcelable {

	/**
	 * Defaults are no galleries and active; the other flags start false and the numbers start at
	 * zero.
	 */
	private boolean has_galleries;
	private boolean mActive;
	private boolean mHidden;
	private boolean mPrefetch;
	private int mChildCount;
	private int mId;
    private int mMarketId;
	private int mParentId;
	private int mSequence;
	private int mUserOrder;
	private long mLastUpdated;
	private String mAdzone;
	private String mName;
	private String mPath;
	private String color;
	private String uuid;
	private String type;

	/**
	 * Starts empty and is not written to the parcel, so a copy read back from a parcel has an
	 * empty subsection list.
	 */
	private ArrayList<SectionItem> subsections = new ArrayList<SectionItem>();

	public static final Creator<SectionItem> CREATOR = new Creator<SectionItem>() {
		public SectionItem createFromParcel(Parcel in) {
			return new SectionItem(in);
		}

		public SectionItem[] newArray(int size) {
			return new SectionItem[size];
		}
	};

	public SectionItem() {
		has_galleries = false;
		mActive = true;
	}

	/**
	 * Sets the same defaults as the public constructor before reading; each field read below then
	 * overwrites them.
	 */
	private SectionItem(Parcel in) {
		boolean active = true;
		has_galleries = false;
		mActive = true;
		this.mId = in.readInt();
        this.mMarketId = in.readInt();
		this.mSequence = in.readInt();
		this.mParentId = in.readInt();
		this.mChildCount = in.readInt();
		this.mLastUpdated = in.readLong();
		this.mHidden = in.readByte() != (byte) 0;
		this.mPrefetch = in.readByte() != (byte) 0;
		this.has_galleries = in.readByte() != (byte) 0;
		this.mAdzone = in.readString();
		this.mName = in.readString();
		this.mPath = in.readString();
		this.color = in.readString();
		this.uuid = in.readString();
		this.type = in.readString();
		this.mUserOrder = in.readInt();
		// Any byte other than 0 reads as active, which matches the 1 or 0 that writeToParcel
		// writes for mActive.
		if (in.readByte() == (byte) 0) {
			active = false;
		}
		this.mActive = active;
	}

	public int describeContents() {
		return 0;
	}

	public String getAdzone() {
		return this.mAdzone;
	}

	public int getChildCount() {
		return this.mChildCount;
	}

	public String getColor() {
		return this.color;
	}

	public int getId() {
		return this.mId;
	}

	public long getLastUpdated() {
		return this.mLastUpdated;
	}

    public int getMarketId() {
        return this.mMarketId;
    }

	public String getName() {
		return this.mName;
	}

	public int getParentId() {
		return this.mParentId;
	}

	public String getPath() {
		return this.mPath;
	}

	public int getSequence() {
		return this.mSequence;
	}

	/**
	 * Returns the live list, so a caller that adds or removes entries changes this item.
	 */
	public ArrayList<SectionItem> getSubsections() {
		return this.subsections;
	}

	public String getType() {
		return this.type;
	}

	public int getUserOrder() {
		return this.mUserOrder;
	}

	public String getUuid() {
		return this.uuid;
	}

	public boolean hasGalleries() {
		return this.has_galleries;
	}

	public boolean isActive() {
		return this.mActive;
	}

	public boolean isHidden() {
		return this.mHidden;
	}

	public boolean isPrefetch() {
		return this.mPrefetch;
	}

	/**
	 * FrontPageItem.setEnabled writes through to this for section-backed entries.
	 */
	public void setActive(boolean mActive) {
		this.mActive = mActive;
	}

	public void setAdzone(String mAdzone) {
		this.mAdzone = mAdzone;
	}

	public void setChildCount(int mChildCount) {
		this.mChildCount = mChildCount;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setHasGalleries(boolean has_galleries) {
		this.has_galleries = has_galleries;
	}

	public void setHidden(boolean mHidden) {
		this.mHidden = mHidden;
	}

	public void setId(int mId) {
		this.mId = mId;
	}

	public void setLastUpdated(long mLastUpdated) {
		this.mLastUpdated = mLastUpdated;
	}

    public void setMarketId(int marketId) {
        this.mMarketId = marketId;
    }

	public void setName(String mName) {
		this.mName = mName;
	}

	public void setParentId(int mParentId) {
		this.mParentId = mParentId;
	}

	public void setPath(String mPath) {
		this.mPath = mPath;
	}

	public void setPrefetch(boolean mPrefetch) {
		this.mPrefetch = mPrefetch;
	}

	public void setSequence(int mSequence) {
		this.mSequence = mSequence;
	}

	/**
	 * Keeps the given list reference without copying it; passing null makes getSubsections return
	 * null.
	 */
	public void setSubsections(ArrayList<SectionItem> subsections) {
		this.subsections = subsections;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUserOrder(int mUserOrder) {
		this.mUserOrder = mUserOrder;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * This field order is the wire format that the Parcel constructor reads. A new field must be
	 * added at the same position in both places.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.mId);
        dest.writeInt(this.mMarketId);
		dest.writeInt(this.mSequence);
		dest.writeInt(this.mParentId);
		dest.writeInt(this.mChildCount);
		dest.writeLong(this.mLastUpdated);
		dest.writeByte((byte) (this.mHidden ? 1 : 0));
		dest.writeByte((byte) (this.mPrefetch ? 1 : 0));
		dest.writeByte((byte) (this.has_galleries ? 1 : 0));
		dest.writeString(this.mAdzone);
		dest.writeString(this.mName);
		dest.writeString(this.mPath);
		dest.writeString(this.color);
		dest.writeString(this.uuid);
		dest.writeString(this.type);
		dest.writeInt(this.mUserOrder);
		dest.writeByte((byte) (this.mActive ? 1 : 0));
	}
}
