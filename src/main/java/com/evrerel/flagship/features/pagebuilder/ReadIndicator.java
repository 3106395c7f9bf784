package com.evrerel.flagship.features.pagebuilder;

/** Shows articles as read. */
public interface ReadIndicator {
    void readArticle(String objectId);
}
