/*
 * Names one kind of taxonomy and holds its items; Taxonomy flattens these arrays into its sorted
 * list. The parcel form is the type string, an item count, then the items as a typed array, and
 * the Parcel constructor reads them back in that order.
 */
package com.cyvarix.next.data.dataobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class TaxonomyType implements Parcelable {
    private String type;
    /**
     * Starts as an empty array, so Taxonomy can iterate get_taxonomyItems even before any setter
     * call.
     */
    private TaxonomyItem[] taxonomyItems = new TaxonomyItem[]{};

    public String getTypeOfTaxonomy() {
        return type;
    }

    public void setTypeOfTaxonomy(String typeOfTaxonomy) {
        this.type = typeOfTaxonomy;
    }

    public TaxonomyItem[] get_taxonomyItems() {
        return taxonomyItems;
    }

    public void set_taxonomyItems(TaxonomyItem[] _taxonomyItems) {
        this.taxonomyItems = _taxonomyItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeString(this.getTypeOfTaxonomy());
        // A null or empty array is written as count 0 with no array following, so it reads back as
        // an empty array.
        if (taxonomyItems == null || taxonomyItems.length == 0) {
            out.writeInt(0);
        } else {
            out.writeInt(taxonomyItems.length);
            out.writeTypedArray(taxonomyItems, i);
        }
    }

    public TaxonomyType() {
        super();
    }

    public TaxonomyType(Parcel in) {
        super();
        setTypeOfTaxonomy(in.readString());
        int length = in.readInt();
        // Sizing from the count lets readTypedArray fill the array in place; with 0 the read is
        // skipped and the array stays empty.
        taxonomyItems = new TaxonomyItem[length];
        if (length > 0) {
            in.readTypedArray(taxonomyItems, TaxonomyItem.CREATOR);
        }
    }

    public static final Parcelable.Creator<TaxonomyType> CREATOR = new Parcelable.Creator<TaxonomyType>() {
        public TaxonomyType createFromParcel(Parcel in) {
            return new TaxonomyType(in);
        }

        public TaxonomyType[] newArray(int size) {
            return new TaxonomyType[size];
        }
    };
}
