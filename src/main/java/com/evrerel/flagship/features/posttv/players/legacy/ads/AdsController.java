/*
 * Abstract ad source that receives IMA error and ads-loaded callbacks and exposes operations to
 * set the ad tag url, request ads, stop and report availability.
 */
package com.evrerel.flagship.features.posttv.players.legacy.ads;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;

public abstract class AdsController implements AdErrorEvent.AdErrorListener,
  AdsLoader.AdsLoadedListener {

  public abstract void setAdTagUrl(String adTagUrl);

  public abstract String getAdTagUrl();

  public abstract void requestAds();

  public abstract void stop();

  public abstract boolean isAvailable();
}
