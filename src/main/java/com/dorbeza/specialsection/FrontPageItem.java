/*
 * Parcelable wrapper that presents either a SectionItem or a TaxonomyItem as one front page entry,
 * with pageType deciding which backing object supplies the id, name and ad zone. Identity is the
 * id string alone, so equals and hashCode agree even across page types. The enabled state starts
 * from the section's active flag, or true for taxonomy entries, and setEnabled mirrors changes
 * into the section.
 */
package com.dorbeza.specialsection;

import android.os.Parcel;
import android.os.Parcelable;

public class FrontPageItem implements Parcelable {

	public enum PageType {
		SECTION,
		TAXONOMY,
		SAVED,
        SPECIAL
	}

    public static final String SPECIAL_SECTION_NAME = "JGold";
    public static final String SAVED_SECTION_NAME = "Saved";

	/**
	 * Parcelled as its ordinal, so reordering PageType changes how existing parcels are read back.
	 */
	private PageType pageType;
	private SectionItem sectionItem;
	private TaxonomyItem taxonomyItem;
	private boolean enabled;

	public static final Parcelable.Creator<FrontPageItem> CREATOR = new Parcelable.Creator<FrontPageItem>() {
		@Override
		public FrontPageItem createFromParcel(Parcel in) {
			return new FrontPageItem(in);
		}

		@Override
		public FrontPageItem[] newArray(int size) {
			return new FrontPageItem[size];
		}
	};

	/**
	 * enabled is read last, as writeToParcel writes it.
	 */
	private FrontPageItem(Parcel in) {
		this.pageType = PageType.values()[in.readInt()];
		this.sectionItem = in.readParcelable(SectionItem.class.getClassLoader());
		this.taxonomyItem = in.readParcelable(TaxonomyItem.class.getClassLoader());
		this.enabled = in.readInt() != 0;
	}

	/**
	 * A null section is replaced by a default SectionItem, which is active, so the entry starts
	 * enabled.
	 */
	public FrontPageItem(PageType pageType, SectionItem sectionItem) {
		this.pageType = pageType;
		if (sectionItem == null) {
			sectionItem = new SectionItem();
		}
		this.sectionItem = sectionItem;
		this.taxonomyItem = null;
		this.enabled = sectionItem.isActive();
	}

	public FrontPageItem(SectionItem sectionItem) {
		this.pageType = PageType.SECTION;
		if (sectionItem == null) {
			sectionItem = new SectionItem();
		}
		this.sectionItem = sectionItem;
		this.taxonomyItem = null;
		this.enabled = sectionItem.isActive();
	}

	/**
	 * Taxonomy entries have no section, so sectionItem stays null; getAdZone returns null for
	 * every type except SECTION.
	 */
	public FrontPageItem(TaxonomyItem taxonomyItem) {
		this.pageType = PageType.TAXONOMY;
		if (taxonomyItem == null) {
			taxonomyItem = new TaxonomyItem();
		}
		this.taxonomyItem = taxonomyItem;
		this.sectionItem = null;
		this.enabled = true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof FrontPageItem) {
			FrontPageItem other = (FrontPageItem) o;
			// Compares ids only, so a section with id 5 and a taxonomy entry with id "5" are
			// equal.
			return this.getId().equals(other.getId());
		}
		return false;
	}

	public String getAdZone() {
		switch (this.pageType) {
			case SECTION:
				return this.sectionItem.getAdzone();
			default:
				return null;
		}
	}

	public String getId() {
		switch (this.pageType) {
			case SPECIAL:
			case SAVED:
			case SECTION:
				// Section-backed types return the numeric section id as text.
				return String.valueOf(this.sectionItem.getId());
			case TAXONOMY:
				return this.taxonomyItem.getId();
			default:
				return "";
		}
	}

	public String getName() {
		switch (this.pageType) {
			case SECTION:
				return this.sectionItem.getName();
			case TAXONOMY:
				return this.taxonomyItem.getName();
            case SAVED:
                return SAVED_SECTION_NAME;
			case SPECIAL:
				// The same text as SPECIAL_SECTION_NAME.
				return "JGold";
			default:
				return "";
		}
	}

	public PageType getPageType() {
		return this.pageType;
	}

	public SectionItem getSectionItem() {
		return this.sectionItem;
	}

	public TaxonomyItem getTaxonomyItem() {
		return this.taxonomyItem;
	}

	@Override
	public int hashCode() {
		// Derived from getId, as equals is, so equal items share a hash.
		return getId().hashCode() + 31;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// SECTION, SAVED and SPECIAL write through to the backing SectionItem.
		if (this.pageType == PageType.SECTION || this.pageType == PageType.SAVED || this.pageType == PageType.SPECIAL) {
			this.sectionItem.setActive(enabled);
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order written here must match the Parcel constructor: page type, section,
		// taxonomy, then the enabled flag.
		dest.writeInt(this.pageType.ordinal());
		dest.writeParcelable(this.sectionItem, flags);
		dest.writeParcelable(this.taxonomyItem, flags);
		dest.writeInt(this.enabled ? 1 : 0);
	}
}
