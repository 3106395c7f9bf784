/*
 * Holds a sanitized HTML fragment together with its MIME type and subtype. Only content has a
 * setter.
 */
package com.evrerel.flagship.json;

import com.google.gson.annotations.SerializedName;

public class SanatizedHtmlItem extends BaseItem {

    public static final String JSON_NAME = "sanitized_html";
    private String content;
    private String mime;
    /**
     * Gson reads this field from the JSON key subtype, and it keeps the value paragraph when that
     * key is missing.
     */
    @SerializedName("subtype")
    private String subType = "paragraph";

    public SanatizedHtmlItem() {
        super();
    }

    public String getContent() {
        return content;
    }

    public String getMime() {
        return mime;
    }

    public String getSubType() {
        return subType;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
