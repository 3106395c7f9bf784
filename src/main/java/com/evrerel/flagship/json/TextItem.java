/*
 * Text item holding content and a mime string; mime has a getter but no setter here.
 */
package com.evrerel.flagship.json;

public class TextItem extends BaseItem {

    private String content;
    private String mime;

    public String getContent() {
        return content;
    }

    public String getMime() {
        return mime;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
