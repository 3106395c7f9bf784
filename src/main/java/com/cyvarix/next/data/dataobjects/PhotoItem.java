package com.cyvarix.next.data.dataobjects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <h1>PhotoItem</h1> <p> <h2>Description</h2> PhotoItem represents a photo.
 *
 */
public class PhotoItem implements Parcelable {
	public static final Parcelable.Creator<PhotoItem> CREATOR = new Parcelable.Creator<PhotoItem>() {
		public PhotoItem createFromParcel(Parcel in) {
			return new PhotoItem(in);
		}

		public PhotoItem[] newArray(int size) {
			return new PhotoItem[size];
		}
	};
	/**
	 * Every field is a String and starts null; the no-arg constructor sets none of them.
	 */
	private String uuid;
	private String slug;
	private String title;
	private String brief;
	private String body;
	private String pub_date;
	private String credit;
	private String url;
	private String created_on;
	private String type;
	private String parent_id;
	private String thumbnail;
	private String file_url;
	private String photoservice_url;

	/**
	 * Reads fourteen strings in a fixed order: uuid, slug, title, brief, body, pub_date, credit,
	 * url, created_on, type, thumbnail, file_url, parent_id, photoservice_url. writeToParcel must
	 * use the same sequence.
	 */
	private PhotoItem(Parcel in) {
		this.set_uuid(in.readString());
		this.set_slug(in.readString());
		this.set_title(in.readString());
		this.set_brief(in.readString());
		this.set_body(in.readString());
		this.set_pub_date(in.readString());
		this.set_credit(in.readString());
		this.set_url(in.readString());
		this.set_created_on(in.readString());
		this.set_type(in.readString());
		// thumbnail, file_url and parent_id follow the writeToParcel order, not the order of the
		// field declarations.
		this.set_thumbnail(in.readString());
		this.set_file_url(in.readString());
		this.set_parent_id(in.readString());
		this.setPhotoservice_url(in.readString());
	}

	public PhotoItem() {
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * @return photoservice URL
	 */
	public String getPhotoservice_url() {
		return photoservice_url;
	}

	/**
	 * @return body
	 */
	public String get_body() {
		return body;
	}

	/**
	 * @return brief
	 */
	public String get_brief() {
		return brief;
	}

	/**
	 * @return uuid
	 */
	public String get_content_id() {
		// Exposes the uuid field under the content id name; there is no get_uuid.
		return uuid;
	}

	/**
	 * @return creation date
	 */
	public String get_created_on() {
		return created_on;
	}

	/**
	 * @return credit
	 */
	public String get_credit() {
		return credit;
	}

	/**
	 * @return URL of the photo
	 */
	public String get_file_url() {
		return file_url;
	}

	/**
	 * @return parent_id
	 */
	public String get_parent_id() {
		return parent_id;
	}

	/**
	 * @return publish date
	 */
	public String get_pub_date() {
		return pub_date;
	}

	/**
	 * @return slug
	 */
	public String get_slug() {
		return slug;
	}

	/**
	 * @return URL of the thumbnail for the photo
	 */
	public String get_thumbnail() {
		return thumbnail;
	}

	/**
	 * @return title
	 */
	public String get_title() {
		return title;
	}

	/**
	 * @return type
	 */
	public String get_type() {
		return type;
	}

	/**
	 * @return URL of photo
	 */
	public String get_url() {
		return url;
	}

	/**
	 * @param photoservice_url
	 * 		the photoservice url
	 */
	public void setPhotoservice_url(String photoservice_url) {
		this.photoservice_url = photoservice_url;
	}

	/**
	 * @param body
	 * 		body
	 */
	public void set_body(String body) {
		this.body = body;
	}

	/**
	 * @param brief
	 * 		brief
	 */
	public void set_brief(String brief) {
		this.brief = brief;
	}

	/**
	 * @param created_on
	 * 		created_on
	 */
	public void set_created_on(String created_on) {
		this.created_on = created_on;
	}

	/**
	 * @param credit
	 * 		credit
	 */
	public void set_credit(String credit) {
		this.credit = credit;
	}

	/**
	 * @param file_url
	 * 		file_url
	 */
	public void set_file_url(String file_url) {
		this.file_url = file_url;
	}

	/**
	 * @param parent_id
	 * 		parent_id
	 */
	public void set_parent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	/**
	 * @param pub_date
	 * 		publish date
	 */
	public void set_pub_date(String pub_date) {
		this.pub_date = pub_date;
	}

	/**
	 * @param slug
	 * 		slug
	 */
	public void set_slug(String slug) {
		this.slug = slug;
	}

	/**
	 * @param thumbnail
	 * 		thumbnail
	 */
	public void set_thumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	/**
	 * @param title
	 * 		title
	 */
	public void set_title(String title) {
		this.title = title;
	}

	/**
	 * @param type
	 * 		type
	 */
	public void set_type(String type) {
		this.type = type;
	}

	/**
	 * @param url
	 * 		url
	 */
	public void set_url(String url) {
		this.url = url;
	}

	/**
	 * @param uuid
	 * 		uuid
	 */
	public void set_uuid(String uuid) {
		this.uuid = uuid;
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	public void writeToParcel(Parcel out, int flags) {
		// uuid goes first through get_content_id; the order below mirrors the parcel constructor
		// exactly.
		out.writeString(this.get_content_id());
		out.writeString(this.get_slug());
		out.writeString(this.get_title());
		out.writeString(this.get_brief());
		out.writeString(this.get_body());
		out.writeString(this.get_pub_date());
		out.writeString(this.get_credit());
		out.writeString(this.get_url());
		out.writeString(this.get_created_on());
		out.writeString(this.get_type());
		out.writeString(this.get_thumbnail());
		out.writeString(this.get_file_url());
		out.writeString(this.get_parent_id());
		out.writeString(this.getPhotoservice_url());
	}
}
