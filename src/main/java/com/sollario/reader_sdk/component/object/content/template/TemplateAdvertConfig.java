/*
 * Holds one orientation's advert settings: a URL, a type, a content URL and its original form,
 * plus remote configurations keyed by string. It travels as a Parcel inside TemplateAdvert's
 * orientation map. Its own map nests AdvertRemoteConfig entries, which are written and read with
 * Parcel's generic map calls.
 */
package com.sollario.reader_sdk.component.object.content.template;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

public class TemplateAdvertConfig implements Parcelable, Serializable {

    private String url;
    private String type;
    private String contentUrlOriginal;
    private String contentUrl;
    private HashMap<String, AdvertRemoteConfig> remoteConfigs;

    public TemplateAdvertConfig() {
        // No param constructor
    }

    /**
     * Field order here must mirror writeToParcel. The map comes last, and its values are rebuilt
     * with the AdvertRemoteConfig class loader.
     */
    protected TemplateAdvertConfig(Parcel in) {
        url = in.readString();
        type = in.readString();
        contentUrlOriginal = in.readString();
        contentUrl = in.readString();
        remoteConfigs = in.readHashMap(AdvertRemoteConfig.class.getClassLoader());
    }

    public static final Creator<TemplateAdvertConfig> CREATOR = new Creator<TemplateAdvertConfig>() {
        @Override
        public TemplateAdvertConfig createFromParcel(Parcel in) {
            return new TemplateAdvertConfig(in);
        }

        @Override
        public TemplateAdvertConfig[] newArray(int size) {
            return new TemplateAdvertConfig[size];
        }
    };

    public String getContentUrl() {
        return contentUrl;
    }

    public String getContentUrlOriginal() {
        return contentUrlOriginal;
    }

    /**
     * Returns the stored map itself, not a copy.
     */
    public HashMap<String, AdvertRemoteConfig> getRemoteConfigs() {
        return remoteConfigs;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setContentUrlOriginal(String contentUrlOriginal) {
        this.contentUrlOriginal = contentUrlOriginal;
    }

    public void setRemoteConfigs(HashMap<String, AdvertRemoteConfig> remoteConfigs) {
        this.remoteConfigs = remoteConfigs;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(type);
        dest.writeString(contentUrlOriginal);
        dest.writeString(contentUrl);
        // writeMap writes a size and then each key and value as tagged entries. A null map is
        // written as size -1, which readHashMap turns back into null.
        dest.writeMap(remoteConfigs);
    }
}
