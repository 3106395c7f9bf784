/*
 * Common base for article items, holding the type string, optional top and bottom padding, and a
 * header flag that the Item getters expose.
 */
package com.evrerel.flagship.json;

import com.google.gson.annotations.SerializedName;

public abstract class BaseItem implements Item {
  public static final int PADDING_TOP_POSITION = 0;
  public static final int PADDING_BOTTOM_POSITION = 1;

  protected String type;

  /**
   * Boxed, so an absent padding reads as null and callers can tell a padding that was not given
   * from a padding of 0.
   */
  protected Integer paddingTop;

  protected Integer paddingBottom;

  /**
   * Read from the JSON key "isHeader"; it stays false when the key is absent.
   */
  @SerializedName("isHeader")
  private boolean header = false;

  @Override
  public Integer getBottomPadding() {
    return paddingBottom;
  }

  @Override public Integer getTopPadding() {
    return paddingTop;
  }

  @Override public String getType() {
    return type;
  }

  @Override
  public boolean isHeader() {
    return header;
  }

  public void setIsHeader(boolean b) {
    header = b;
  }
}
