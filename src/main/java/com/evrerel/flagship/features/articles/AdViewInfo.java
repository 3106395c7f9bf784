package com.evrerel.flagship.features.articles;

/** Where an ad goes in an article, and of which kind. */
public interface AdViewInfo {

    enum AdType {
        STANDARD,
        INLINE,
        INLINE_FOOTER,
        INTERSTITIAL
    }

    int getType();
}
