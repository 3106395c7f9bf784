/*
 * Handles one interstitial placement. It keeps the context, a placement id, extra key-value
 * context data and a listener. Its loaded and loading checks read the state of the MelsadexAd in
 * melsadexAd. show either opens FullScreenActivity or, when offline, fires the listener's open and
 * close callbacks one after the other.
 */
package tv.melsadex.sdk.android;

import android.content.Context;

import java.util.HashMap;

import tv.melsadex.sdk.android.engine.ui.FullScreenActivity;
import tv.melsadex.sdk.android.utils.Utils;

public class InterstitialAd {
  private final String logTag = "InterstitialAd";
  private InterstitialAdListener listener;
  /**
   * A second put with the same key replaces the earlier value.
   */
  protected HashMap<String, String> contextInfo = new HashMap<>();
  private Context context;
  private int pid;
  protected MelsadexAd melsadexAd;

  public InterstitialAd(Context context, int pid) {
    this.context = context;
    this.pid = pid;
  }

  public void addContextInfo(String key, String value) {
    contextInfo.put(key, value);
  }

  public void loadAd() {
  }

  public void loadAd(AdSettings adSettings) {
  }

  public boolean isLoaded() {
    // This stays false until melsadexAd is set, whatever state was reached elsewhere.
    return melsadexAd != null && melsadexAd.getLoadState() == PublicInterface.LOADED;
  }

  public boolean isLoading() {
    return melsadexAd != null && melsadexAd.getLoadState() == PublicInterface.LOADING;
  }

  public void show() {
    boolean isOnline = Utils.isOnline(context);
    if (isLoaded() && isOnline) {
      // The activity gets the ad by its hashCode, so whatever it uses to find the ad must be keyed
      // by the same value. The current screen orientation is passed along.
      FullScreenActivity.start(context, melsadexAd.hashCode(), 1, context.getResources().getConfiguration().orientation);
    } else if (isLoaded()) {
      if (listener != null) {
        listener.onAdOpened();
        listener.onAdClosed();
      }
    }
  }

  public void setListener(InterstitialAdListener listener) {
    this.listener = listener;
  }

  public void setPid(int pid) {
    this.pid = pid;
  }
  
}
