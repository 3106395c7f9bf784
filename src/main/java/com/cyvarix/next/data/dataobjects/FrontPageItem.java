/*
 * Wraps one front-page entry that is backed either by a SectionItem (section, saved and special
 * pages) or by a TaxonomyItem (taxonomy pages), as chosen by PageType. The id, name and ad zone
 * accessors switch on that type to pick the backing object, and equality and hashing use only the
 * resulting id. The enabled flag is mirrored into the backing SectionItem for section-backed
 * types. The whole object travels through a Parcel with the type stored as its enum ordinal.
 */
package com.cyvarix.next.data.dataobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class FrontPageItem implements Parcelable {

	public static enum PageType {
		SECTION, TAXONOMY, SAVED, SPECIAL
	}

	public static final Parcelable.Creator<FrontPageItem> CREATOR = new Parcelable.Creator<FrontPageItem>() {
		public FrontPageItem createFromParcel(Parcel in) {
			return new FrontPageItem(in);
		}

		public FrontPageItem[] newArray(int size) {
			return new FrontPageItem[size];
		}
	};

	private PageType pageType;
	private SectionItem sectionItem;
	private TaxonomyItem taxonomyItem;
	private boolean enabled;

	private FrontPageItem(Parcel in) {
		// The ordinal indexes PageType.values(), so reordering the enum constants would misread
		// parcels written before the change.
		this.pageType = PageType.values()[in.readInt()];
		this.sectionItem = in.readParcelable(SectionItem.class.getClassLoader());
		this.taxonomyItem = in.readParcelable(TaxonomyItem.class.getClassLoader());
		this.enabled = in.readInt() != 0;
	}

	public FrontPageItem(PageType pageType, SectionItem section) {
		this.pageType = pageType;
		this.sectionItem = section != null ? section : new SectionItem();
		this.taxonomyItem = null;
		// Enabled starts from the section's active flag, which is true for a freshly constructed
		// SectionItem.
		this.enabled = sectionItem.isActive();
	}

	public FrontPageItem(SectionItem section) {
		this.pageType = PageType.SECTION;
		this.sectionItem = section != null ? section : new SectionItem();
		this.taxonomyItem = null;
		this.enabled = sectionItem.isActive();
	}

	public FrontPageItem(TaxonomyItem taxonomy) {
		this.pageType = PageType.TAXONOMY;
		this.taxonomyItem = taxonomy != null ? taxonomy : new TaxonomyItem();
		this.sectionItem = null;
		// Taxonomy entries always start enabled, since there is no SectionItem flag to copy.
		this.enabled = true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * <p>
	 * equals(Object o)
	 * </p>
	 * <p>
	 * Two items are equal when their ids are equal.
	 * 
	 * @param o
	 * @return <i>boolean</i>
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;

		if (o instanceof FrontPageItem) {
			FrontPageItem fp = (FrontPageItem) o;
			// Ids from different page types can match: a section with id 7 gives "7", which equals
			// a taxonomy whose id string is "7".
			result = this.getId().equals(fp.getId());
		}
		return result;
	}

	public String getAdZone() {
		String result = null;
		switch (this.pageType) {
		case SECTION:
			result = this.sectionItem.getAdzone();
			break;
		}
		return result;
	}

	public String getId() {
		return getId(this.pageType);
	}

	/**
	 * Section, saved and special pages all use the section's integer id as a string; taxonomy
	 * pages use the taxonomy id unchanged.
	 */
	public String getId(PageType pageType) {
		String result = "";
		switch (pageType) {
		case SECTION:
		case SAVED:
		case SPECIAL:
			result = String.valueOf(this.sectionItem.getId());
			break;
		case TAXONOMY:
			result = this.taxonomyItem.getId();
			break;
		}
		return result;
	}

	public String getName() {
		String result = "";
		switch (this.pageType) {
		case SECTION:
			result = this.sectionItem.getName();
			break;
		case TAXONOMY:
			result = this.taxonomyItem.getName();
			break;
		case SAVED:
			result = "Saved";
			break;
		case SPECIAL:
			result = "JGold";
			break;
		}
		return result;
	}

	public PageType getPageType() {
		return pageType;
	}

	public SectionItem getSectionItem() {
		return sectionItem;
	}

	public TaxonomyItem getTaxonomyItem() {
		return taxonomyItem;
	}

	@Override
	public int hashCode() {
		// Derived from the id so it agrees with equals; a section with id 42 hashes to 31 +
		// "42".hashCode() = 31 + 1662 = 1693.
		return 31 + getId().hashCode();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// Taxonomy entries keep the flag only on this object, since they hold no SectionItem.
		if (this.pageType == PageType.SECTION || this.pageType == PageType.SAVED || this.pageType == PageType.SPECIAL)
			this.sectionItem.setActive(enabled);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.pageType.ordinal());
		out.writeParcelable(this.sectionItem, flags);
		out.writeParcelable(this.taxonomyItem, flags);
		out.writeInt(this.enabled ? 1 : 0);
	}
}
