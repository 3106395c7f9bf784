/*
 * Parcelable record for one taxonomy topic, carrying two ids, a name, a weight, a type, two
 * timestamps and a saved flag. writeToParcel and the private Parcel constructor must use the same
 * field order and types, since the parcel holds no field names. Two static comparators sort topics
 * by weight, largest first, or by followed date, oldest first. Equality and hash code use only the
 * string id.
 */
package com.dorbeza.specialsection;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class TaxonomyItem implements Parcelable {

    public static final Parcelable.Creator<TaxonomyItem> CREATOR = new Parcelable.Creator<TaxonomyItem>() {
        public TaxonomyItem createFromParcel(Parcel in) {
            return new TaxonomyItem(in);
        }

        public TaxonomyItem[] newArray(int size) {
            return new TaxonomyItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(get_Id());
        dest.writeString(getId());
        dest.writeString(getName());
        dest.writeInt(getWeight());
        dest.writeString(getType());
        dest.writeLong(getFirst_article_last_modified());
        dest.writeLong(getTopic_date_followed());
        // The boolean travels as one byte, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte((byte) (isSaved ? 1 : 0));
    }

    /**
     * Define null Constructor
     */
    public TaxonomyItem() {
    }

    private TaxonomyItem(Parcel in) {
        set_Id(in.readInt());
        setId(in.readString());
        setName(in.readString());
        setWeight(in.readInt());
        setType(in.readString());
        setFirst_article_last_modified(in.readLong());
        setTopic_date_followed(in.readLong());
        setSaved(in.readByte() != 0);
    }

    /**
     * Sets every field except topic_date_followed, which keeps Java's default of 0.
     */
    public TaxonomyItem(String theId, String theName) {
        this.id = theId;
        this.name = theName;
        this._Id = 0;
        this.weight = 0;
        this.type = "";
        this.isSaved = false;
        this.first_article_last_modified = 0L;
    }

    private int _Id;
    private String id;
    private String name;
    private int weight;
    private String type;
    private boolean isSaved;

    private long first_article_last_modified;
    private long topic_date_followed;

    /**
     * Sorts by weight, largest first: with c1 weight 3 and c2 weight 5, delta is 2 and the result
     * is 1, so c1 is placed after c2.
     */
    public static Comparator<TaxonomyItem> TopicWeightComparator = new Comparator<TaxonomyItem>() {

        public int compare(TaxonomyItem c1, TaxonomyItem c2) {
            long delta;
            int result;

            delta = c2.getWeight() - c1.getWeight();

            if (delta > 0) result = 1;
            else if (delta < 0) result = -1;
            else result = 0;

            return result;

        }
    };

    /**
     * Sorts by followed date, oldest first: with c1 at 100 and c2 at 200, delta is 100 and the
     * result is -1, so c1 comes first.
     */
    public static Comparator<TaxonomyItem> TopicFollowedDateComparator = new Comparator<TaxonomyItem>() {

        public int compare(TaxonomyItem c1, TaxonomyItem c2) {
            long delta;
            int result;

            delta = c2.getTopic_date_followed() - c1.getTopic_date_followed();

            if (delta > 0) result = -1;
            else if (delta < 0) result = 1;
            else result = 0;

            return result;

        }
    };

    /**
     * Two items are equal when their string ids match, whatever the name, weight or other fields.
     */
    @Override
    public boolean equals(Object o) {
        TaxonomyItem item = (TaxonomyItem)o;
        return (item.getId().equals(this.id));
    }

    @Override
    public int hashCode() {
        // Hashes only the id, as equals compares only the id; a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    public long getFirst_article_last_modified() {
        return this.first_article_last_modified;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public long getTopic_date_followed() {
        return this.topic_date_followed;
    }

    public String getType() {
        return this.type;
    }

    public int getWeight() {
        return weight;
    }

    public boolean isSaved() {return isSaved;}

    public void setFirst_article_last_modified(final long in) {
        this.first_article_last_modified = in;
    }

    public void setId(final String in) {
        this.id = in;
    }

    public void setName(final String in) {
        this.name = in;
    }

    public void setSaved(boolean in) {this.isSaved = in;}

    public void setTopic_date_followed(final long in) {
        this.topic_date_followed = in;
    }

    public void setType(final String in) {
        this.type = in;
    }

    public void setWeight(final int in) {
        this.weight = in;
    }

    public int get_Id() {
        return _Id;
    }

    public void set_Id(int in) {
        this._Id = in;
    }
}
