/*
 * Stores one pull quote's placement, text and attribution as set by the constructor. Only
 * placement can be changed later.
 */
package com.evrerel.flagship.json;

public class PullQuote extends BaseItem {

    public static final String JSON_NAME = "pull_quote";

    private String attribution;
    private String content;
    private String placement;

    /**
     * Values, including nulls, are stored as given. The argument order is placement, content,
     * attribution.
     */
    public PullQuote(String placement, String content, String attribution) {
        super();
        this.placement = placement;
        this.content = content;
        this.attribution = attribution;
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

    public void setPlacement(String placement) {
        this.placement = placement;
    }

}
