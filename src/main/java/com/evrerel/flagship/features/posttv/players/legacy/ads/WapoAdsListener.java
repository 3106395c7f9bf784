/*
 * Callbacks through which ad code reports errors, ad playback stages and content resumption to the
 * player.
 */
package com.evrerel.flagship.features.posttv.players.legacy.ads;

public interface WapoAdsListener {
  void onPlaybackResumed();

  void onAdError();

  void onAdPlay();

  void onContentResumed();

  void onAdPlaybackStarted();

  void onAdPlaybackMidpointReached();

  void onAdPlaybackCompleted();

  boolean canSkipAd();
}
