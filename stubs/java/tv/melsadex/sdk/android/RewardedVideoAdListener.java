// Stand-in for the in-read video ad SDK (its ad service can't be had here). Callbacks of a rewarded video ad.
package tv.melsadex.sdk.android;

public interface RewardedVideoAdListener {
    void onRewardedAdOpened();

    void onRewardedAdClosed();
}
