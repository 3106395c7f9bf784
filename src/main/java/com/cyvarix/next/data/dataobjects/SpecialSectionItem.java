/*
 * Holds one listing entry of text fields, a price, a rank and float coordinates, and moves it
 * between Android components as a Parcelable. writeToParcel and the private Parcel constructor
 * must handle the fourteen fields in the same order, because parcel values carry no names; CREATOR
 * hands each parcel to that constructor. clone makes a field-by-field copy, and six nested
 * comparators give ascending and descending orders by price, rank or case-insensitive name for
 * list sorting.
 */
package com.cyvarix.next.data.dataobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class SpecialSectionItem implements Parcelable {

    /**
     * Every field starts as an empty string or zero, so a freshly constructed item holds no null
     * until a setter or a parcel read stores one.
     */
    String phone_number = "";
    String website = "";
    String description = "";
    String notes = "";
    int price = 0;
    /**
     * Coordinates are kept as float and written with writeFloat, so they have single precision
     * both in memory and across the parcel.
     */
    float lon = 0f;
    float lat = 0f;
    int rank = 0;
    String hours = "";
    String image_url = "";
    String image_credit = "";
    String address = "";
    String image_caption = "";
    String name = "";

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

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public float getLon() {
        return lon;
    }

    public void setLon(float lon) {
        this.lon = lon;
    }

    public float getLat() {
        return lat;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getImage_credit() {
        return image_credit;
    }

    public void setImage_credit(String image_credit) {
        this.image_credit = image_credit;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getImage_caption() {
        return image_caption;
    }

    public void setImage_caption(String image_caption) {
        this.image_caption = image_caption;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SpecialSectionItem() {
        super();
    }

    /**
     * Reads values in exactly the order writeToParcel writes them: four strings, price, lon, lat,
     * rank, then six strings. Moving or adding a field on one side only shifts every later read
     * onto the wrong value.
     */
    private SpecialSectionItem(Parcel in){
        this.setPhone_number(in.readString());
        this.setWebsite(in.readString());
        this.setDescription(in.readString());
        this.setNotes(in.readString());
        this.setPrice(in.readInt());
        this.setLon(in.readFloat());
        this.setLat(in.readFloat());
        this.setRank(in.readInt());
        this.setHours(in.readString());
        this.setImage_url(in.readString());
        this.setImage_credit(in.readString());
        this.setAddress(in.readString());
        this.setImage_caption(in.readString());
        this.setName(in.readString());
    }

    /**
     * Builds the copy through the public constructor and assigns each field; strings are
     * immutable, so sharing them is harmless, and later setter calls on the copy leave the
     * original unchanged.
     */
    public SpecialSectionItem clone() throws CloneNotSupportedException {
        SpecialSectionItem clone = new SpecialSectionItem();
        clone.phone_number = this.phone_number;
        clone.website = this.website;
        clone.description = this.description;
        clone.notes = this.notes;
        clone.price = this.price;
        clone.lon = this.lon;
        clone.lat = this.lat;
        clone.rank = this.rank;
        clone.hours = this.hours;
        clone.image_url = this.image_url;
        clone.image_credit = this.image_credit;
        clone.address = this.address;
        clone.image_caption = this.image_caption;
        clone.name = this.name;
        return clone;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeString(this.getPhone_number());
        out.writeString(this.getWebsite());
        out.writeString(this.getDescription());
        out.writeString(this.getNotes());
        out.writeInt(this.getPrice());
        out.writeFloat(this.getLon());
        out.writeFloat(this.getLat());
        out.writeInt(this.getRank());
        out.writeString(this.getHours());
        out.writeString(this.getImage_url());
        out.writeString(this.getImage_credit());
        out.writeString(this.getAddress());
        out.writeString(this.getImage_caption());
        out.writeString(this.getName());
    }

    /**
     * Android uses CREATOR to rebuild items, and arrays of them, from a parcel; it is the only
     * caller of the private Parcel constructor.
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
     * Class to accomplish an Price ASC sort.
     */
    public static class PriceComparator implements java.util.Comparator<SpecialSectionItem> {

        public int compare(SpecialSectionItem o1, SpecialSectionItem o2) {
            // Comparing with < and == yields -1, 0 or 1 without subtraction, so no int overflow
            // can occur; prices 3 and 5 give -1 and put the 3 first.
            return o1.price < o2.price ? -1 : o1.price == o2.price ? 0 : 1;
        }
    }

    /**
     * Class to accomplish an Price DESC sort.
     */
    public static class PriceInverseComparator implements java.util.Comparator<SpecialSectionItem> {

        public int compare(SpecialSectionItem o1, SpecialSectionItem o2) {
            // Negates the ascending result; u is only -1, 0 or 1, so negation is exact, and prices
            // 3 and 5 give 1 and put the 5 first.
            int u = o1.price < o2.price ? -1 : o1.price == o2.price ? 0 : 1;
            return -u;
        }
    }

    /**
     * Class to accomplish an Rank ASC sort.
     */
    public static class RankComparator implements java.util.Comparator<SpecialSectionItem> {

        public int compare(SpecialSectionItem o1, SpecialSectionItem o2) {
            // Lowest rank first; equal ranks return 0, so a stable sort such as Collections.sort
            // keeps their existing order.
            return o1.rank < o2.rank ? -1 : o1.rank == o2.rank ? 0 : 1;
        }
    }

    /**
     * Class to accomplish an Rank DESC sort.
     */
    public static class RankInverseComparator implements java.util.Comparator<SpecialSectionItem> {

        public int compare(SpecialSectionItem o1, SpecialSectionItem o2) {
            // Highest rank first, by negating the ascending result.
            int u = o1.rank < o2.rank ? -1 : o1.rank == o2.rank ? 0 : 1;
            return -u;
        }
    }

    /**
     * Class to accomplish an Lexicographic ASC sort.
     */
    public static class NameLexicographicComparator implements java.util.Comparator<SpecialSectionItem> {

        public int compare(SpecialSectionItem o1, SpecialSectionItem o2) {
            // Case is ignored, so "apple" and "Apple" tie and "apple" sorts before "Banana"; a
            // null name in either item throws NullPointerException.
            return o1.name.compareToIgnoreCase(o2.name);
        }
    }

    /**
     * Class to accomplish an Lexicographic DESC sort.
     */
    public static class NameInverseLexicographicComparator implements java.util.Comparator<SpecialSectionItem> {

        public int compare(SpecialSectionItem o1, SpecialSectionItem o2) {
            // Reverses the case-insensitive order, so "Banana" now sorts before "apple".
            int u = o1.name.compareToIgnoreCase(o2.name);
            return -u;
        }
    }
}
