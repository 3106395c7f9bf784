/*
 * Stores, without changing them, the position, key, targeting map, content URL and type of one
 * article ad slot. The map is kept as the same reference the caller passed in, so any later change
 * the caller makes to it shows through here.
 */
package com.selrator.ads.articles;

import com.evrerel.flagship.features.articles.AdViewInfo;

import java.util.Map;

public class AdViewInfoImpl implements AdViewInfo {

    private final int adPos, type;
    private final String adKey;
    private final Map<String,String> adTargetsMap;
    private final String contentUrl;

    /**
     * Defaults the type to the ordinal of AdType.INLINE.
     */
    AdViewInfoImpl(int adPos, String adKey, Map<String,String> adTargetsMap, String contentUrl) {
        this(adPos, adKey, adTargetsMap, contentUrl, AdType.INLINE.ordinal());
    }

    AdViewInfoImpl(int adPos, String adKey, Map<String,String> adTargetsMap, String contentUrl, int type) {
        this.adPos = adPos;
        this.adKey = adKey;
        this.adTargetsMap = adTargetsMap;
        this.contentUrl = contentUrl;
        this.type = type;
    }


    public int getPos() {
        return adPos;
    }

    public String getAdKey() {
        return adKey;
    }

    public Map<String, String> getAdTargetsMap() {
        return adTargetsMap;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    @Override
    public int getType() {
        return type;
    }
}
