/*
 * Describes one video variant by its URL and content type, the latter read from the JSON key
 * content_type.
 */
package com.evrerel.flagship.json;

import com.google.gson.annotations.SerializedName;

public class Variant {

    @SerializedName("content_type")
    private String contentType;
    private int bitrate;
    private String url;

    public String getContentType() {
        return contentType;
    }

    public String getUrl() {
        return url;
    }
}
