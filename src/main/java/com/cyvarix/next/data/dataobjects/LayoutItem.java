/*
 * Holds one layout entry (id, type, title, description and last-modified time) in public fields
 * and parcels them. The Parcel constructor reads fields in the same order writeToParcel writes
 * them: id, type, title, last_modified, description.
 */
package com.cyvarix.next.data.dataobjects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Data class that encapsulates Layout properties
 *
 */
public class LayoutItem implements Parcelable {
	public static final Parcelable.Creator<LayoutItem> CREATOR = new Parcelable.Creator<LayoutItem>() {
		@Override
		public LayoutItem createFromParcel(Parcel in) {
			return new LayoutItem(in);
		}

		@Override
		public LayoutItem[] newArray(int size) {
			return new LayoutItem[size];
		}
	};
	public long last_modified;
	public String id;
	public String type;
	public String title;
	public String description;

	private LayoutItem(Parcel in) {
		id = in.readString();
		type = in.readString();
		title = in.readString();
		// The long sits between title and description on the wire; moving it on only one side
		// would shift every later field.
		last_modified = in.readLong();
		description = in.readString();
	}

	public LayoutItem(String id, String type, String title, long last_modified, String description) {
		this.id = id;
		this.type = type;
		this.title = title;
		this.description = description;
		this.last_modified = last_modified;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(type);
		out.writeString(title);
		out.writeLong(last_modified);
		out.writeString(description);
	}
}
