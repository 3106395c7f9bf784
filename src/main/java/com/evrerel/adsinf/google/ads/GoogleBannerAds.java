/*
 * Wraps Google Ad Manager banner views. The constructor converts the caller's dimensions into GMS
 * ad sizes, and `getAdView` builds an `AdManagerAdView` whose listener is bound to that view.
 * `load` shows a progress bar and builds a request from the client extras, targeting, family and
 * network-extras settings. The nested listener forwards lifecycle callbacks to the status
 * listener, removes the progress bar, and shows the offline view on failure or when the measured
 * width is too small. `destroyAdView` tells that listener to stop tracking before destroying the
 * view. Sizes, listeners and targets are set once per instance and shared by every view it
 * creates.
 */
package com.evrerel.adsinf.google.ads;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.PinkiePie;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.evrerel.adsinf.AdDimension;
import com.evrerel.adsinf.AdRequestTargets;
import com.evrerel.adsinf.AdStatusListener;
import com.evrerel.adsinf.AdUiEventsListener;
import com.evrerel.adsinf.BannerAds;
import com.evrerel.adsinf.NetworkExtras;
import com.evrerel.adsinf.R;
import com.evrerel.adsinf.tracking.IAdTracker;
import com.evrerel.adsinf.util.LogUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class GoogleBannerAds {

   
    private final static String TAG = GoogleBannerAds.class.getSimpleName();
    /**
     * Applied only when neither the single dimension nor the dimension list converts to a non-null
     * GMS value, so `getAdView` still has a size to set.
     */
    private final static AdSize DEFAULT_AD_SIZE = AdSize.MEDIUM_RECTANGLE;
    private String adUnitId;
    /**
     * After the constructor, at least one of `adSize` and `adSizesList` is non-null, and `adSize`
     * wins when both are.
     */
    private AdSize adSize;
    private AdSize[] adSizesList;

    private Context context;
    private AdRequestTargets adRequestTargets;
    /**
     * While true, `load` does nothing, so views can be created and laid out without any request
     * being made.
     */
    private boolean inInitState = false;
    private AdUiEventsListener adUiEventsListener;
    private BannerAds.AdClientDataManager adClientDataManager;
    private NetworkExtras networkExtras;
    private AdStatusListener adStatusListener;
    private IAdTracker adTracker;
    private View offlineView;

    public GoogleBannerAds(Context context,
                           String adUnitId,
                           AdDimension adDimensions,
                           List<AdDimension> adDimensionsList,
                           AdRequestTargets adRequestTargets,
                           boolean inInitState,
                           AdStatusListener adStatusListener,
                           IAdTracker adTracker,
                           View offlineView,
                           AdUiEventsListener adUiEventsListener,
                           BannerAds.AdClientDataManager adClientDataManager,
                           NetworkExtras networkExtras) {

        this.context = context;
        this.adUnitId = adUnitId;
        this.adSize = AdSizesMapper.convertToGmsAdSize(adDimensions);
        this.adSizesList = AdSizesMapper.convertToGmsAdSizesArray(adDimensionsList);
        this.adRequestTargets = adRequestTargets;
        this.inInitState = inInitState;
        this.adStatusListener = adStatusListener;
        this.adTracker = adTracker;
        this.offlineView = offlineView;
        this.adUiEventsListener = adUiEventsListener;
        this.adClientDataManager = adClientDataManager;
        // A non-null list with a null single size leaves `adSize` null on purpose, so `getAdView`
        // falls through to the multi-size call.
        if(this.adSize == null && this.adSizesList == null) {
            this.adSize = DEFAULT_AD_SIZE;
        }
        this.networkExtras = networkExtras;
    }

    /**
     * `getPublisherAdRequest` only lets managers of this subtype write into the request builder; a
     * plain `AdClientDataManager` contributes nothing.
     */
    public interface DfpAdClientDataManager extends BannerAds.AdClientDataManager{

        void putClientExtras(Context context, AdManagerAdRequest.Builder adRequest);
    }

    /**
     * Returns false and leaves the view untouched for anything that is not an `AdManagerAdView`,
     * letting callers fall back to other cleanup.
     */
    public static boolean destroyAdView(View view) {
        if (view instanceof AdManagerAdView) {
            final AdManagerAdView publisherAdView = (AdManagerAdView) view;
            AdListener adListener = publisherAdView.getAdListener();
            // Only listeners installed by `getAdView` hold the tracking id, so the tracker is told
            // to stop before the view is destroyed; other listeners are skipped.
            if (adListener != null && adListener instanceof DfpAdsUtilAdListener) {
                ((DfpAdsUtilAdListener) adListener).onAdDestroy();
            }
            publisherAdView.destroy();
            return true;
        } else {
            return false;
        }
    }

    private View getAdView(String unitId) {
        AdManagerAdView adView = new AdManagerAdView(context);
        adView.setAdUnitId(unitId);
        // The view's hash code, as a string, becomes the id that `onAdDestroy` passes to
        // `stopTracking`; it is computed once here, so the same id is used for the view's whole
        // life.
        adView.setAdListener(new DfpAdsUtilAdListener(context, Integer.toString(adView.hashCode()), adView, offlineView, adStatusListener, adTracker, adUiEventsListener));
        if (adSize != null) {
            adView.setAdSizes(adSize);
        } else {
            adView.setAdSizes(adSizesList);
        }
        return adView;
    }

    /**
     * One instance per ad view, holding that view and the offline view so each callback acts on
     * the view that raised it.
     */
    private static class DfpAdsUtilAdListener extends AdListener {

        private String uniqueId;
        private Context context;
        private AdManagerAdView adView;
        private View offlineAdView;
        private AdStatusListener adStatusListener;
        private IAdTracker adTracker;
        private AdUiEventsListener adUiEventsListener;

        public DfpAdsUtilAdListener(Context context, String uniqueId, AdManagerAdView adView, View offlineAdView,
                                    AdStatusListener adStatusListener, IAdTracker adTracker,
                                    AdUiEventsListener adUiEventsListener) {
            this.context = context;
            this.uniqueId = uniqueId;
            this.adView = adView;
            this.offlineAdView = offlineAdView;
            this.adStatusListener = adStatusListener;
            this.adTracker = adTracker;
            this.adUiEventsListener = adUiEventsListener;
        }

        /**
         * Converts the measured pixel size to dp and compares only the width. For example, with
         * density 2.0 and a width of 600 px, `ceil(600 / 2.0)` gives 300, which fits a 300-wide
         * medium rectangle. A 0-by-0 size, as before layout, counts as enough room.
         */
        public boolean hasEnoughWidthToDisplayAd(int width, int height) {
            if (width == 0 && height == 0) {
                return true;
            }
            final float density = context.getResources().getDisplayMetrics().density;
            float convertedWidth = (float) Math.ceil(width / density);
            float convertedHeight = (float) Math.ceil(height / density);
            // With a fixed size one comparison decides; with a size list, any single size that
            // fits is enough.
            if (adView.getAdSize() != null) {
                if (convertedWidth >= adView.getAdSize().getWidth()) {
                    return true;
                }
            } else if (adView.getAdSizes() != null) {
                AdSize[] adSizes = adView.getAdSizes();
                for (AdSize size : adSizes) {
                    if (convertedWidth >= size.getWidth()) {
                        return true;
                    }
                }
            }
            // Also reached when the view reports neither a size nor a size list.
            return false;
        }

        @Override
        public void onAdClicked() {
            LogUtil.d(TAG, "onAdClicked()");
            if (adStatusListener != null) {
                adStatusListener.onAdClicked();
            }
            super.onAdClicked();
        }

        @Override
        public void onAdClosed() {
            LogUtil.d(TAG, "onAdClosed()");
            if (adStatusListener != null) {
                adStatusListener.onAdClosed();
            }
            super.onAdClosed();
        }

        /**
         * Not an SDK callback; it is reached only through `destroyAdView`, and it uses the id
         * chosen when the view was built.
         */
        public void onAdDestroy() {
            LogUtil.d(TAG, "onAdDestroy()");
            if (adTracker != null) {
                adTracker.stopTracking(uniqueId);
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            LogUtil.d(TAG, "onAdFailedToLoad() - " + loadAdError.toString());
            if (adStatusListener != null) {
                adStatusListener.onAdFailedToLoad(loadAdError.getCode());
            }

            // The progress bar is removed before the offline view is shown, so the placeholder
            // does not sit on top of the fallback.
            if (adUiEventsListener != null) {
                adUiEventsListener.removeProgressBar(adView);
            }

            if (adUiEventsListener != null) {
                adUiEventsListener.showOfflineAd(adView, offlineAdView);
            }
            super.onAdFailedToLoad(loadAdError);
        }

        @Override
        public void onAdImpression() {
            LogUtil.d(TAG, "onAdImpression()");
            if (adStatusListener != null) {
                adStatusListener.onAdImpression();
            }
            super.onAdImpression();
        }

        @Override
        public void onAdLoaded() {
            LogUtil.d(TAG, "onAdLoaded()");
            if (adStatusListener != null) {
                PinkiePie.DianePie();
            }

            if (adUiEventsListener != null) {
                adUiEventsListener.removeProgressBar(adView);
            }
            // Runs after the progress bar is removed; if the measured width fits none of the
            // view's sizes, the offline view is shown even though an ad loaded.
            if (!hasEnoughWidthToDisplayAd(adView.getMeasuredWidth(), adView.getMeasuredHeight())) {
                if (adUiEventsListener != null) {
                    adUiEventsListener.showOfflineAd(adView, offlineAdView);
                }
            }
            if(adTracker != null) {
                PinkiePie.DianePie();
            }
            PinkiePie.DianePie();
        }

        @Override
        public void onAdOpened() {
            LogUtil.d(TAG, "onAdOpened()");
            if (adStatusListener != null) {
                adStatusListener.onAdOpened();
            }
            super.onAdOpened();
        }
    }

    /**
     * Builds a fresh request on each call. The client extras are applied first and do not depend
     * on the targets. When `adRequestTargets` is null, every other setting below is skipped,
     * including the network extras.
     */
    private AdManagerAdRequest getPublisherAdRequest() {
        AdManagerAdRequest.Builder adRequestBuilder = new AdManagerAdRequest.Builder();

        if(adClientDataManager != null && adClientDataManager instanceof DfpAdClientDataManager) {
            ((DfpAdClientDataManager) adClientDataManager).putClientExtras(context, adRequestBuilder);
        }

        if(adRequestTargets != null) {
            if (adRequestTargets.getCustomTargetsMap() != null) {
                Set<Map.Entry<String, List<String>>> customTargetEntries = adRequestTargets.getCustomTargetsMap().entrySet();
                for (Map.Entry<String, List<String>> entry : customTargetEntries) {
                    // List-valued targets are added first, then the single-valued map, each
                    // through `addCustomTargeting`.
                    adRequestBuilder.addCustomTargeting(entry.getKey(), entry.getValue());
                }
            }
            if (adRequestTargets.getSimpleCustomTargetsMap() != null) {
                Set<Map.Entry<String, String>> customTargetEntries = adRequestTargets.getSimpleCustomTargetsMap().entrySet();
                for (Map.Entry<String, String> entry : customTargetEntries) {
                    adRequestBuilder.addCustomTargeting(entry.getKey(), entry.getValue());
                }
            }
            List<String> categoryExcList = adRequestTargets.getCategoryExclusionList();
            for (String category : categoryExcList) {
                adRequestBuilder.addCategoryExclusion(category);
            }

            if (adRequestTargets.getIsDesignedForFamilies() != null) {
                Bundle bundle = new Bundle();
                // Any setting other than `TRUE` writes false into the bundle, while a null setting
                // adds no bundle at all.
                bundle.putBoolean("is_designed_for_families", adRequestTargets.getIsDesignedForFamilies() == AdRequestTargets.FamilySetting.TRUE);
                adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
            }

            // All three parts must be present; a missing adapter class or bundle drops the extras
            // instead of adding a partial entry.
            if(networkExtras != null && networkExtras.getAdapterClass() != null && networkExtras.getNetworkExtrasBundle() != null) {
                adRequestBuilder.addNetworkExtrasBundle(networkExtras.getAdapterClass(), networkExtras.getNetworkExtrasBundle());
            }

            if (adRequestTargets.getRequestAgent() != null) {
                adRequestBuilder.setRequestAgent(adRequestTargets.getRequestAgent());
            }

            if(adRequestTargets.getPublisherProvidedId() != null) {
                adRequestBuilder.setPublisherProvidedId(adRequestTargets.getPublisherProvidedId());
            }

            // Empty URLs and URLs longer than 512 characters are left off. For example, a
            // 513-character URL is skipped entirely, not truncated.
            if(!TextUtils.isEmpty(adRequestTargets.getContentUrl()) && adRequestTargets.getContentUrl().length() <= 512) {
                adRequestBuilder.setContentUrl(adRequestTargets.getContentUrl());
            }
        }

        return adRequestBuilder.build();
    }

    /**
     * @return an AdView object using the adUnitId provided in GoogleBannerAds constructor
     */
    public View getAdView() {
        return getAdView(adUnitId);
    }

    /**
     * @return an AdView object with the test banner ad unit id
     */
    public View getTestAdView(){
        // Reads the test unit id from resources; sizes and listeners are the same as for
        // `getAdView()`.
        return getAdView(context.getResources().getString(R.string.test_admob_banner_ad_unit_id));
    }

    public void load(View adView) {
        // Views of any other type, and all views while `inInitState` is true, are ignored.
        if (!inInitState && adView instanceof AdManagerAdView) {

            if (adUiEventsListener != null) {
                // Added before the request is built so that both the load and the failure
                // callbacks have a progress bar to remove.
                adUiEventsListener.addProgressBar(adView);
            }
            AdManagerAdView publisherAdView = (AdManagerAdView) adView;
            getPublisherAdRequest();
            PinkiePie.DianePie();
        }
    }
}
