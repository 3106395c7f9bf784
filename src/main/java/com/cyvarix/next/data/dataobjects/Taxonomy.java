/*
 * Groups taxonomy types and keeps allTaxonomyItems, one list of every type's items sorted heaviest
 * weight first. The list is rebuilt whenever the types change, through set_taxonomyTypes or the
 * Parcel constructor, because only the types are parceled.
 */
package com.cyvarix.next.data.dataobjects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;

public class Taxonomy implements Parcelable {
    private TaxonomyType[] taxonomyTypes = new TaxonomyType[]{};
    private ArrayList<TaxonomyItem> allTaxonomyItems = new ArrayList<TaxonomyItem>();

    /**
     * Flattens the items of every type into allTaxonomyItems. The list is cleared first, so it
     * holds only the current types' items.
     */
    private void setSortAllTaxonomyItems() {
        allTaxonomyItems.clear();
        for (TaxonomyType aType : taxonomyTypes) {
            Collections.addAll(allTaxonomyItems, aType.get_taxonomyItems());
        }
        // TopicWeightComparator puts larger weights first, so an item of weight 7 precedes one of
        // weight 2 whatever their types.
        Collections.sort(this.allTaxonomyItems, TaxonomyItem.TopicWeightComparator);
    }

    public TaxonomyType[] get_taxonomyTypes() {
        return taxonomyTypes;
    }

    /**
     * A null array makes the rebuild loop throw NullPointerException; pass an empty array for no
     * types.
     */
    public void set_taxonomyTypes(TaxonomyType[] _taxonomyTypes) {
        this.taxonomyTypes = _taxonomyTypes;
        setSortAllTaxonomyItems();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Null and empty both go out as a count of 0, so either comes back as an empty array.
        if (taxonomyTypes == null || taxonomyTypes.length == 0) {
            out.writeInt(0);
        } else {
            out.writeInt(taxonomyTypes.length);
            out.writeTypedArray(taxonomyTypes, flags);
        }

    }

    public Taxonomy() {
        super();
    }

    /**
     * The count sizes the array that readTypedArray fills; the flattened list is then rebuilt
     * because it is not in the parcel.
     */
    private Taxonomy(Parcel in) {
        super();
        int length = in.readInt();
        taxonomyTypes = new TaxonomyType[length];
        if (length > 0) {
            in.readTypedArray(taxonomyTypes, TaxonomyType.CREATOR);
        }
        setSortAllTaxonomyItems();
    }

    public static final Parcelable.Creator<Taxonomy> CREATOR = new Parcelable.Creator<Taxonomy>() {
        public Taxonomy createFromParcel(Parcel in) {
            return new Taxonomy(in);
        }

        public Taxonomy[] newArray(int size) {
            return new Taxonomy[size];
        }
    };


}
