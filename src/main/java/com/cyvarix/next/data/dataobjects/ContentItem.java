/*
 * Holds one content record as a flat set of fields and carries it between Android components by
 * parceling. Code reads and writes the fields only through getters and setters. Type codes and
 * type names are mapped both ways by the two static helpers. writeToParcel writes a fixed sequence
 * of values, the private Parcel constructor reads them back in that exact sequence, and CREATOR is
 * the entry point Android calls to rebuild an item. LastModifiedComparator orders items by
 * last_modified, newest first.
 */
package com.cyvarix.next.data.dataobjects;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Comparator;

public class ContentItem implements Parcelable {
	
	private String _id;
	private String contentId;
	private String title;
	private String brief;
	private String body;
	private String dateline;
	private String alternate_thumbnail_url;
	private String photoservice_url;
	private String kicker_text;
	private String url;
	private String credit;
	private long created_on;
	private long pub_date;
	private long timestamp;
	private int type;
	private int parent_context;
	private int sequence;
	private String mime_type;
	private String thumbnail_url;
	private String web_url;
	private String subscription_type;
	private int child_count;
	private int related_count;
	private long last_modified;
	/**
	 * Boxed Boolean starting at false; writeToParcel unboxes it, so it must not be null when the
	 * item is parceled.
	 */
	private Boolean is_incomplete = false;
	private String img_url;
	private String extra_img2;
	private String extra_img3;
	private int child_photo_count;
	private int child_video_count;
	private int comments_count;
	private int geocodes_count;
	private String parent_id;
	private String section_path;
	private String productAffiliateCode;
	/**
	 * Boxed like is_incomplete and unboxed the same way in writeToParcel, so a null here must not
	 * reach parceling.
	 */
	private Boolean is_graphic = false;
	private boolean is_opinion_editorial = false;
	private String slug;
	private String subhead;
	private int thumbnail_width;
	private int thumbnail_height;
	private int lead_thumbnail_width;
	private int lead_thumbnail_height;
	private String article_type;
	private String columnist_bio;
	private String columnist_email;
	private String columnist_name;
	private String columnist_facebook;
	private String columnist_twitter;
	private String columnist_thumbnail;
	private String columnist_alternate_thumbnail;
	private String blog_uuid;
	private String blog_name;
	private String blog_url;
	private String blog_tagline;
	private String blog_type;
	private String guid;
	private String publication;
	private String source_type;
	private String video_id;
	private String geo_code_description;
	private double geo_code_lat;
	private double geo_code_lon;
	/**
	 * Starts as an empty array, never null. It is not written to the parcel, so a rebuilt item has
	 * this empty array again.
	 */
	private ContentItem[] childContentItems = new ContentItem [0];
	/**
	 * Starts as "" rather than null. It is parceled separately from thumbnail_url and the
	 * width/height ints.
	 */
	private String thumbnail = "";
	private String lead_thumbnail = "";
	/**
	 * Neither bitmap is written to the parcel; after unparceling both are null.
	 */
	private Bitmap thumbnailbitmap = null;
	private Bitmap lead_thumbnailbitmap = null;
	/**
	 * A stored count set through set_num_photos. Nothing here derives it from the photos list.
	 */
	private int num_photos = 0;
	/**
	 * Written only through setIsChecked and carried through the parcel as a byte.
	 */
	private boolean is_checked = false;
	private String raw_embedded;
	private String raw_taxonomy;
	/**
	 * Starts as a fresh instance, so getTaxonomy returns a non-null value until setTaxonomy
	 * replaces it. It is stored apart from raw_taxonomy; nothing here keeps the two in step.
	 */
	private Taxonomy taxonomy = new Taxonomy();
	private EmbeddedContent embeddedContent = new EmbeddedContent();
	/**
	 * Parceled as a count followed by a typed list. Unparceling always replaces it with a new
	 * list.
	 */
	private ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
	
