package com.evrerel.adsinf;

/** Told what happens to an ad: loaded, failed, opened, closed, clicked, seen, left the app. */
public interface AdStatusListener {

    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdOpened();

    void onAdClosed();

    void onAdClicked();

    void onAdImpression();

    void onAdLeftApplication();
}
