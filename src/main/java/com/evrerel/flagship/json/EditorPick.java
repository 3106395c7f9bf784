/*
 * Immutable, Serializable holder of four strings that the constructor fixes and getters read back;
 * nothing here parses or validates them.
 */
package com.evrerel.flagship.json;

import java.io.Serializable;

public class EditorPick implements Serializable {
    private final String content;
    private final String mime;
    private final String type;
    private final String url;

    /**
     * Arguments come in the order type, url, content, mime, which differs from the field order.
     */
    public EditorPick(String type, String url, String content, String mime) {
        this.type = type;
        this.url = url;
        this.content = content;
        this.mime = mime;
    }

    public String getContent() {
        return content;
    }

    public String getMime() {
        return mime;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
