/*
 * Sends analytics for section views and search terms through AnalyticsUtils. A section view is
 * reported with the section path, the logged-in user's UUID (or "none") and an entitlement state
 * read from shared preferences. The shared instance is created lazily. The section tracker it
 * hands out records the last downloaded page hierarchy into this object's directory field. Most
 * other tracking hooks have empty bodies.
 */
package com.dorbeza.mainapp;

import android.content.Context;
import android.text.TextUtils;

import com.dorbeza.LatApp;
import com.dorbeza.config.AppConfig;
import com.main.paywall.database.DataHelper;
import com.main.paywall.database.model.User;
import com.selrator.IMainApp;
import com.selrator.MainTracker;
import com.selrator.config.DefaultConfigManager;
import com.ixtania.android_google_analytics.AnalyticsUtils;
import com.evrerel.adsinf.AdsConfig;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.AttachedImageItem;
import com.evrerel.flagship.features.sections.model.Tracking;
import com.evrerel.flagship.features.sections.tracking.SectionsTracker;
import com.evrerel.flagship.json.NativeContent;
import com.evrerel.flagship.json.TrackingInfo;

import java.util.List;

public class MainLATTrackerImpl implements
        MainTracker {
    private static MainLATTrackerImpl instance;

    /**
     * The class lock makes concurrent first calls create one shared instance.
     */
    public static MainLATTrackerImpl getInstance() {
        synchronized (MainLATTrackerImpl.class) {
            if (instance == null) {
                instance = new MainLATTrackerImpl();
            }
            return instance;
        }
    }

    @Override
    public void trackSectionShown(final Context context, final String sectionPath, String sectionTitle, String articleUrl) {
        // A new AnalyticsUtils is built from the caller's context on every call. No tracker object
        // is kept between calls.
        final AnalyticsUtils analyticsUtils = new AnalyticsUtils(context);
        String adUnit = "";
        // The application must implement IMainApp, with a DefaultConfigManager and an AppConfig
        // behind it. Otherwise these casts throw ClassCastException.
        final IMainApp app = (IMainApp) context.getApplicationContext();
        DefaultConfigManager configManager = (DefaultConfigManager) app.getConfigManager();
        AppConfig appConfig = (AppConfig) configManager.getAppConfig();
        final AdsConfig ads = appConfig.getAds();
        // The ad unit falls back to "" when the ads config or its id is null.
        adUnit = ads != null && ads.getAdUnitId() != null ? ads.getAdUnitId() : "";

        final String type;
        // type and title are normalised so that null or empty input becomes "".
        if (!TextUtils.isEmpty(articleUrl)) {
            type = articleUrl;
        } else {
            type = "";
        }
        final String title;
        if (!TextUtils.isEmpty(sectionTitle)) {
            title = sectionTitle;
        } else {
            title = "";
        }
        title.contains("Top News");
        User loggedInUser = DataHelper.getLoggedInUser();
        // "none" is sent whenever there is no logged-in user or the user has no UUID.
        String userId = "none";
        if (loggedInUser != null && loggedInUser.getUuid() != null) {
            userId = loggedInUser.getUuid();
        }
        // The entitlement is read from the private "EntitlerPrefs" file under "userState". It is
        // "unknown" when that key was never written.
        String entitlement = context.getSharedPreferences("EntitlerPrefs",Context.MODE_PRIVATE).getString("userState","unknown");
        // The section path is reported, not the title.
        analyticsUtils.trackSectionView(sectionPath,userId, entitlement);

    }

    @Override
    public void trackWebSection(String paramPath, String url) {

    }

    @Override
    public void trackSavedPageView() {

    }

    @Override
    public void trackAlertsPageView() {

    }

    @Override
    public void trackAlertSettingsPageView() {

    }

    @Override
    public void trackMenuPageView() {

    }

    @Override
    public void trackSearchResultsView() {

    }

    @Override
    public SectionsTracker getSectionTracker() {
        // Every call returns a fresh anonymous tracker. All of them write to this singleton's
        // directory field, so the most recent download from any of them wins.
        return new SectionsTracker() {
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
            public void trackPageDownloaded(Context context, String front, Tracking tracking) {
                if (tracking != null) {
                    // A null Tracking leaves the previously stored hierarchy untouched.
                    directory = tracking.getHierarchy();
                }
            }

            @Override
            public void trackSectionSwipe(Context context, String currentSection, Tracking tracking) {
            }

            @Override
            public void trackSectionLoadComplete(String currentSection) {

            }

            @Override
            public void trackSectionStartedScrolling() {
            }

            @Override
            public void trackLiveImageToggle(String s) {
            }
        };
    }

    @Override
    public void trackExternalLink(String linkUrl) { }


    @Override
    public void galleryLoad(ArticleModel article) {
        // A null article is ignored. The source must be a NativeContent, or the cast throws.
        if (article != null) {
            NativeContent nc = (NativeContent) article.getSource();
            if (nc != null && nc.getOmniture() != null) {
                TrackingInfo trackingInfo = nc.getOmniture();
                String hierarchy = "";
                if (trackingInfo.getDirectory() != null) {
                    hierarchy = trackingInfo.getDirectory();
                }
                List<String> keyWordsList = trackingInfo.getKeywords();
                String keywords = "";
                long wc = trackingInfo.getNumberOfChars();
                if (keyWordsList != null) {
                    for (String kw : keyWordsList) {
                        // Keywords are joined with a trailing separator: ["a", "b"] becomes "a, b,
                        // ".
                        keywords += kw + ", ";
                    }
                }
            }
        }
    }

    @Override
    public void photoChange(int position, ArticleModel article) {
        // Unlike galleryLoad, this dereferences the article without a null check, so callers must
        // pass a non-null article.
        NativeContent nc = (NativeContent) article.getSource();
        // The image index is checked against the list size before use. For example, position 3
        // with 3 images skips the block.
        if (nc != null && nc.getOmniture() != null && position < article.getImages().size()) {
            TrackingInfo trackingInfo = nc.getOmniture();
            String hierarchy = "";
            if (trackingInfo.getDirectory() != null) {
                hierarchy = trackingInfo.getDirectory();
            }
            List<String> keyWordsList = trackingInfo.getKeywords();
            String keywords = "";
            long wc = trackingInfo.getNumberOfChars();
            if (keyWordsList != null) {
                for (String kw : keyWordsList) {
                    keywords += kw + ", ";
                }
            }

            AttachedImageItem image = article.getImages().get(position);

        }
    }

    public void trackSearch(String searchTerm) {
        // The global application context is used here instead of a caller-supplied one.
        AnalyticsUtils analyticsUtils = new AnalyticsUtils(LatApp.getGlobalContext());
        analyticsUtils.trackSearchTerm(searchTerm);
    }
    public void trackSearchResume(String searchTerm) {

    }


    String navValue = "back-to-front";

    /**
     * This is the hierarchy from the most recently downloaded section page, written by the tracker
     * returned from getSectionTracker.
     */
    String directory = "";
}
