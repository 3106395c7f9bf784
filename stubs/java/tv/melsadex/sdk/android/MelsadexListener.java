// Stand-in for the in-read video ad SDK (its ad service can't be had here). Callbacks of an in-read ad; each does nothing unless overridden.
package tv.melsadex.sdk.android;

public abstract class MelsadexListener {
    public void onAdFailedToLoad(AdFailedReason reason) {
    }

    public void onAdLoaded(float ratio) {
    }

    public void onFullscreenOpen() {
    }
}
