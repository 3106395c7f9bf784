package com.evrerel.flagship.content.search;

/** A result of the search: the story's headlines, picture, link, byline, date, blurb and kind. */
public interface SearchResultItem {

    String getHeadline();

    String getWebHeadline();

    String getThumbUrl();

    String getUrl();

    /** The story's link in the given form (e.g. a URL pattern). */
    String getUrl(String format);

    String getSystemId();

    String getByLine();

    Long getDisplayDateTime();

    String getBlurb();

    String getContentType();

    String getAccessLevel();
}
