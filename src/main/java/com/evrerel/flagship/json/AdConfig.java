/*
 * Four ad flags of a video, read-only; nothing in the class sets them, so each reads false until
 * its field is filled from outside.
 */
package com.evrerel.flagship.json;

/** A video's ad settings. */
public class AdConfig {
    private boolean forceAd;
    private boolean autoPlayPreroll;
    private boolean playAds;
    private boolean playVideoAds;

    public boolean isForceAd() {
        return forceAd;
    }

    public boolean isAutoPlayPreroll() {
        return autoPlayPreroll;
    }

    public boolean isPlayAds() {
        return playAds;
    }

    public boolean isPlayVideoAds() {
        return playVideoAds;
    }
}