	/**
	 * Maps a numeric type code to its name. Codes 0 to 9 have names; any other code, negative ones
	 * included, gets the empty string. Example: 3 gives "Video", 12 gives "".
	 */
	public static String getStringForType(int type) {
		switch (type) {
		case 0:
			return "Article";
		case 1: 
			return "BlogPost";
		case 2:
			return "Column";
		case 3:
			return "Video";
		case 4:
			return "Gallery";	
		case 5:	
			return "Image";
		case 6:
			return "Photo";
		case 7:
			return "None";
		case 8:
			return "photogallery";
		case 9:
			return "videogallery";
		default:
			// empty string if we don't have a type string for the number
			return "";
		}
	}
	
	/**
	 * Reverse of getStringForType, matched without regard to case, so "video" and "VIDEO" both
	 * give 3. Only codes 0 to 6 are recognised; "None", "photogallery" and "videogallery" fall
	 * through to -1. A null argument throws NullPointerException, because equalsIgnoreCase is
	 * called on it.
	 */
	public static int getTypeForString(String typeString) {
		if(typeString.equalsIgnoreCase("Article")) {
			return 0;
		}
		else if(typeString.equalsIgnoreCase("BlogPost")) {
			return 1;
		}
		else if(typeString.equalsIgnoreCase("Column")) {
			return 2;
		}
		else if(typeString.equalsIgnoreCase("Video")) {
			return 3;
		}
		else if(typeString.equalsIgnoreCase("Gallery")) {
			return 4;
		}
		else if(typeString.equalsIgnoreCase("Image")) {
			return 5;
		}
		else if(typeString.equalsIgnoreCase("Photo")) {
			return 6;
		}
		else {
			return -1;
		}
	}
	
	/**
	 * Leaves every field at its initializer value: empty child array, "" thumbnails, new Taxonomy
	 * and EmbeddedContent, an empty photos list, and false or zero elsewhere.
	 */
	public ContentItem() {
		
	}
	
