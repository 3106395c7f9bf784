package com.evrerel.adsinf;

/** Told what happens to an ad: loaded, failed, opened, closed, clicked, seen, left the app (each ignored unless overridden). */
public abstract class AdStatusListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }

    public void onAdLeftApplication() {
    }
}
