package com.evrerel.flagship.json;

/** An item of an article's body, of the kind its "type" names. */
public interface Item {

    String getType();

    boolean isHeader();

    Integer getTopPadding();

    Integer getBottomPadding();
}
