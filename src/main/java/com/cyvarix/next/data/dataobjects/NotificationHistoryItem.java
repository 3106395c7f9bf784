package com.cyvarix.next.data.dataobjects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One received notification; items sort newest first by receivedTime.
 */
public class NotificationHistoryItem implements Parcelable, Comparable {
	public static final Parcelable.Creator<NotificationHistoryItem> CREATOR = new Parcelable.Creator<NotificationHistoryItem>() {
		public NotificationHistoryItem createFromParcel(Parcel in) {
			return new NotificationHistoryItem(in);
		}

		public NotificationHistoryItem[] newArray(int size) {
			return new NotificationHistoryItem[size];
		}
	};
	/**
	 * These empty-string defaults apply only to the no-arg constructor; the other constructors can
	 * leave the fields null.
	 */
	private String p2pId = "";
	private String title = "";
	private String message = "";
	private String imageUrl;
	private String deepUrl;
	private String segment;
	private long receivedTime = 0;

	/**
	 * Read order must match writeToParcel: six strings, then the received time as a long.
	 */
	private NotificationHistoryItem(Parcel in) {
		this.setP2pId(in.readString());
		this.setTitle(in.readString());
		this.setMessage(in.readString());
		this.setImageUrl(in.readString());
		this.setDeepUrl(in.readString());
		this.setSegment(in.readString());
		this.setReceivedTime(in.readLong());
	}

	public NotificationHistoryItem(String p2pId, String title, String message, String imageUrl, String deepUrl, String segment,
								   long receivedTime) {
		this.p2pId = p2pId;
		this.title = title;
		this.message = message;
		this.imageUrl = imageUrl;
		this.deepUrl = deepUrl;
		this.receivedTime = receivedTime;
		this.segment = segment;
	}

	public NotificationHistoryItem() {
	}

	/**
	 * This method duplicates the values of this object.
	 */
	public NotificationHistoryItem clone() throws CloneNotSupportedException {
		// All fields are copied. String references are shared.
		NotificationHistoryItem nhi = new NotificationHistoryItem();
		nhi.p2pId = this.p2pId;
		nhi.title = this.title;
		nhi.message = this.message;
		nhi.imageUrl = this.imageUrl;
		nhi.deepUrl = this.deepUrl;
		nhi.segment = this.segment;
		nhi.receivedTime = this.receivedTime;
		return nhi;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object aThat) {
		// Compares the other item's time to this one, giving descending order: an item received at
		// 200 sorts before one received at 100. Any argument that is not a NotificationHistoryItem
		// throws ClassCastException.
		final Long THIS_RECEIVED_TIME = this.getReceivedTime();
		final Long THAT_RECEIVED_TIME = ((NotificationHistoryItem) aThat).getReceivedTime();
		return THAT_RECEIVED_TIME.compareTo(THIS_RECEIVED_TIME);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.os.Parcelable#describeContents()
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * @return deepLinkUrl
	 */
	public String getDeepUrl() {
		return deepUrl;
	}

	/**
	 * @return image URL
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * @return message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @return p2pId
	 */
	public String getP2pId() {
		return p2pId;
	}

	/**
	 * get time the notification was received.
	 *
	 * @return long
	 */
	public long getReceivedTime() {
		return receivedTime;
	}

	/*
	 * return segment type as a String
	 * @return segment
	 */
	public String getSegment() {
		return segment;
	}

	/**
	 * @return title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param deepUrl deepLinkUrl
	 */
	public void setDeepUrl(String deepUrl) {
		this.deepUrl = deepUrl;
	}

	/**
	 * @param imageUrl image URL
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * @param message message
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @param p2pId p2pId
	 */
	public void setP2pId(String p2pId) {
		this.p2pId = p2pId;
	}

	/**
	 * set time the notification was received.
	 *
	 * @param receivedTime
	 */
	public void setReceivedTime(long receivedTime) {
		this.receivedTime = receivedTime;
	}

	/*
	 * set segment type
	 *
	 * @param segment
	 */
	public void setSegment(String segment) {
		this.segment = segment;
	}

	/**
	 * @param title title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Written through the getters in the same order the parcel constructor reads them.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.getP2pId());
		out.writeString(this.getTitle());
		out.writeString(this.getMessage());
		out.writeString(this.getImageUrl());
		out.writeString(this.getDeepUrl());
		out.writeString(this.getSegment());
		out.writeLong(this.getReceivedTime());
	}
}
