/*
 * Holds a key, bucket and masked domain for an advert's remote configuration, transferable by Java
 * serialization or as a Parcel. Instances are filled through setters after the no-argument
 * constructor and appear as values in TemplateAdvertConfig's map.
 */
package com.sollario.reader_sdk.component.object.content.template;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AdvertRemoteConfig implements Serializable, Parcelable {

    private String key;
    private String bucket;
    private String maskedDomain;

    public AdvertRemoteConfig() {
        // No param constructor default
    }

    /**
     * Reads key, bucket, then masked domain, the same order writeToParcel writes them. Any null
     * field round-trips as null.
     */
    protected AdvertRemoteConfig(Parcel in) {
        key = in.readString();
        bucket = in.readString();
        maskedDomain = in.readString();
    }

    public static final Creator<AdvertRemoteConfig> CREATOR = new Creator<AdvertRemoteConfig>() {
        @Override
        public AdvertRemoteConfig createFromParcel(Parcel in) {
            return new AdvertRemoteConfig(in);
        }

        @Override
        public AdvertRemoteConfig[] newArray(int size) {
            return new AdvertRemoteConfig[size];
        }
    };

    public String getBucket() {
        return bucket;
    }

    public String getKey() {
        return key;
    }

    public String getMaskedDomain() {
        return maskedDomain;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMaskedDomain(String maskedDomain) {
        this.maskedDomain = maskedDomain;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any change to this order must be mirrored in the Parcel constructor, or the fields come back
     * swapped.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(bucket);
        dest.writeString(maskedDomain);
    }
}
