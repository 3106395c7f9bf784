/*
 * Holds a quote's text, attribution and subtype, with an int float position converted once in the
 * constructor from its string form by Utils.floatPositionToIntValue. The other fields start null
 * and are filled through setters.
 */
package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.ArticleModelItem;
import com.evrerel.flagship.features.articles.Utils;

public class QuoteItem extends ArticleModelItem {

    private String attribution;
    private String content;
    private String subType;
    /**
     * Public with no accessor; after construction it can be read or overwritten directly.
     */
    public int floatPosition;

    /**
     * This is the only constructor, so every quote has to be given a float position string when it
     * is created.
     */
    public QuoteItem(String floatPosition) {
        this.floatPosition = Utils.floatPositionToIntValue(floatPosition);
    }

    public String getAttribution() {
        return attribution;
    }

    public String getContent() {
        return content;
    }

    public String getSubType() {
        return subType;
    }

    public void setAttribution(String attribution) {
        this.attribution = attribution;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

}
