package com.dorbeza.fragments;

import com.evrerel.flagship.features.articles.AdViewInfo;

/**
 * An ad page of the photo gallery: the article's ad key and the page it shows in.
 */
public class AdGalleryViewInfo implements AdViewInfo {

    private final String adKey;
    private final String pageUrl;

    public AdGalleryViewInfo(String adKey, String pageUrl) {
        this.adKey = adKey;
        this.pageUrl = pageUrl;
    }

    public String getAdKey() {
        return adKey;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    @Override
    public int getType() {
        return AdType.INLINE.ordinal();
    }
}
