/*
 * Drives the IMA SDK for one player. The constructor creates an ads loader and registers this
 * object for its load and error callbacks; requestAds sends a request for the stored ad tag url,
 * and when the loader returns an ads manager this class initializes it and listens to its events.
 * Those events become WapoAdsListener calls, with LOADED starting ad playback and
 * ALL_ADS_COMPLETED destroying the manager. setAdTagUrl must be called before requestAds, because
 * the request reads the field when it is built. stop detaches the listeners and destroys the
 * current manager.
 */
package com.evrerel.flagship.features.posttv.players.legacy.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.evrerel.flagship.features.posttv.players.legacy.Logger;

public class AdsControllerImpl extends AdsController implements AdEvent.AdEventListener {

  private AdsLoader adsLoader;
  private ImaSdkFactory sdkFactory;
  private ImaSdkSettings sdkSettings;

  private String adTagUrl;

  private ViewGroup adContainer;
  private VideoAdPlayer adPlayer;

  private AdsManager adsManager;
  private WapoAdsListener adsListener;

  public AdsControllerImpl(Context context, WapoAdsListener adsListener,
                           VideoAdPlayer adPlayer, ViewGroup adContainer) {

    this.adsListener = adsListener;

    sdkFactory = ImaSdkFactory.getInstance();
    // getImaSdkSettings uses sdkFactory, so the factory must be assigned on the line before.
    adsLoader = sdkFactory.createAdsLoader(context, getImaSdkSettings());
    adsLoader.addAdErrorListener(this);
    // Loader callbacks arrive in this object's onAdError and onAdsManagerLoaded.
    adsLoader.addAdsLoadedListener(this);

    this.adPlayer = adPlayer;
    this.adContainer = adContainer;
  }

  private AdsRequest buildAdsRequest() {
    // Create a new AdDisplayContainer for this request.
    AdDisplayContainer adDisplayContainer = sdkFactory.createAdDisplayContainer();
    // Ads render through the supplied player into the supplied container view, both fixed at
    // construction.
    adDisplayContainer.setPlayer(adPlayer);

    adDisplayContainer.setAdContainer(adContainer);

    Logger.i("Requesting ads with this ad tag url: %s", adTagUrl);

    AdsRequest request = sdkFactory.createAdsRequest();
    request.setAdTagUrl(adTagUrl);
    request.setAdDisplayContainer(adDisplayContainer);

    return request;
  }

  private ImaSdkSettings getImaSdkSettings() {
    // Settings are created on first use and cached afterwards.
    if (sdkSettings == null) {
       sdkSettings= sdkFactory.createImaSdkSettings();
    }
    return sdkSettings;
  }


  @Override
  public void setAdTagUrl(String adTagUrl) {
    this.adTagUrl = adTagUrl;
  }

  @Override
  public String getAdTagUrl() {
    return adTagUrl;
  }

  @Override
  public boolean isAvailable() {
    Logger.i("isAvailable: " + (sdkFactory != null) );
    // Only checks that the factory was obtained; the constructor sets it, so this is true after
    // construction unless getInstance returned null.
    return (sdkFactory != null);
  }

  @Override
  public void onAdError(AdErrorEvent adErrorEvent) {
    Logger.i("AdErrorEvent: " + (adErrorEvent.getError() != null
                                  ? adErrorEvent.getError().getMessage()
                                  : ""));
    // The listener is told only that an error happened; the message goes to the log alone.
    adsListener.onAdError();
  }

  @Override
  public void onAdEvent(AdEvent adEvent) {
    Logger.i("Ad Event:" + adEvent.getType());

    // Events are dropped while either the listener or the current manager is missing.
    if (adsListener != null && adsManager != null) {
      switch (adEvent.getType()) {
        case LOADED:
          // AdEventType.LOADED will be fired when ads are ready to be played.
          // AdsManager.start() begins ad playback.
          adsManager.start();
          break;
        case CONTENT_PAUSE_REQUESTED:
          adsListener.onAdPlay();
          break;
        case CONTENT_RESUME_REQUESTED:
          adsListener.onContentResumed();
          break;
        case STARTED:
          adsListener.onAdPlaybackStarted();
          break;
        case MIDPOINT:
          adsListener.onAdPlaybackMidpointReached();
          break;
        case COMPLETED:
          adsListener.onAdPlaybackCompleted();
          break;
        case ALL_ADS_COMPLETED:
          //Must destroy adsManager after ads have played
          adsManager.destroy();
          break;
        case RESUMED:
          adsListener.onPlaybackResumed();
          break;
        default:
          break;
      }
    }
  }

  @Override
  public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
    Logger.i("Ads loaded!");

    // A manager from an earlier request is detached and destroyed before the new one replaces it,
    // so it cannot send more events here.
    if (adsManager != null) {
      adsManager.removeAdErrorListener(this);
      adsManager.removeAdEventListener(this);
      adsManager.destroy();
    }

    adsManager = adsManagerLoadedEvent.getAdsManager();

    // Attach event and error event listeners.
    adsManager.addAdErrorListener(this);
    adsManager.addAdEventListener(this);
    // init prepares the ads; playback begins only when the LOADED event reaches onAdEvent and
    // calls start.
    adsManager.init();
  }

  @Override
  public void requestAds() {
    // Every call builds a new request and display container from the current fields.
    adsLoader.requestAds(buildAdsRequest());
  }

  @Override
  public void stop() {
    Logger.i("stop");

    if (adsLoader != null) {
      adsLoader.removeAdErrorListener(this);
      adsLoader.removeAdsLoadedListener(this);
    }

    // The check covers stop being called before any ads manager was loaded.
    if (adsManager != null) {
      adsManager.removeAdEventListener(this);
      adsManager.destroy();
    }
  }
}
