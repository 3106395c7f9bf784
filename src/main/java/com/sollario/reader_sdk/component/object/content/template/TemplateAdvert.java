/*
 * Describes one advert slot in a template by id, type, format and section, with a configuration
 * per orientation key. It is Parcelable and Serializable. Its orientation map holds
 * TemplateAdvertConfig values, which in turn hold AdvertRemoteConfig maps, so parceling walks the
 * whole tree.
 */
package com.sollario.reader_sdk.component.object.content.template;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

public class TemplateAdvert implements Parcelable, Serializable {

    private String id;
    private String type;
    private String format;
    private String section;
    /**
     * Maps an orientation key to that orientation's advert config. The map may be null.
     */
    private HashMap<String, TemplateAdvertConfig> orientation;

    public TemplateAdvert() {
        // No param constructor
    }

    /**
     * The strings are read in the order they were written, then the map. The TemplateAdvertConfig
     * class loader lets Parcel rebuild the map's values, and a null map written by writeMap comes
     * back as null.
     */
    protected TemplateAdvert(Parcel in) {
        id = in.readString();
        type = in.readString();
        format = in.readString();
        section = in.readString();
        orientation = in.readHashMap(TemplateAdvertConfig.class.getClassLoader());
    }

    public static final Creator<TemplateAdvert> CREATOR = new Creator<TemplateAdvert>() {
        @Override
        public TemplateAdvert createFromParcel(Parcel in) {
            return new TemplateAdvert(in);
        }

        @Override
        public TemplateAdvert[] newArray(int size) {
            return new TemplateAdvert[size];
        }
    };

    public String getType() {
        return type;
    }

    public String getFormat() {
        return format;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the stored map itself, so changes the caller makes affect this advert.
     */
    public HashMap<String, TemplateAdvertConfig> getOrientation() {
        return orientation;
    }

    public String getSection() {
        return section;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOrientation(HashMap<String, TemplateAdvertConfig> orientation) {
        this.orientation = orientation;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(format);
        dest.writeString(section);
        // The map goes last, matching the Parcel constructor. Each TemplateAdvertConfig value
        // writes itself, including its own nested map.
        dest.writeMap(orientation);
    }
}
