/*
 * Holds one quote's placement, text, attribution and subtype, all set in the constructor.
 * Placement and subtype can be replaced later, while the text and attribution stay fixed.
 */
package com.evrerel.flagship.json;

public class Quote extends BaseItem {

    public static final String JSON_NAME = "quote";
    private String attribution;
    private String content;
    private String placement;
    private String subtype;

    /**
     * The argument order is placement, content, attribution, subtype, which differs from the order
     * of the field declarations. Nulls are kept as given.
     */
    public Quote(String placement, String content, String attribution, String subtype) {
        super();
        this.placement = placement;
        this.content = content;
        this.attribution = attribution;
        this.subtype = subtype;
    }

    public String getAttribution() {
        return attribution;
    }

    public String getContent() {
        return content;
    }

    public String getPlacement() {
        return placement;
    }

    public String getSubType() {
        return subtype;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setSubType(String subType) {
        this.subtype = subType;
    }
}
