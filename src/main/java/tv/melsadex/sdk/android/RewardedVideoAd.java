/*
 * Handles one rewarded-video placement in the same way as the interstitial wrapper, but with
 * rewarded callbacks and a getter for the listener. Its loaded and loading checks read
 * melsadexAd's state, and show chooses between FullScreenActivity and an immediate open-then-close
 * callback pair depending on connectivity.
 */
package tv.melsadex.sdk.android;

import android.content.Context;

import java.util.HashMap;

import tv.melsadex.sdk.android.engine.ui.FullScreenActivity;
import tv.melsadex.sdk.android.utils.Utils;

public class RewardedVideoAd {
  private final String logTag = "RewardedVideoAd";
  /**
   * Extra context entries; putting a key again overwrites its value.
   */
  protected HashMap<String, String> contextInfo = new HashMap<>();
  private RewardedVideoAdListener listener;
  private Context context;
  private int pid;
  private MelsadexAd melsadexAd;

  public RewardedVideoAd(Context context, int pid) {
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

  /**
   * May return null if setListener was never called, which is why show checks it.
   */
  public RewardedVideoAdListener getListener() {
    return listener;
  }

  public boolean isLoaded() {
    return melsadexAd != null && melsadexAd.getLoadState() == PublicInterface.LOADED;
  }

  /**
   * False while melsadexAd is null.
   */
  public boolean isLoading() {
    return melsadexAd != null && melsadexAd.getLoadState() == PublicInterface.LOADING;
  }

  public void show() {
    boolean isOnline = Utils.isOnline(context);
    if (isLoaded() && isOnline) {
      // The ad is passed to the activity by its hashCode, along with the current screen
      // orientation.
      FullScreenActivity.start(context, melsadexAd.hashCode(), 1, context.getResources().getConfiguration().orientation);
    } else if (isLoaded()) {
      if (listener != null) {
        listener.onRewardedAdOpened();
        listener.onRewardedAdClosed();
      }
    }
  }

  public void setListener(RewardedVideoAdListener listener) {
    this.listener = listener;
  }

  public void setPid(int pid) {
    this.pid = pid;
  }
}
