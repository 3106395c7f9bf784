/*
 * Fills an article ad slot with a banner ad built from the app's ads config and the slot data from
 * an AdViewInfoImpl. bind checks the ads switches, releases any previous banner, works out the
 * unit id, sizes and targeting, and adds the new banner as a child. unbind and releaseChildView
 * release the banner through BannerAds. getNetworkExtras is a hook that subclasses can override to
 * pass extra network data.
 */
package com.selrator.ads.articles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.main.paywall.util.NavigaHelper;
import com.selrator.BaseApplication;
import com.selrator.IMainApp;
import com.selrator.config.AppConfig;
import com.selrator.config.DefaultConfigManager;
import com.evrerel.adsinf.AdDimension;
import com.evrerel.adsinf.AdRequestTargets;
import com.evrerel.adsinf.AdsConfig;
import com.evrerel.adsinf.AdsUtil;
import com.evrerel.adsinf.BannerAds;
import com.evrerel.adsinf.NetworkExtras;
import com.evrerel.adsinf.tracking.IAdTrackerProvider;
import com.evrerel.flagship.features.articles.AdView;
import com.evrerel.flagship.features.articles.AdViewInfo;

import java.util.List;
import java.util.Map;

public class AdBigBoxView extends FrameLayout implements AdView {

    private boolean isPhone = false;

    public AdBigBoxView(Context context) {
        super(context);
    }

    public AdBigBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdBigBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bind(AdViewInfo adViewInfo) {
        DefaultConfigManager configManager = (DefaultConfigManager) ((IMainApp) getContext().getApplicationContext()).getConfigManager();
        AppConfig config = configManager.getAppConfig();
        AdsConfig adsConfig = config.getAds();
        boolean isAdFree = NavigaHelper.getInstance().isAdFree();
        // The ad is skipped if the config is missing or disabled, the user is ad-free, or the
        // application has turned targeting off.
        if (adsConfig == null || !adsConfig.getEnabled() || isAdFree
                || ((BaseApplication) getContext().getApplicationContext()).isTargetingDisabled()) {
            return;
        }
        releaseChildView();
        // The caller must pass an AdViewInfoImpl, or the cast throws ClassCastException.
        AdViewInfoImpl adViewInfoImpl = (AdViewInfoImpl) adViewInfo;
        int adPos = adViewInfoImpl.getPos();

        String adUnitId = adsConfig.getAdUnitId();
        // The key is appended only when both the unit id and the key are non-null.
        if (adUnitId != null && adViewInfoImpl.getAdKey() != null) {
            adUnitId += adViewInfoImpl.getAdKey();
        }

        List<AdDimension> adSizesListOfAdPos = AdsUtil.getAdSizesListOfAdPos(adPos,
                adsConfig.getArticlesAdSizes());

        // If there is no size list for this position, the list for position 0 is used as long as
        // articles sizes exist.
        if (adSizesListOfAdPos == null && adsConfig.getArticlesAdSizes() != null && adsConfig.getArticlesAdSizes().size() > 0) {
            adSizesListOfAdPos = AdsUtil.getAdSizesListOfAdPos(0, adsConfig.getArticlesAdSizes());
        }

        AdRequestTargets adRequestTargets = new AdRequestTargets();

        Map<String, String> adTargetsMap = adViewInfoImpl.getAdTargetsMap();
        adRequestTargets.setSimpleCustomTargetsMap(adTargetsMap);

        adRequestTargets.setContentUrl(adViewInfoImpl.getContentUrl());

        IAdTrackerProvider adTrackerProvider = null;

        // Ad tracking is attached only when the application implements IAdTrackerProvider;
        // otherwise the builder receives null.
        if (getContext().getApplicationContext() instanceof  IAdTrackerProvider) {
            adTrackerProvider = (IAdTrackerProvider) getContext().getApplicationContext();
        }


        View adView = new BannerAds.Builder(getContext())
                .setAdUnitId(adUnitId).setAdSize(adSizesListOfAdPos)
                .setAdRequestTargets(adRequestTargets)
                .setOfflineViewResId(config.getOfflineViewResId(adsConfig.getArticlesAdSizes(), adPos, true))
                .showLabel(true)
                .setAdTrackerProvider(adTrackerProvider)
                .setNetworkExtras(getNetworkExtras(getContext()))
                .build().getAdView();
        if (adView != null) {
            addView(adView);
        }

    }

    /**
     * Returns null here, so no network extras are sent unless a subclass overrides it.
     */
    protected NetworkExtras getNetworkExtras(Context c) {
        return null;
    }


    @Override
    public View getView() {
        return this;
    }

    protected void releaseChildView() {
        BannerAds.releaseChildViews(this);
    }



    @Override
    public void unbind() {
        releaseChildView();
    }

    public void setIsPhone(boolean isPhone) {
        this.isPhone = isPhone;
    }

}
