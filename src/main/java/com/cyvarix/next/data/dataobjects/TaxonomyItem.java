/*
 * Describes one taxonomy entry with two identifiers, a name, a weight, a type string, two long
 * timestamps and a saved flag, parceled field by field. Equality and hashing depend on the string
 * id alone, so two items with the same id but different names or weights are equal and collapse
 * into one in a HashSet. Two static comparators order items by followed date or by weight;
 * Taxonomy uses the weight one to sort its flattened list.
 */
package com.cyvarix.next.data.dataobjects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class TaxonomyItem implements Parcelable {
    private int _Id;
    private String id;
    private String name;
    private int weight;
    private String type;
    private long first_article_last_modified;
    private long topic_date_followed;
    private boolean isSaved;

    public long getFirst_article_last_modified() {
        return first_article_last_modified;
    }

    public void setFirst_article_last_modified(long first_article_last_modified) {
        this.first_article_last_modified = first_article_last_modified;
    }

    public long getTopic_date_followed() {
        return topic_date_followed;
    }

    public void setTopic_date_followed(long topic_date_followed) {
        this.topic_date_followed = topic_date_followed;
    }

    public boolean isSaved() {
        return isSaved;
    }

    public void setSaved(boolean saved) {
        isSaved = saved;
    }

    public int get_Id() {
        return _Id;
    }

    public void set_Id(int _Id) {
        this._Id = _Id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.get_Id());
        out.writeString(this.getId());
        out.writeString(this.getName());
        out.writeInt(this.getWeight());
        out.writeString(this.getType());
        out.writeLong(this.getFirst_article_last_modified());
        out.writeLong(this.getTopic_date_followed());
        // The boolean is stored as a byte, 1 for saved and 0 otherwise, and read back as true for
        // any non-zero byte.
        out.writeByte((byte) (this.isSaved() ? 1 : 0));
    }

    public TaxonomyItem() {
        super();
    }

    /**
     * Must read in the order writeToParcel writes: _Id, id, name, weight, type, the two longs,
     * then the saved byte.
     */
    private TaxonomyItem(Parcel in) {
        super();
        this.set_Id(in.readInt());
        this.setId(in.readString());
        this.setName(in.readString());
        this.setWeight(in.readInt());
        this.setType(in.readString());
        this.setFirst_article_last_modified(in.readLong());
        this.setTopic_date_followed(in.readLong());
        this.setSaved(in.readByte() != 0);
    }

    public static final Creator<TaxonomyItem> CREATOR = new Creator<TaxonomyItem>() {
        public TaxonomyItem createFromParcel(Parcel in) {
            return new TaxonomyItem(in);
        }

        public TaxonomyItem[] newArray(int size) {
            return new TaxonomyItem[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TaxonomyItem)) {
            return false;
        }
        TaxonomyItem n = (TaxonomyItem) o;
        // Two items whose ids are both null are equal; otherwise the ids must match by
        // String.equals, while _Id, name and weight play no part.
        return n.getId() == null ? this.id == null : n.getId().equals(this.id);
    }

    @Override
    public int hashCode() {
        // Uses the same id as equals, returning 0 for a null id, so equal items always share a
        // hash code.
        return id != null ? id.hashCode() : 0;
    }

    public static Comparator<TaxonomyItem> TopicFollowedDateComparator = new Comparator<TaxonomyItem>() {

        @Override
        public int compare(TaxonomyItem lhs, TaxonomyItem rhs) {

            // A positive diff means rhs was followed later and returns -1, putting lhs first, so
            // the earliest followed date comes first: lhs 100 and rhs 300 give diff 200 and -1.
            long diff = rhs.getTopic_date_followed() - lhs.getTopic_date_followed();
            if (diff > 0) {
                return -1;
            } else if (diff < 0) {
                return 1;
            } else {
                return 0;
            }

        }
    };

    public static Comparator<TaxonomyItem> TopicWeightComparator = new Comparator<TaxonomyItem>() {

        @Override
        public int compare(TaxonomyItem lhs, TaxonomyItem rhs) {

            // Here a positive diff returns 1, the reverse of the date comparator, so heavier items
            // come first: lhs weight 2 and rhs 7 give diff 5, return 1, and place rhs before lhs.
            long diff = rhs.getWeight() - lhs.getWeight();
            if (diff > 0) {
                return 1;
            } else if (diff < 0) {
                return -1;
            } else {
                return 0;
            }

        }
    };
}
