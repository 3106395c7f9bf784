/*
 * The one method acts only when the supplied view is an InReadAdView. It sets the placement id and
 * a listener on that view, then starts a load with settings that carry only the page URL. The
 * listener captures every other argument so the failure callback can reissue them unchanged.
 * Because the method is static and synchronized, concurrent calls from different threads run one
 * at a time.
 */
package com.dorbeza.ads;

import android.content.Context;
import android.view.ViewGroup;

import java.util.Map;

import tv.melsadex.sdk.android.AdFailedReason;
import tv.melsadex.sdk.android.AdSettings;
import tv.melsadex.sdk.android.InReadAdView;
import tv.melsadex.sdk.android.MelsadexListener;

/**
 * Requests a Melsadex in-read ad and, if it fails, hands the same slot parameters to the A9 request
 * instead.
 */
public class TeadAdUtils {
  /**
   * `pid` is used only by the Melsadex view. Width, height, slot, unit id, targeting, container,
   * teaser and test flag reach only the fallback call.
   */
  public static synchronized void sendTeadAdRequest(final Context context, final int adWidth,
      final int adHeight, int pid,
      final String slotUuid, final String adUnitId, final Map<String, String> adTargetingtags,
      final String pageUrl, final ViewGroup adContainer, final boolean isAdContainerReadyForAd,
      final int teaserResId, final boolean shouldApplyTestParamsToAdCall, ViewGroup adView) {

    // Any other kind of view gets neither a Melsadex load nor the fallback, so the call does
    // nothing.
    if (adView instanceof InReadAdView) {
      final InReadAdView inReadAdView = (InReadAdView) adView;
      inReadAdView.setPid(pid);
      // The listener is attached before load is called, so the failure callback that drives the
      // fallback is already in place for this load.
      inReadAdView.setListener(new MelsadexListener() {
        @Override
        public void onFullscreenOpen() {

        }

        @Override
        public void onAdFailedToLoad(final AdFailedReason error) {
          super.onAdFailedToLoad(error);
          // Fall back to an A9 ad request when Melsadex has no ad
          A9AdUtil.sendA9DtbAdRequest(context, adWidth, adHeight, slotUuid, adUnitId, adTargetingtags,
                                      pageUrl, adContainer, isAdContainerReadyForAd, teaserResId,
                                      shouldApplyTestParamsToAdCall);
        }

        @Override
        public void onAdLoaded(final float v) {
          // A successful load only runs the base behaviour; nothing else is triggered here.
          super.onAdLoaded(v);
        }
      });

      // Only the page URL goes into the Melsadex settings; size and targeting are not passed to
      // it.
      final AdSettings adSettings = new AdSettings.Builder()
          .pageUrl(pageUrl)
          .build();

      inReadAdView.load(adSettings);
    }
  }

}
