/*
 * Carries a block of embedded content (an index, a timestamp, a raw layout string and arrays of
 * content and layout items) and flattens it into an Android Parcel and back. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them. Each array is
 * preceded by its own count, so an empty or null array costs a single zero on the wire.
 */
package com.cyvarix.next.data.dataobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class EmbeddedContent implements Parcelable {
	public static final Parcelable.Creator<EmbeddedContent> CREATOR = new Parcelable.Creator<EmbeddedContent>() {
		@Override
		public EmbeddedContent createFromParcel(Parcel in) {
			return new EmbeddedContent(in);
		}

		@Override
		public EmbeddedContent[] newArray(int size) {
			return new EmbeddedContent[size];
		}
	};
	private int index;
	private long timestamped;
	private String rawLayout;
	private ContentItem[] embeddedContentItems;
	private LayoutItem[] layoutItems;

	/**
	 * Neither array is null after reading: a zero count on the wire yields a zero-length array, so
	 * readers can iterate without null checks.
	 */
	private EmbeddedContent(Parcel in) {
		embeddedContentItems = new ContentItem[0];
		layoutItems = new LayoutItem[0];

		index = in.readInt();
		timestamped = in.readLong();
		rawLayout = in.readString();
		int contentItemsSize = in.readInt();
		embeddedContentItems = new ContentItem[contentItemsSize];
		// Skips readTypedArray when the count is zero, matching the writer, which writes no array
		// data after a zero count.
		if (contentItemsSize > 0)
			in.readTypedArray(embeddedContentItems, ContentItem.CREATOR);
		int layoutItemsSize = in.readInt();
		layoutItems = new LayoutItem[layoutItemsSize];
		if (layoutItemsSize > 0)
			in.readTypedArray(layoutItems, LayoutItem.CREATOR);
	}

	public EmbeddedContent() {
		embeddedContentItems = new ContentItem[0];
		layoutItems = new LayoutItem[0];
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void setEmbeddedContentItems(ContentItem[] embeddedContentItems) {
		this.embeddedContentItems = embeddedContentItems;
	}

	public void setLayoutItems(LayoutItem[] layoutItems) {
		this.layoutItems = layoutItems;
	}

	public void setTimestamped(long timestamped) {
		this.timestamped = timestamped;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(index);
		out.writeLong(timestamped);
		out.writeString(rawLayout);
		// Null and empty both write 0, so an object holding a null array comes back from the
		// parcel with an empty one.
		if (embeddedContentItems == null || embeddedContentItems.length == 0)
			out.writeInt(0);
		else {
			out.writeInt(embeddedContentItems.length);
			out.writeTypedArray(embeddedContentItems, flags);
		}

		if (layoutItems == null || layoutItems.length == 0)
			out.writeInt(0);
		else {
			out.writeInt(layoutItems.length);
			out.writeTypedArray(layoutItems, flags);
		}
	}
}
