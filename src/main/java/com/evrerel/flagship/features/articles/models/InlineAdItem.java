/*
 * Wraps an ad's placement info as a body item, so the adapter counts it as a row and gives it the
 * inline-ad view type.
 */
package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.ArticleModelItem;
import com.evrerel.flagship.features.articles.AdViewInfo;

/** An ad placed between the body's blocks. */
public class InlineAdItem extends ArticleModelItem {
    private final AdViewInfo adViewInfo;

    public InlineAdItem(AdViewInfo adViewInfo) {
        this.adViewInfo = adViewInfo;
    }

    public AdViewInfo getAdViewInfo() {
        return adViewInfo;
    }
}
