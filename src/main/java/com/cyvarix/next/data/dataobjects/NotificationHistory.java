/*
 * Wraps an array of notification history items and passes it through a Parcel as a single typed
 * array. The constructor, the setter and clone all keep the array reference they are given rather
 * than copying it. As a result, a clone and its source share the same items.
 */
package com.cyvarix.next.data.dataobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationHistory implements Parcelable {
	NotificationHistoryItem[] notificationHistoryItems;

	public static final Parcelable.Creator<NotificationHistory> CREATOR = 
		new Parcelable.Creator<NotificationHistory>() {
			
		public NotificationHistory createFromParcel(Parcel in) {
			return new NotificationHistory(in);
		}

		public NotificationHistory[] newArray(int size) {
			return new NotificationHistory[size];
		}
	};

	private NotificationHistory(Parcel in) {
		// createTypedArray reads back the length and items written by writeTypedArray; a null
		// array written out comes back as null.
		notificationHistoryItems = in.createTypedArray(NotificationHistoryItem.CREATOR);
	}

	public NotificationHistory(NotificationHistoryItem[] notificationHistoryItems) {
		this.notificationHistoryItems = notificationHistoryItems;
	}

	public NotificationHistory() {
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public NotificationHistory clone() throws CloneNotSupportedException {
		return new NotificationHistory(notificationHistoryItems);
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	public int describeContents() {
		return 0;
	}

	public NotificationHistoryItem[] getNotificationHistoryItems() {
		return notificationHistoryItems;
	}

	public void setNotificationHistoryItems(NotificationHistoryItem[] notificationHistoryItems) {
		this.notificationHistoryItems = notificationHistoryItems;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeTypedArray(notificationHistoryItems, 0);
	}
}
