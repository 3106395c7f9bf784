/*
 * BaseItem subclass whose content is an array of strings, plus mime and subtype.
 */
package com.evrerel.flagship.json;

import com.google.gson.annotations.SerializedName;

public class ListItem extends BaseItem {
    public static final String JSON_NAME = "list";

    private String[] content;
    private String mime;
    /**
     * "paragraph" is kept when the JSON has no subtype key and the object is made through its
     * constructor.
     */
    @SerializedName("subtype")
    private String subType = "paragraph";

    public String[] getContent() {
        return content;
    }

    public String getMime() {
        return mime;
    }

    public String getSubType() {
        return subType;
    }

    public void setContent(String[] content) {
        this.content = content;
    }
}
