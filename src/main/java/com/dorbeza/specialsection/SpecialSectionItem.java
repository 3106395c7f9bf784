/*
 * Holds one special-section entry's contact, location, image and ranking data, and carries it
 * between Android components as a Parcelable. The private Parcel constructor reads fields in
 * exactly the order writeToParcel writes them, so the two must change together. Nested comparators
 * order lists of items by name, price or rank, ascending or descending. The pager fragment in this
 * document clones each item it receives before handing the list to its adapter.
 */
package com.dorbeza.specialsection;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class SpecialSectionItem implements Parcelable {

    /*
     * Parcelable stuff
     */
    public static final Creator<SpecialSectionItem> CREATOR = new Creator<SpecialSectionItem>() {
        public SpecialSectionItem createFromParcel(Parcel in) {
            return new SpecialSectionItem(in);
        }

        public SpecialSectionItem[] newArray(int size) {
            return new SpecialSectionItem[size];
        }
    };
    /**
     * Fields are package-private, so clone and the comparators read them directly rather than
     * through the getters.
     */
    String phone_number;
    String website;
    String description;
    String notes;
    /**
     * Sort key for PriceComparator and PriceInverseComparator; it is 0 after default construction.
     */
    int price;
    /**
     * Coordinates are stored and parceled as floats, so any extra precision is lost before the
     * value reaches the Parcel.
     */
    float lon;
    float lat;
    /**
     * Sort key for RankComparator and RankInverseComparator.
     */
    int rank;
    String hours;
    String image_url;
    String image_credit;
    String address;
    String image_caption;
    String name;

    /**
     * Every string starts empty rather than null and every number at 0, so the name comparators
     * get a non-null string to call compareToIgnoreCase on.
     */
    public SpecialSectionItem() {
        this.phone_number = "";
        this.website = "";
        this.description = "";
        this.notes = "";
        this.price = 0;
        this.lon = 0;
        this.lat = 0;
        this.rank = 0;
        this.hours = "";
        this.image_url = "";
        this.image_credit = "";
        this.address = "";
        this.image_caption = "";
        this.name = "";
    }

    /**
     * Reads in the same sequence writeToParcel writes: four strings, an int, two floats, an int,
     * then six strings. Reordering either side shifts every later value into the wrong field.
     */
    private SpecialSectionItem(Parcel in) {
        setPhone_number(in.readString());
        setWebsite(in.readString());
        setDescription(in.readString());
        setNotes(in.readString());
        setPrice(in.readInt());
        setLon(in.readFloat());
        setLat(in.readFloat());
        setRank(in.readInt());
        setHours(in.readString());
        setImage_url(in.readString());
        setImage_credit(in.readString());
        setAddress(in.readString());
        setImage_caption(in.readString());
        setName(in.readString());
    }

    @Override
    public SpecialSectionItem clone() throws CloneNotSupportedException {
        // Builds a fresh item and copies each field. Strings are immutable, so sharing their
        // references keeps the copy independent of later setter calls on the original. It does not
        // call super.clone(), so the declared exception is never raised here.
        SpecialSectionItem cloneStationItem = new SpecialSectionItem();
        cloneStationItem.phone_number = this.phone_number;
        cloneStationItem.website = this.website;
        cloneStationItem.description = this.description;
        cloneStationItem.notes = this.notes;
        cloneStationItem.price = this.price;
        cloneStationItem.lon = this.lon;
        cloneStationItem.lat = this.lat;
        cloneStationItem.rank = this.rank;
        cloneStationItem.hours = this.hours;
        cloneStationItem.image_url = this.image_url;
        cloneStationItem.image_credit = this.image_credit;
        cloneStationItem.address = this.address;
        cloneStationItem.image_caption = this.image_caption;
        cloneStationItem.name = this.name;
        return cloneStationItem;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getImage_caption() {
        return image_caption;
    }

    public void setImage_caption(String image_caption) {
        this.image_caption = image_caption;
    }

    public String getImage_credit() {
        return image_credit;
    }

    public void setImage_credit(String image_credit) {
        this.image_credit = image_credit;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public float getLat() {
        return lat;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public float getLon() {
        return lon;
    }

    public void setLon(float lon) {
        this.lon = lon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    /*
     * Parcelable stuff
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This write order is the read contract for the Parcel constructor; a new field must be
        // added at the same place in both.
        out.writeString(getPhone_number());
        out.writeString(getWebsite());
        out.writeString(getDescription());
        out.writeString(getNotes());
        out.writeInt(getPrice());
        out.writeFloat(getLon());
        out.writeFloat(getLat());
        out.writeInt(getRank());
        out.writeString(getHours());
        out.writeString(getImage_url());
        out.writeString(getImage_credit());
        out.writeString(getAddress());
        out.writeString(getImage_caption());
        out.writeString(getName());
    }

    public static class NameLexicographicComparator implements Comparator<SpecialSectionItem> {
        @Override
        public int compare(SpecialSectionItem t1, SpecialSectionItem t2) {
            // Ignores case, so "apple" and "Apple" compare equal.
            return t1.name.compareToIgnoreCase(t2.name);
        }
    }

    public static class NameInverseLexicographicComparator implements Comparator<SpecialSectionItem> {
        @Override
        public int compare(SpecialSectionItem t1, SpecialSectionItem t2) {
            // Negates the ascending result: for "Bar" against "cafe" the base is negative, so this
            // returns a positive value and "cafe" sorts first.
            return -1 * t1.name.compareToIgnoreCase(t2.name);
        }
    }

    public static class PriceComparator implements Comparator<SpecialSectionItem> {
        @Override
        public int compare(SpecialSectionItem t1, SpecialSectionItem t2) {
            // A three-way test rather than subtracting the prices, so extreme values cannot
            // overflow; prices 3 and 5 give -1.
            return (t1.price < t2.price ? -1 : (t1.price == t2.price ? 0 : 1));
        }
    }

    public static class PriceInverseComparator implements Comparator<SpecialSectionItem> {
        @Override
        public int compare(SpecialSectionItem t1, SpecialSectionItem t2) {
            // Flips the sign: prices 3 and 5 give 1, so the higher price comes first.
            return -1 * (t1.price < t2.price ? -1 : (t1.price == t2.price ? 0 : 1));
        }
    }

    public static class RankComparator implements Comparator<SpecialSectionItem> {
        @Override
        public int compare(SpecialSectionItem t1, SpecialSectionItem t2) {
            // Same pattern as price: ranks 2 and 2 give 0, and ranks 1 and 4 give -1.
            return (t1.rank < t2.rank ? -1 : (t1.rank == t2.rank ? 0 : 1));
        }
    }

    public static class RankInverseComparator implements Comparator<SpecialSectionItem> {
        @Override
        public int compare(SpecialSectionItem t1, SpecialSectionItem t2) {
            // Descending rank: ranks 1 and 4 give 1, which places rank 4 ahead.
            return -1 * (t1.rank < t2.rank ? -1 : (t1.rank == t2.rank ? 0 : 1));
        }
    }
}