	/**
	 * Returns 0 because none of the parceled values is a file descriptor.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Each write here has to match the read at the same position in the private
	 * ContentItem(Parcel) constructor. Reordering, adding or removing one write without the
	 * matching read shifts every later value, for example a string being read where an int was
	 * written. Bitmaps and childContentItems are not written.
	 */
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(this.get_id());
		dest.writeString(this.get_content_id());
		dest.writeString(this.get_title());
		dest.writeString(this.get_brief());
		dest.writeString(this.get_body());
		dest.writeString(this.get_dateline());
		dest.writeString(this.getAlternate_thumbnail_url());
		dest.writeString(this.getPhotoservice_url());
		dest.writeString(this.getKicker_text());
		dest.writeString(this.get_url());
		dest.writeString(this.get_credit());
		dest.writeLong(this.get_created_on());
		dest.writeLong(this.get_pub_date());
		dest.writeLong(this.get_timestamp());
		dest.writeInt(this.get_type());
		dest.writeInt(this.getParent_context());
		dest.writeInt(this.getSequence());
		dest.writeString(this.getMime_type());
		dest.writeString(this.getThumbnail_url());
		dest.writeString(this.getWeb_url());
		dest.writeString(this.getSubscription_type());
		dest.writeInt(this.getChild_count());
		dest.writeInt(this.getRelated_count());
		dest.writeLong(this.get_last_modified());
		// Each boolean goes out as one byte, 1 or 0, and is read back as byte != 0.
		dest.writeByte((byte) (is_incomplete ? 1 : 0));
		dest.writeString(this.getImg_url());
		dest.writeString(this.getExtra_img2());
		dest.writeString(this.getExtra_img3());
		dest.writeInt(this.getChild_photo_count());
		dest.writeInt(this.getChild_video_count());
		dest.writeInt(this.getComments_count());
		dest.writeInt(this.getGeocodes_count());
		dest.writeString(this.getParent_id());
		dest.writeString(this.getSection_path());
		dest.writeString(this.getProductAffiliateCode());
		dest.writeByte((byte) (is_graphic ? 1 : 0));
		dest.writeByte((byte) (is_opinion_editorial ? 1 : 0));
		dest.writeString(this.get_slug());
		dest.writeString(this.get_subhead());
		dest.writeInt(this.get_thumbnail_width());
		dest.writeInt(this.get_thumbnail_height());
		dest.writeInt(this.get_lead_thumbnail_width());
		dest.writeInt(this.get_lead_thumbnail_height());
		dest.writeString(this.get_article_type());
		// The two thumbnail strings sit after article_type here, away from thumbnail_url, so the
		// reader must take them at this same point.
		dest.writeString(this.get_thumbnail());
		dest.writeString(this.get_lead_thumbnail());
		dest.writeString(this.getColumnist_bio());
		dest.writeString(this.getColumnist_email());
		dest.writeString(this.getColumnist_name());
		dest.writeString(this.getColumnist_facebook());
		dest.writeString(this.getColumnist_twitter());
		dest.writeString(this.getColumnist_thumbnail());
		dest.writeString(this.getColumnist_alternate_thumbnail());
		// Writes the stored num_photos value, not the size of the photos list.
		dest.writeInt(this.get_num_photos());
		dest.writeString(this.get_blog_uuid());
		dest.writeString(this.get_blog_name());
		dest.writeString(this.get_blog_url());
		dest.writeString(this.get_blog_tagline());
		dest.writeString(this.get_blog_type());
		dest.writeString(this.get_guid());
		dest.writeString(this.getPublication());
		dest.writeString(this.getSource_type());
		dest.writeString(this.getVideo_id());
		dest.writeString(this.getGeo_code_description());
		dest.writeDouble(this.getGeo_code_lat());
		dest.writeDouble(this.getGeo_code_lon());
		dest.writeByte((byte) (is_checked ? 1 : 0));
		dest.writeString(this.getRaw_embedded());
		dest.writeString(this.getRaw_taxonomy());
		// Written with the same flags passed in. The constructor reads these two back using each
		// class's own class loader.
		dest.writeParcelable(this.getTaxonomy(), flags);
		dest.writeParcelable(this.getEmbeddedContent(), flags);
		//photos is an ArrayList<PhotoItem> so write those objects
		if(photos != null && photos.size() != 0) {
			dest.writeInt(photos.size());
			dest.writeTypedList(photos);
		}
		else {
			// A lone 0 stands for both a null list and an empty list, so either one comes back as
			// a new empty list.
			dest.writeInt(0);
		}
	}
	
	public String getAlternate_thumbnail_url() {
		return alternate_thumbnail_url;
	}
	public int getChild_count() {
		return child_count;
	}
	public int getChild_photo_count() {
		return child_photo_count;
	}
	public int getChild_video_count() {
		return child_video_count;
	}
	public String getColumnist_alternate_thumbnail() {
		return columnist_alternate_thumbnail;
	}

	public String getColumnist_bio() {
		return columnist_bio;
	}

	public String getColumnist_email() {
		return columnist_email;
	}

	public String getColumnist_facebook() {
		return columnist_facebook;
	}

	public String getColumnist_name() {
		return columnist_name;
	}

	public String getColumnist_thumbnail() {
		return columnist_thumbnail;
	}

	public String getColumnist_twitter() {
		return columnist_twitter;
	}

	public int getComments_count() {
		return comments_count;
	}
	
	public EmbeddedContent getEmbeddedContent() {
		return embeddedContent;
	}

	public String getExtra_img2() {
		return extra_img2;
	}

	public String getExtra_img3() {
		return extra_img3;
	}

	public String getGeo_code_description() {
		return geo_code_description;
	}
	
	public double getGeo_code_lat() {
		return geo_code_lat;
	}
	
	public double getGeo_code_lon() {
		return geo_code_lon;
	}
	

	public int getGeocodes_count() {
		return geocodes_count;
	}

	public String getImg_url() {
		return img_url;
	}

	/**
	 * Returns the boxed value as stored, so the result is null if setIs_graphic was given null.
	 */
	public Boolean getIs_graphic() {
		return is_graphic;
	}
  /**
   * Primitive boolean, unlike getIs_graphic, so it can never be null.
   */
  public boolean getIs_opinion_editorial() {
    		return is_opinion_editorial;
  	}

	public String getKicker_text() {
		return kicker_text;
	}
	

	public String getMime_type() {
		return mime_type;
	}

	public int getParent_context() {
		return parent_context;
	}

	public String getParent_id() {
		return parent_id;
	}
	
	

	public String getPhotoservice_url() {
		return photoservice_url;
	}

	public String getProductAffiliateCode() {
		return productAffiliateCode;
	}

	public String getPublication() {
		return publication;
	}
	
	public String getRaw_embedded() {
		return raw_embedded;
	}

	public String getRaw_taxonomy() {
		return raw_taxonomy;
	}

	public int getRelated_count() {
		return related_count;
	}

	public String getSection_path() {
		return section_path;
	}

	public int getSequence() {
		return sequence;
	}
	
	public String getSource_type() {
		return source_type;
	}

	public String getSubscription_type() {
		return subscription_type;
	}

	
	public Taxonomy getTaxonomy() {
		return taxonomy;
	}
	
	public String getThumbnail_url() {
		return thumbnail_url;
	}
	
	public String getVideo_id() {
		return video_id;
	}
	
	public String getWeb_url() {
		return web_url;
	}
	
	public String get_article_type() {
		return article_type;
	}
	public String get_blog_name() {
		return blog_name;
	}

	public String get_blog_tagline() {
		return blog_tagline;
	}

	public String get_blog_type() {
		return blog_type;
	}

	public String get_blog_url() {
		return blog_url;
	}

	public String get_blog_uuid() {
		return blog_uuid;
	}

	public String get_body() {
		return body;
	}
	
	public String get_brief() {
		return brief;
	}
	/**
	 * Returns the stored array itself, so changes to its elements show up in this item.
	 */
	public ContentItem[] get_childContentItems() {
		return childContentItems;
	}
	
	public String get_content_id() {
		return contentId;
	}
	
	public long get_created_on() {
		return created_on;
	}
	
	public String get_credit() {
		return credit;
	}
	
	public String get_dateline() {
		return dateline;
	}

	
	public String get_guid() {
		return guid;
	}

	
	
	public String get_id() {
		return _id;
	}
	
	
	public long get_last_modified() {
		return last_modified;
	}
	public String get_lead_thumbnail() {
		return lead_thumbnail;
	}
	public int get_lead_thumbnail_height() {
		return lead_thumbnail_height;
	}
	
	public int get_lead_thumbnail_width() {
		return lead_thumbnail_width;
	}
	
	public int get_num_photos() {
		return num_photos;
	}
	public long get_pub_date() {
		return pub_date;
	}
	public String get_slug() {
		return slug;
	}
	public String get_subhead() {
		return subhead;
	}
	public String get_thumbnail() {
		return thumbnail;
	}
	
	public int get_thumbnail_height() {
		return thumbnail_height;
	}
	public int get_thumbnail_width() {
		return thumbnail_width;
	}
	public long get_timestamp() {
		return timestamp;
	}
	public String get_title() {
		return title;
	}
	public int get_type() {
		return type;
	}
	public String get_url() {
		return url;
	}
	/**
	 * Returns the boxed Boolean; it holds false unless a setter changed it.
	 */
	public Boolean isIncomplete() {
		return is_incomplete;
	}
	
	
	/**
	 * Setters
	 */
	
	public void setAlternate_thumbnail_url(String alternate_thumbnail_url) {
		this.alternate_thumbnail_url = alternate_thumbnail_url;
	}
	
	public void setChild_count(int child_count) {
		this.child_count = child_count;
	}
	public void setChild_photo_count(int child_photo_count) {
		this.child_photo_count = child_photo_count;
	}
	public void setChild_video_count(int child_video_count) {
		this.child_video_count = child_video_count;
	}
	public void setColumnist_alternate_thumbnail(String columnist_alternate_thumbnail) {
		this.columnist_alternate_thumbnail = columnist_alternate_thumbnail;
	}
	public void setColumnist_bio(String columnist_bio) {
		this.columnist_bio = columnist_bio;
	}
	public void setColumnist_email(String columnist_email) {
		this.columnist_email = columnist_email;
	}
	
	public void setColumnist_facebook(String columnist_facebook) {
		this.columnist_facebook = columnist_facebook;
	}
	
	public void setColumnist_name(String columnist_name) {
		this.columnist_name = columnist_name;
	}
	
	public void setColumnist_thumbnail(String columnist_thumbnail) {
		this.columnist_thumbnail = columnist_thumbnail;
	}
	
	public void setColumnist_twitter(String columnist_twitter) {
		this.columnist_twitter = columnist_twitter;
	}
	public void setComments_count(int comments_count) {
		this.comments_count = comments_count;
	}
  /**
   * Replaces the default instance; any value given here is what writeToParcel later writes.
   */
  public void setEmbeddedContent(EmbeddedContent embeddedContent) {
		this.embeddedContent = embeddedContent;
	}
	public void setExtra_img2(String extra_img2) {
		this.extra_img2 = extra_img2;
	}
	public void setExtra_img3(String extra_img3) {
		this.extra_img3 = extra_img3;
	}
	
	public void setGeo_code_description(String string) {
		this.geo_code_description = string;
	}

	public void setGeo_code_lat(double lat) {
		this.geo_code_lat = lat;
	}

	public void setGeo_code_lon(double lon) {
		this.geo_code_lon = lon;
	}

	public void setGeocodes_count(int geocodes_count) {
		this.geocodes_count = geocodes_count;
	}
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	public void setIs_graphic(Boolean is_graphic) {
		this.is_graphic = is_graphic;
	}
 public void setIs_opinion_editorial(boolean is_opinion_editorial) {
   this.is_opinion_editorial = is_opinion_editorial;
 }
 /**
  * Accepts null, but writeToParcel unboxes this field, so only true or false may be present at
  * parceling time.
  */
 public void setIs_incomplete(Boolean is_incomplete) {
		this.is_incomplete = is_incomplete;
	}
	public void setKicker_text(String kicker_text) {
		this.kicker_text = kicker_text;
	}
	public void setMime_type(String mime_type) {
		this.mime_type = mime_type;
	}
	public void setParent_context(int parent_context) {
		this.parent_context = parent_context;
	}
	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}
	public void setPhotoservice_url(String photoservice_url) {
		this.photoservice_url = photoservice_url;
	}
	public void setProductAffiliateCode(String productAffiliateCode) {
		this.productAffiliateCode = productAffiliateCode;
	}
	public void setPublication(String p) {
		this.publication = p;
	}
	public void setRaw_embedded(String in) {
		raw_embedded = in;
	}

	public void setRaw_taxonomy(String in) {
		raw_taxonomy = in;

	}
	public void setRelated_count(int related_count) {
		this.related_count = related_count;
	}
	public void setSection_path(String section_path) {
		this.section_path = section_path;
	}
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
	public void setSource_type(String t) {
		this.source_type = t;
	}
	
	public void setSubscription_type(String subscription_type) {
		this.subscription_type = subscription_type;
	}
	
	/**
	 * Replaces the default Taxonomy; this is also how the Parcel constructor installs the instance
	 * it read.
	 */
	public void setTaxonomy(Taxonomy input) {
		this.taxonomy = input;
	}
	
	public void setThumbnail_url(String thumbnail_url) {
		this.thumbnail_url = thumbnail_url;
	}
	public void setVideo_id(String video_id) {
		this.video_id = video_id;
	}
	public void setWeb_url(String web_url) {
		this.web_url = web_url;
	}
	public void set_article_type(String article_type) {
		this.article_type = article_type;
	}
	public void set_blog_name(String blog_name) {
		this.blog_name = blog_name;
	}
	public void set_blog_tagline(String blog_tagline) {
		this.blog_tagline = blog_tagline;
	}
	public void set_blog_type(String blog_type) {
		this.blog_type = blog_type;
	}
	public void set_blog_url(String blog_url) {
		this.blog_url = blog_url;
	}
	public void set_blog_uuid(String blog_uuid) {
		this.blog_uuid = blog_uuid;
	}
	public void set_body(String body) {
		this.body = body;
	}
	public void set_brief(String brief) {
		this.brief = brief;
	}
	/**
	 * Stores the array reference given. The value is not parceled, so it is lost when the item
	 * crosses a parcel.
	 */
	public void set_childContentItems(ContentItem[] childContentItems) {
		this.childContentItems = childContentItems;
	}

	public void set_content_id(String contentId) {
		this.contentId = contentId;
	}
	public void set_created_on(long created_on) {
		this.created_on = created_on;
	}
	public void set_credit(String credit) {
		this.credit = credit;
	}
	public void set_dateline(String dateline) {
		this.dateline = dateline;
	}
	
	
	public void set_guid(String guid) {
		this.guid = guid;
	}
	
	
	
	
	public void set_id(String _id) {
		this._id = _id;
	}
	public void set_last_modified(long last_modified) {
		this.last_modified = last_modified;
	}
	public void set_lead_thumbnail(String lead_thumbnail) {
		this.lead_thumbnail = lead_thumbnail;
	}
	
	public void set_lead_thumbnail_height(int lead_thumbnail_height) {
		this.lead_thumbnail_height = lead_thumbnail_height;
	}
	public void set_lead_thumbnail_width(int lead_thumbnail_width) {
		this.lead_thumbnail_width = lead_thumbnail_width;
	}
	/**
	 * Stores the count as given, with no check against the photos list.
	 */
	public void set_num_photos(int num_photos2) {
		this.num_photos = num_photos2;
	}
	public void set_pub_date(long pub_date) {
		this.pub_date = pub_date;
	}
	public void set_slug(String slug) {
		this.slug = slug;
	}
	public void set_subhead(String subhead) {
		this.subhead = subhead;
	}
	public void set_thumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	
	public void set_thumbnail_height(int thumbnail_height) {
		this.thumbnail_height = thumbnail_height;
	}
	
	public void set_thumbnail_width(int thumbnail_width) {
		this.thumbnail_width = thumbnail_width;
	}
	public void set_timestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public void set_title(String title) {
		this.title = title;
	}
	/**
	 * Stores any int. Codes outside 0 to 9 still round-trip through the parcel, but
	 * getStringForType maps them to "".
	 */
	public void set_type(int type) {
		this.type = type;
	}
	public void set_url(String url) {
		this.url = url;
	}

	/**
	 * The only writer of is_checked; the value survives parceling as a byte.
	 */
	public void setIsChecked(boolean b) {
		is_checked = b;
	}
	
	/**
	 * Reads values in exactly the order writeToParcel wrote them and stores each through its
	 * setter. Field initializers run before this body, so fields that are not parceled keep their
	 * defaults: the empty child array and null bitmaps.
	 */
	private ContentItem(Parcel input) {
		set_id(input.readString());
		set_content_id(input.readString());
		set_title(input.readString());
		set_brief(input.readString());
		set_body(input.readString());
		set_dateline(input.readString());
		this.setAlternate_thumbnail_url(input.readString());
		this.setPhotoservice_url(input.readString());
		this.setKicker_text(input.readString());
		set_url(input.readString());
		set_credit(input.readString());
		set_created_on(input.readLong());
		set_pub_date(input.readLong());
		set_timestamp(input.readLong());
		set_type(input.readInt());
		this.setParent_context(input.readInt());
		this.setSequence(input.readInt());
		this.setMime_type(input.readString());
		this.setThumbnail_url(input.readString());
		this.setWeb_url(input.readString());
		this.setSubscription_type(input.readString());
		this.setChild_count(input.readInt());
		this.setRelated_count(input.readInt());
		this.set_last_modified(input.readLong());
		// Turns the byte back into a boolean: any non-zero byte means true, matching the 1/0 the
		// writer used.
		this.setIs_incomplete(input.readByte() != 0);
		this.setImg_url(input.readString());
		this.setExtra_img2(input.readString());
		this.setExtra_img3(input.readString());
		this.setChild_photo_count(input.readInt());
		this.setChild_video_count(input.readInt());
		this.setComments_count(input.readInt());
		this.setGeocodes_count(input.readInt());
		this.setParent_id(input.readString());
		this.setSection_path(input.readString());
		this.setProductAffiliateCode(input.readString());
		this.setIs_graphic(input.readByte() != 0);
		this.setIs_opinion_editorial(input.readByte() != 0);
		this.set_slug(input.readString());
		this.set_subhead(input.readString());
		this.set_thumbnail_width(input.readInt());
		this.set_thumbnail_height(input.readInt());
		this.set_lead_thumbnail_width(input.readInt());
		this.set_lead_thumbnail_height(input.readInt());
		this.set_article_type(input.readString());
		this.set_thumbnail(input.readString());
		this.set_lead_thumbnail(input.readString());
		this.setColumnist_bio(input.readString());
		this.setColumnist_email(input.readString());
		this.setColumnist_name(input.readString());
		this.setColumnist_facebook(input.readString());
		this.setColumnist_twitter(input.readString());
		this.setColumnist_thumbnail(input.readString());
		this.setColumnist_alternate_thumbnail(input.readString());
		this.set_num_photos(input.readInt());
		this.set_blog_uuid(input.readString());
		this.set_blog_name(input.readString());
		this.set_blog_url(input.readString());
		this.set_blog_tagline(input.readString());
		this.set_blog_type(input.readString());
		this.set_guid(input.readString());
		this.setPublication(input.readString());
		this.setSource_type(input.readString());
		this.setVideo_id(input.readString());
		this.setGeo_code_description(input.readString());
		this.setGeo_code_lat(input.readDouble());
		this.setGeo_code_lon(input.readDouble());
		// Same byte-to-boolean rule as the other flags, written as a conditional.
		this.setIsChecked(input.readByte() == 0 ? false : true);
		this.setRaw_embedded(input.readString());
		this.setRaw_taxonomy(input.readString());
		// The class loader lets the reader build the stored class. The cast assumes the parcel
		// holds a Taxonomy at this position.
		this.setTaxonomy((Taxonomy) input.readParcelable(Taxonomy.class.getClassLoader()));
		this.setEmbeddedContent((EmbeddedContent) input.readParcelable(EmbeddedContent.class.getClassLoader()));
		//photos is an ArrayList<PhotoItem> so read those objects
		int size = input.readInt();
		// Always a fresh list, so a rebuilt item never shares its photos with the item that was
		// written.
		photos = new ArrayList<PhotoItem>();
		// When the count is 0, no typed list was written, so reading one would consume bytes that
		// are not there. Example: an item written with no photos leaves this list empty.
		if(size > 0) {
			input.readTypedList(photos, PhotoItem.CREATOR);
		}
	}
	
	/**
	 * Android looks up this static field by the name CREATOR to rebuild items. createFromParcel
	 * hands the Parcel to the private constructor.
	 */
	public static final Parcelable.Creator<ContentItem> CREATOR = new Parcelable.Creator<ContentItem>() {
        public ContentItem createFromParcel(Parcel in) {
            return new ContentItem(in);
        }

        // Returns an array with every slot null, for unparceling arrays of items.
        public ContentItem[] newArray(int size) {
            return new ContentItem[size];
        }
    };
    
    /**
     * Sorts by last_modified, newest first. This one instance is shared by every sort, and
     * returnVal and dif are locals of compare, not fields on it.
     */
    public static Comparator<ContentItem> LastModifiedComparator = new Comparator<ContentItem>() {
		
		// ContentItem that have recently been modified will show higher in list
		@Override
		public int compare(ContentItem item, ContentItem otherItem) {
			int returnVal = 0;
			// Subtracting in this order makes the result positive when otherItem is newer, which
			// puts otherItem first. Example: item 1000 and otherItem 5000 give 4000, so item sorts
			// after otherItem.
			long dif = otherItem.get_last_modified() - item.get_last_modified();
			
			// Clamping keeps the sign correct before narrowing to int. A difference of
			// 3,000,000,000 cast straight to int would become negative and reverse the order.
			// Clamped, it stays Integer.MAX_VALUE.
			if(dif > Integer.MAX_VALUE) {
				returnVal = Integer.MAX_VALUE;
			}
			else if(dif < Integer.MIN_VALUE) {
				returnVal = Integer.MIN_VALUE;
			}
			else {
				// Inside the int range the cast keeps the exact value. Equal timestamps give 0, so
				// the two items count as equal.
				returnVal = (int)dif;
			}
			
			return returnVal;
		}
	};
}
