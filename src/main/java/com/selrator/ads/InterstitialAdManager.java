/*
 * Decides when an interstitial ad may be shown by counting page changes separately for section and
 * article swipes and comparing them with the configured minimums. Each check reads the
 * interstitial config and the ad-free state again, so a config change takes effect on the next
 * call. The swipe counters and last pages live on the instance, so one manager must be used for a
 * whole swipe sequence.
 */
package com.selrator.ads;

import android.content.Context;

import com.PinkiePie;
import com.main.paywall.util.NavigaHelper;
import com.selrator.IMainApp;
import com.selrator.config.AppConfig;
import com.evrerel.adsinf.InterstitialAdsConfig;

public abstract class InterstitialAdManager {

    protected boolean preCacheAdView;
    protected int previousArticlesPage, previousSectionsPage;
    protected int swipesCountInArticles, swipesCountInSections;

    private Context appContext;

    public InterstitialAdManager(Context context, boolean preCacheAdView) {
        this.appContext = context;
        this.preCacheAdView = preCacheAdView;
        isEnabled();
    }

    /**
     * Counts a swipe only when page differs from the last page seen for that kind, and returns
     * true on every minSwipes-th counted swipe. With minSwipes 3, changing to pages 1, 2 and 3
     * gives false, false, true. The last pages start at 0, so a first call with page 0 is not
     * counted. A minimum of 0 or less never allows a show.
     */
    public boolean canShowNow(int page, boolean isSections) {
        boolean enabled = isEnabled();
        boolean swipeFlag = false;
        if(enabled ) {
            InterstitialAdsConfig config = getInterstitialAdsConfig();
            // Reading config here is fine because isEnabled() being true means the config is
            // non-null.
            int minSwipes = isSections ? config.getMinSwipesInSections() : config.getMinSwipesInArticles();
            if (config != null && minSwipes > 0) {
                if (isSections) {
                    if (previousSectionsPage != page) {
                        previousSectionsPage = page;
                        swipesCountInSections += 1;
                        if (swipesCountInSections % minSwipes == 0) {
                            swipeFlag = true;
                        }
                    }
                } else {
                    if (previousArticlesPage != page) {
                        previousArticlesPage = page;
                        swipesCountInArticles += 1;
                        if (swipesCountInArticles % minSwipes == 0) {
                            swipeFlag = true;
                        }
                    }
                }
            }
        }

        return swipeFlag;
    }

    protected InterstitialAdsConfig getInterstitialAdsConfig() {
        AppConfig config = ((IMainApp) appContext.getApplicationContext()).getConfigManager().getAppConfig();
        return config.getInterstitialAds();
    }

    /**
     * Needs a config that exists and is enabled, and the user must not be ad-free.
     */
    public boolean isEnabled() {
        InterstitialAdsConfig config = getInterstitialAdsConfig();
        boolean isAdFree = NavigaHelper.getInstance().isAdFree();
        return (config != null && config.getEnabled() && !isAdFree);
    }

    public void loadInterstitialAd() {
        if (!isEnabled()) {
            return;
        }
    }

    public void showInterstitialAd() {
        if (!isEnabled() ) {
            return;
        }
        PinkiePie.DianePie();
    }

}
