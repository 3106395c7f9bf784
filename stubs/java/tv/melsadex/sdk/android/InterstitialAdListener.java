// Stand-in for the in-read video ad SDK (its ad service can't be had here). Callbacks of an interstitial ad.
package tv.melsadex.sdk.android;

public interface InterstitialAdListener {
    void onAdOpened();

    void onAdClosed();
}
