/*
 * BaseItem subclass carrying three strings read from the JSON keys content, mime and subtype, each
 * with a getter and a public setter.
 */
package com.evrerel.flagship.json;

import com.google.gson.annotations.SerializedName;

public class EmbedItem extends BaseItem {
    public static final String JSON_NAME = "embed";

    @SerializedName("content")
    private String content;
    @SerializedName("mime")
    private String mime;
    /**
     * The key stays lowercase "subtype", while the accessors are spelled getSubType and
     * setSubType.
     */
    @SerializedName("subtype")
    private String subtype;

    public String getContent() {
        return content;
    }

    public String getMime() {
        return mime;
    }

    public String getSubType() {
        return subtype;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public void setSubType(String subType) {
        this.subtype = subType;
    }
}
