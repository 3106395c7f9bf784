/*
 * Section-front analytics hook in which every interface callback is empty except
 * trackSectionStartedScrolling, while trackSectionShown sends section front views. It remembers
 * the last title it reported, both to drop repeats and to name the section when scrolling starts.
 */
package com.evrerel.sdk.tracker;

import android.content.Context;
import android.text.TextUtils;

import com.selrator.IMainApp;
import com.selrator.config.DefaultConfigManager;
import com.evrerel.adsinf.AdsConfig;
import com.evrerel.analyticssdk.WapoAnalyticsSDK;
import com.evrerel.flagship.features.sections.model.Tracking;
import com.evrerel.flagship.features.sections.tracking.SectionsTracker;

public final class WapoSectionsTracker implements SectionsTracker {
    /**
     * Navigation value sent with every section front view.
     */
    String navValue = "back-to-front";
    private Context mContext;
    /**
     * Title of the last section sent as a view. It is null until the first send, and
     * trackSectionStartedScrolling reports it as it is.
     */
    private String sectionTitle;

    public WapoSectionsTracker(Context context) {
        mContext = context;
    }

    @Override
    public void onSectionLoadStart(Context context, String sectionFront) {
    }

    @Override
    public void onSectionLoadSuccess(Context context, String sectionFront) {
    }

    @Override
    public void onSectionLoadError(Context context, String sectionFront, Throwable error) {
    }

    @Override
    public void onPagerShown(Context context) {
    }

    @Override
    public void trackPageSelected(Context context, int position, String front, Tracking tracking) {
    }

    @Override
    public void trackPageDownloaded(Context context, String front, Tracking destTracking) {
    }

    @Override
    public void trackSectionSwipe(Context context, String currentSection, Tracking tracking) {
    }

    @Override
    public void trackSectionLoadComplete(String currentSection) {
    }

    @Override
    public void trackLiveImageToggle(String name) {
    }

    public void trackSectionShown(String sectionTitle, String display) {
        if (WapoAnalyticsSDK.Analytics.isEnabled()) {
            if (TextUtils.isEmpty(sectionTitle)) return;
            // A repeat of the section just reported is ignored, so showing Sports twice in a row
            // sends one view.
            if (sectionTitle.equals(this.sectionTitle)) return;
            if (WapoAnalyticsSDK.Analytics.isEnabled()) {
                // Stays empty when the app config has no ad settings or no ad unit id; otherwise
                // an ad unit id of ads/app and the title Sports give ads/app/Sports.
                String adUnitPath = "";
                // Assumes the application context implements IMainApp and that its config manager
                // is a DefaultConfigManager; otherwise the casts throw.
                AdsConfig ads = ((DefaultConfigManager) ((IMainApp) this.mContext.getApplicationContext()).getConfigManager()).getAppConfig().getAds();
                if (!(ads == null || ads.getAdUnitId() == null || sectionTitle == null)) {
                    adUnitPath = ads.getAdUnitId() + "/" + sectionTitle;
                }
                if (WapoAnalyticsSDK.Analytics.isEnabled()) {
                    WapoAnalyticsSDK.Analytics.getAnalytics().trackSectionFrontView(sectionTitle, this.navValue, adUnitPath, display);
                }
            }
            // Recorded after the send so the next call can detect a repeat.
            this.sectionTitle = sectionTitle;
        }
    }

    @Override
    public void trackSectionStartedScrolling() {
        if (WapoAnalyticsSDK.Analytics.isEnabled()) {
            WapoAnalyticsSDK.Analytics.getAnalytics().trackSectionStartedScrolling(this.sectionTitle);
        }
    }
}
