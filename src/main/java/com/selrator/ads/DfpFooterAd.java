/*
 * Shows one footer banner ad in a container view for either a section screen or an article screen.
 * The constructor fixes the container's minimum height and tries to show it. Each refresh releases
 * and replaces the banner using the footer ads config, an ad unit id plus key, size list 0 and
 * default targeting params. Visibility changes are ignored unless the ad is enabled. Section
 * screens switch visibility at once, while article screens slide the container with a short
 * animation guarded by a flag.
 */
package com.selrator.ads;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.main.paywall.util.NavigaHelper;
import com.selrator.BaseApplication;
import com.selrator.IMainApp;
import com.selrator.config.AppConfig;
import com.evrerel.adsinf.AdDimension;
import com.evrerel.adsinf.AdRequestTargets;
import com.evrerel.adsinf.AdsConfig;
import com.evrerel.adsinf.AdsUtil;
import com.evrerel.adsinf.BannerAds;
import com.evrerel.flagship.features.articles.recycler.FooterAd;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DfpFooterAd implements FooterAd, com.evrerel.flagship.features.sections.FooterAd {

    private Context appContext;
    /**
     * Held weakly so this object does not keep the view alive, so every use must handle get()
     * returning null.
     */
    private WeakReference<ViewGroup> footerContainerRef;
    private boolean isSection;
    /**
     * Volatile because it is cleared in the animator's end callback and read on the next
     * visibility request.
     */
    private volatile boolean isAnimInProgress;

    public DfpFooterAd(final Context context, final ViewGroup footerContainer, boolean isSection) {
        if (context == null || footerContainer == null) {
            throw new IllegalArgumentException("Given(appContext/footerContainer) values are null!");
        }

        this.appContext = context;
        this.footerContainerRef = new WeakReference<>(footerContainer);
        this.isSection = isSection;
        // Gives 0 when the ad is disabled, so no space is reserved. setViewVisibility(true) then
        // acts only if the container is GONE.
        footerContainer.setMinimumHeight(getFooterAdHeight());
        setViewVisibility(true);

    }

    /**
     * All four must hold: a footer config exists and is enabled, the user is not ad-free, and the
     * application has not turned targeting off.
     */
    private boolean enabled() {
        AdsConfig adsConfig = getAdsConfig();
        boolean isAdFree = NavigaHelper.getInstance().isAdFree();
        return adsConfig != null && adsConfig.getEnabled() && !isAdFree &&
                !((BaseApplication) appContext.getApplicationContext()).isTargetingDisabled();
    }

    private AdsConfig getAdsConfig() {
        return getAppConfig().getFooterAd();
    }

    private AppConfig getAppConfig() {
        return ((IMainApp) appContext.getApplicationContext()).getConfigManager().getAppConfig();
    }

    /**
     * The section or article defaults are copied first and the common defaults second, so a common
     * value wins on a shared key. cid is replaced only when the defaults already define it and cId
     * is non-empty. For example, articles {cid:x, a:1}, common {a:2} and cId "42" give {cid:42,
     * a:2}.
     */
    protected Map<String, String> getCustomTargetsMap(boolean isSection, String cId) {
        Map<String, String> map = new HashMap<>();
        AdsConfig adsConfig = getAdsConfig();

        Map<String, String> defaultAdParams;
        if (isSection) {
            defaultAdParams = adsConfig.getDefaultSectionsAdParams();
        } else {
            defaultAdParams = adsConfig.getDefaultArticlesAdParams();
        }
        if (defaultAdParams != null && !defaultAdParams.isEmpty()) {
            map.putAll(defaultAdParams);
        }
        defaultAdParams = adsConfig.getDefaultCommonAdParams();
        if (defaultAdParams != null && !defaultAdParams.isEmpty()) {
            map.putAll(defaultAdParams);
        }
        if (map.containsKey("cid") && !TextUtils.isEmpty(cId)) {
            map.put("cid", cId);
        }
        return map;
    }


    /**
     * Always reads the first size of the first articles size list, even for a section footer, and
     * converts it from dp to px. For example, h = 50 at density 2.0 gives 100 px.
     */
    public int getFooterAdHeight() {
        if (enabled()) {
            List<List<AdDimension>> artilesAdSizes = getAdsConfig().getArticlesAdSizes();
            AdDimension adDimension = artilesAdSizes.get(0).get(0);
            float h = adDimension.getH();
            int adSizeHeightInPx = (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, h, appContext.getResources().getDisplayMetrics());
            return adSizeHeightInPx;
        }
        return 0;
    }


    @Override
    public void refresh(String adKey) {
        // With a null cId, any default cid value stays in the targeting map.
        refresh(adKey, null);
    }

    @Override
    public void refresh(String adKey, String cId) {
        if (!enabled()) {
            return;
        }
        AdsConfig adsConfig = getAdsConfig();

        ViewGroup container = this.footerContainerRef.get();
        if (container != null) {
            // Releases the old banner before its views are removed so the ad library can clean up
            // the child it created.
            release();
            container.removeAllViews();

            String adUnitId = adsConfig.getAdUnitId();
            // The key is appended directly to the unit id, so "/unit/" plus "news" gives
            // "/unit/news".
            if (adKey != null) {
                adUnitId += adKey;
            }

            Log.d("Ads", "refresh: AdUnitId - " + adUnitId + "   adKey - " + (adKey == null ? "null" : adKey));
            List<List<AdDimension>> sizes;
            if (isSection) {
                sizes = adsConfig.getSectionFrontsAdSizes();
            } else {
                sizes = adsConfig.getArticlesAdSizes();
            }
            // The footer always uses position 0 of the chosen size list, and the offline
            // placeholder below asks for the same position.
            List<AdDimension> adSizes = AdsUtil.getAdSizesListOfAdPos(0, sizes);
            AdRequestTargets adRequestTargets = new AdRequestTargets();
            Map<String, String> adTargetsMap = getCustomTargetsMap(isSection, cId);
            adRequestTargets.setSimpleCustomTargetsMap(adTargetsMap);
            View adView = new BannerAds.Builder(appContext)
                    .setAdUnitId(adUnitId).setAdSize(adSizes).setAdRequestTargets(adRequestTargets)
                    .setOfflineViewResId(getAppConfig().getOfflineViewResId(sizes, 0, isSection))
                    .build().getAdView();
            if (adView != null) {
                container.addView(adView);
            }
        }
    }

    @Override
    public void release() {
        ViewGroup adView = this.footerContainerRef.get();
        BannerAds.releaseChildViews(adView);
    }


    private boolean isAnimationInProgress() {
        return isAnimInProgress;
    }

    @Override
    public void setViewVisibility(final boolean isVisible) {
        if (!enabled()) {
            return;
        }
        // Continues only on a real change: hiding needs the container VISIBLE and showing needs it
        // GONE. An INVISIBLE container is therefore left as it is either way.
        final ViewGroup footerContainer = this.footerContainerRef.get();
        if (footerContainer == null) {
            return;
        } else if (!isVisible && footerContainer.getVisibility() != View.VISIBLE) {
            return;
        } else if (isVisible && footerContainer.getVisibility() != View.GONE) {
            return;
        }

        if (isSection) {
            footerContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            return;
        }

        // A request that arrives while a slide is running is dropped, not queued.
        if (isAnimationInProgress()) {
            return;
        } else {
            isAnimInProgress = true;
        }
        // Hiding slides the view down by its own height and sets it GONE when the slide ends.
        // Showing slides it back to 0, and the view is made VISIBLE at once below so it can be
        // seen while it moves.
        footerContainer.animate()
                .translationY(isVisible ? 0 : footerContainer.getHeight())
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        footerContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                        isAnimInProgress = false;
                    }
                });
        if (isVisible) {
            footerContainer.setVisibility(View.VISIBLE);
        }
    }
}
