/*
 * Stores one key/value pair tagged with a MIME type and copies it through a Parcel in key, value,
 * MIME-type order. Only key and value have getters; the MIME type travels with the parcel but is
 * never read back out here.
 */
package com.cyvarix.next.data.dataobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class Metadata implements Parcelable {
	public static final Parcelable.Creator<Metadata> CREATOR = new Parcelable.Creator<Metadata>() {
		@Override
		public Metadata createFromParcel(Parcel in) {
			return new Metadata(in);
		}

		@Override
		public Metadata[] newArray(int size) {
			return new Metadata[size];
		}
	};
	private String mKey;
	private String mValue;
	private String mMimeType;

	private Metadata(Parcel in) {
		this.mKey = in.readString();
		this.mValue = in.readString();
		this.mMimeType = in.readString();
	}

	public Metadata(String key, String value, String mimeType) {
		this.mKey = key;
		this.mValue = value;
		this.mMimeType = mimeType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getKey() {
		return this.mKey;
	}

	public String getValue() {
		return this.mValue;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// This order must match the Parcel constructor.
		out.writeString(this.mKey);
		out.writeString(this.mValue);
		out.writeString(this.mMimeType);
	}
}
