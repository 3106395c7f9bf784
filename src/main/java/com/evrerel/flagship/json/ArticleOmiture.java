/*
 * Immutable Serializable holder of five strings, set once through the constructor and read back
 * through getters.
 */
package com.evrerel.flagship.json;

import java.io.Serializable;

public class ArticleOmiture implements Serializable {
  private final String channel;
  private final String pageName;
  private final String contentType;
  private final String contentSource;
  private final String contentAuthor;

  /**
   * Parameters run pageName, channel, contentType, contentSource, contentAuthor, which differs
   * from the field order. Swapping the first two strings mixes up page name and channel without
   * any error.
   */
  public ArticleOmiture(String pageName, String channel, String contentType, String contentSource, String contentAuthor) {
    this.pageName = pageName;
    this.channel = channel;
    this.contentType = contentType;
    this.contentSource = contentSource;
    this.contentAuthor = contentAuthor;

  }

  public String getChannel() {
    return channel;
  }

  public String getContentAuthor() {
    return contentAuthor;
  }

  public String getContentSource() {
    return contentSource;
  }

  public String getContentType() {
    return contentType;
  }

  public String getPageName() {
    return pageName;
  }
}
