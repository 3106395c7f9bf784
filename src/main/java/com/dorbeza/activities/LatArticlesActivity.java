/*
 * Extends the shared article reader with analytics reporting, a paywall check on each page change,
 * photo and gallery launching, and live blog polling settings taken from app config. Each page
 * change posts a message to a handler that holds the activity weakly. That handler asks
 * PaywallHelper whether the article is at its limit and, unless the screen came from a
 * notification, starts a blocking screen whose result can close this activity. Reporting goes
 * through getTrackEvent, which builds author and user strings from the article's NativeContent and
 * calls AnalyticsUtils. A one-shot flag and a swipe flag decide which page views get reported, and
 * onCreate must create analyticsUtils before any of this runs.
 */
package com.dorbeza.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dorbeza.LatApp;
import com.dorbeza.config.AppConfig;
import com.main.paywall.PaywallHelper;
import com.main.paywall.database.DataHelper;
import com.main.paywall.database.model.User;
import com.main.paywall.model.ArticleMeta;
import com.main.paywall.ui.BlockingActivity;
import com.main.paywall.util.Common;
import com.selrator.IMainApp;
import com.selrator.ads.articles.WlAdInjector;
import com.selrator.articles.ArticlesActivity;
import com.selrator.config.DefaultConfigManager;
import com.ixtania.android_google_analytics.AnalyticsUtils;
import com.evrerel.adsinf.AdsConfig;
import com.evrerel.adsinf.util.UIUtil;
import com.evrerel.flagship.features.articles.AdInjector;
import com.evrerel.flagship.features.articles.liveblog.viewModel.LiveBlogViewModel;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.tracking.ArticleTracker;
import com.evrerel.flagship.json.Author;
import com.evrerel.flagship.json.NativeContent;
import com.evrerel.flagship.json.TrackingInfo;

import java.lang.ref.WeakReference;
import java.util.List;

public class LatArticlesActivity extends ArticlesActivity {

    /**
     * Intent extra read in onCreate; it defaults to false when absent.
     */
    private static final String NOTIFICATION_KEY = "ArticlesActivity.isNotification";

    /**
     * Message code for the paywall check. onPause removes messages by the literal 1, so the two
     * values must stay equal.
     */
    private static final int RUN_PAYWALL_SERVICE = 1;

    /**
     * Static, so every instance of this activity shares it and the static handler can read it
     * directly. Each onCreate overwrites it with the value from the latest intent.
     */
    private static boolean mIsFromNotification;

    PaywallTimeoutHandler paywallTimeoutHandler;

    private AnalyticsUtils analyticsUtils;

    /**
     * Stays true until the first onArticleShown call reports the article. It is saved and restored
     * under "triggerEventValue", so a recreated activity does not report that view again.
     */
    boolean eventTriggerState = true;

    /**
     * False for the first onPageChanged call, so the opening page is not reported as a swipe; it
     * is set true after that call.
     */
    boolean isSwiped = false;

    private LatVideoTracker videoTracker;

    private LiveBlogViewModel liveBlogViewModel;
    private final String ARTICLE_CLOSED_EVENT = "articleClosed";

    @Override
    public AdInjector getAdInjector() {
        // Builds a new injector on every call. It uses the app controller's ad info, whether the
        // device is a phone, and the sections ad key extra, which is null when the intent lacks
        // it.
        return new WlAdInjector(getApplicationContext(),
                UIUtil.isPhone(getApplicationContext()),
                ((IMainApp) getApplication()).getMainAppController().getAdInfo(),
                getIntent().getStringExtra(PARAM_SECTIONS_AD_KEY));
    }

    /**
     * Returns an empty string unless the ads config, its ad unit id, the native content and its ad
     * key are all non-null. Otherwise it joins the config prefix with the intent's sections ad
     * key, falling back to the article's own ad key; for example, prefix "P/" with no intent key
     * and article key "k" gives "P/k".
     */
    private String getAdUnitId(final ArticleModel aModel) {
        String adUnitId = "";
        NativeContent nativeContent = (NativeContent) aModel.getSource();
        DefaultConfigManager configManager = (DefaultConfigManager) ((IMainApp) getApplicationContext()).getConfigManager();
        AppConfig appConfig = (AppConfig) configManager.getAppConfig();
        AdsConfig adsConfig = appConfig.getAds();

        if (adsConfig != null && adsConfig.getAdUnitId() != null && nativeContent != null
                && nativeContent.getAdKey() != null) {
            String sectionsAdKey = getIntent().getStringExtra(PARAM_SECTIONS_AD_KEY);

            if (sectionsAdKey == null) {
                sectionsAdKey = nativeContent.getAdKey();
            }

            adUnitId = adsConfig.getAdUnitId() + sectionsAdKey;
        }

        return adUnitId;
    }

    /**
     * Reports a named analytics event for the article and does nothing when the content has no
     * omniture data. Only articleClosed, articleShown and articleSwipe reach AnalyticsUtils: the
     * other listed names hit empty cases, and unknown names match no case.
     */
    private void getTrackEvent(ArticleModel model, String event) {
        NativeContent nativeContent = (NativeContent) model.getSource();
        SharedPreferences prefs = getSharedPreferences("EntitlerPrefs", MODE_PRIVATE);
        if (nativeContent.getOmniture() != null) {
            String section = "";
            if (nativeContent.getOmniture().getDirectory() != null) {
                section = nativeContent.getOmniture().getDirectory();
            }
            String keywordString = "";
            List<String> keywords = nativeContent.getOmniture().getKeywords();
            long charcount = nativeContent.getOmniture().getNumberOfChars();

            if (keywords != null) {
                for (String keyword : keywords) {
                    keywordString = keywordString + keyword + ", ";
                }
            }
            Author[] authors = nativeContent.getAuthors();
            // Each author's string form is followed by ", ", so two authors A and B give "A, B, ".
            StringBuilder authorString = new StringBuilder();
            if (authors != null && authors.length > 0) {
                for (Author author : authors) {
                    authorString.append(author + ", ");
                }
            }
            // Falls back to "none" when no user is logged in or the user has no uuid2.
            String uidString = "none";
            User user = DataHelper.getLoggedInUser();
            if (user != null) {
                if (user.getUuid2() != null) {
                    uidString = user.getUuid2();
                }
            }
            switch(event) {

                case "articleSave":
                    break;
                case "contentClickLocation":
                    break;
                case "articleClosed":
                    analyticsUtils.stopCompassPageTracking();
                    break;
                case "articleShare":
                    break;
                case "articleShown":
                    // falls through: shown and swiped articles are tracked as views
                case "articleSwipe":
                    // Reports the view together with the user state stored in EntitlerPrefs, or
                    // "unknown" if none was saved. getPublished() must be non-null here, because
                    // toString() is called on it.
                    analyticsUtils.trackArticleView(model.getTitle(), nativeContent.getContentUrl(), nativeContent.getSlugId(), authorString.toString(), nativeContent.getPublished().toString() ,uidString, prefs.getString("userState", "unknown"));
                    break;
            }
        }

    }

    /**
     * Carries an article and a page index through Message.obj to the handler. onPageChanged stores
     * the previous page index here, not the new one.
     */
    public class ArticleModelWrapper {
        ArticleModel articleModel;
        int position;

        public ArticleModelWrapper(ArticleModel articleModel, int position) {
            this.articleModel = articleModel;
            this.position = position;
        }
    }

    @Override
    public ArticleTracker getArticleTracker() {
        return new ArticleTracker() {
            @Override
            public void logArticleMetrics(String s) {

            }

            @Override
            public void onArticleShown(ArticleModel model) {
                // Only the first call for this activity, including its restored state, reports
                // anything. Later pages are reported through the swipe path in onPageChanged.
                if (eventTriggerState) {
                    eventTriggerState = false;
                    getTrackEvent(model, "articleShown");
                    getTrackEvent(model, "contentClickLocation");
                }
            }

            @Override
            public void onArticleEndedScrolling(ArticleModel model) {

            }

            @Override
            public void onArticleStartedScrolling(ArticleModel model) {

            }

            @Override
            public void onArticleClosed(ArticleModel model) {
                getTrackEvent(model, ARTICLE_CLOSED_EVENT);
            }

            @Override
            public void startArticleDownload(String s) {

            }

            @Override
            public void startArticleRender(String s) {

            }

            @Override
            public void stopArticleDownload(String s) {

            }

            @Override
            public void stopArticleRender(String s) {

            }

            @Override
            public void articleLoaded(String s) {

            }
        };
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed
     * activity in memory; clear() drops that reference. The no-argument Handler constructor binds
     * it to the looper of the thread that creates it in onPageChanged.
     */
    public static class PaywallTimeoutHandler extends Handler {

        private WeakReference<LatArticlesActivity> baseActivityRef;

        public PaywallTimeoutHandler(LatArticlesActivity aActivity) {
            baseActivityRef = new WeakReference<>(aActivity);
        }

        public void clear() {
            if (baseActivityRef != null) {
                baseActivityRef.clear();
            }
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RUN_PAYWALL_SERVICE:

                    ArticleModelWrapper articleModelWrapper = (ArticleModelWrapper) msg.obj;

                    LatArticlesActivity activity = baseActivityRef.get();

                    if (((NativeContent) articleModelWrapper.articleModel.getSource()).getOmniture() != null) {
                        String keywordString = "";
                        List<String> keywords = ((NativeContent) articleModelWrapper.articleModel.getSource()).getOmniture().getKeywords();
                        if (keywords != null) {
                            for (String keyword : keywords) {
                                keywordString = keywordString + keyword + ", ";
                            }
                        }
                    }

                        // Asks PaywallHelper whether this article, identified by its content URL
                        // and access level, has reached the limit.
                        boolean hasLimitReached = PaywallHelper.getInstance().isAtLimit(new ArticleMeta(((NativeContent) articleModelWrapper.articleModel.getSource()).getContentUrl(), articleModelWrapper.articleModel.getAccessLevel()));

                    // Articles opened from a notification are never blocked here.
                    if (!mIsFromNotification && hasLimitReached) {
                        Common.BlockingViewType viewType = Common.BlockingViewType.LimitReached;

                        // Articles with access level "paidOnly" get the subscriber-only screen;
                        // every other access level gets the limit-reached screen.
                        if ("paidOnly".equals(articleModelWrapper.articleModel.getAccessLevel())) {
                            viewType = Common.BlockingViewType.SubscriberOnly;
                        }

                        // onActivityResult checks for request code 1000 before deciding whether to
                        // close this activity.
                        activity.startActivityForResult(BlockingActivity.getLauncherIntent(activity, viewType).putExtra("paywall_max", "no_access"), 1000);

                        Author[] authors = ((NativeContent) articleModelWrapper.articleModel.getSource()).getAuthors();
                        StringBuilder authorString = new StringBuilder();
                        if (authors != null && authors.length > 0) {
                            for (Author author : authors) {
                                authorString.append(author + ", ");
                            }
                        }
                    }

                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK from the blocking screen closes the article, including
        // backing out, which returns RESULT_CANCELED.
        if (requestCode == 1000) {
            if (resultCode != RESULT_OK) {
                finish();
            }
        }
    }
    @Override
    public void onArticleLoaded(ArticleModel articleModel, int position) {
        super.onArticleLoaded(articleModel, position);
    }

    public void shareArticle(ArticleModel model, CharSequence url) {
        super.shareArticle(model, url);
        getTrackEvent(model, "articleShare");
    }

    @Override
    protected void trackOpenNotification(String section, String title, String contentId, String contentURL, String keywords,
            String uid) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void trackFavorite(String section, String title, String contentId, String sitelink, String keywords,
            ArticleModel model, TrackingInfo trackingInfo) {
        getTrackEvent(model, "articleSave");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void trackShare(String section, String title, String contentId, String sitelink, String keywords,
            TrackingInfo trackingInfo) {
    }

    /**
     * A photo view has been clicked
     *
     * @param url Url of photo
     * @param caption Caption of the photo
     */
    @Override
    protected void onPhotoClick(String url, String caption) {
        Intent photoIntent = LatGalleryActivity.createSinglePhotoIntent(this, url, caption);
        startActivity(photoIntent);
    }

    /**
     * A gallery view has been clicked
     *
     * @param url Url of gallery
     */
    protected void onGalleryClick(String url) {
        Intent galleryIntent = LatGalleryActivity.createGalleryIntent(this, url);
        startActivity(galleryIntent);
    }

    /**
     * A Inline gallery view has been clicked
     *
     * @param url Url of gallery
     * @param imageUrl image being selected
     */
    @Override
    protected void onGalleryChildClick(String url, String imageUrl, String caption) {
        // With no gallery URL, the inline image opens as a single photo with its caption;
        // otherwise the gallery opens at that image.
        Intent intent = url != null ?
                LatGalleryActivity.createGalleryIntent(this, url, imageUrl) :
                LatGalleryActivity.createSinglePhotoIntent(this, imageUrl, caption);
        startActivity(intent);
    }

    @Override
    protected void trackGalleryClick(@androidx.annotation.Nullable TrackingInfo trackingInfo, String url) {
    }

    @Override
    public void trackTopicFollow(String s, boolean b) {

    }

    @Override
    protected void onGalleryClick(String url, String selectedImage) {
        // Tracking runs only when the current article's source is NativeContent, but the gallery
        // opens either way.
        ArticleModel articleModel = getCurrentArticleModel();

        if ((articleModel != null) && (articleModel.getSource() instanceof NativeContent)) {
            trackGalleryClick(((NativeContent) articleModel.getSource()).getOmniture(), url);
        }

        Intent galleryIntent = LatGalleryActivity.createGalleryIntent(this, url, selectedImage);
        startActivity(galleryIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the one-shot flag, so a recreated activity does not report the first view
            // again.
            eventTriggerState = savedInstanceState.getBoolean("triggerEventValue");
        }
        mIsFromNotification = getIntent().getExtras().getBoolean(NOTIFICATION_KEY, false);

        // Created here, before any page can be tracked, because getTrackEvent depends on it.
        analyticsUtils = new AnalyticsUtils(getApplicationContext());

        // For real-time polling
        liveBlogViewModel = new ViewModelProvider(this).get(LiveBlogViewModel.class);
        // Relies on liveBlogViewModel, which the line above assigns.
        setIsLiveBlogRealTimeEnable();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (paywallTimeoutHandler != null) {
            // Drops any pending paywall check so it cannot start the blocking screen while the
            // activity is paused; the literal 1 equals RUN_PAYWALL_SERVICE. The next page change
            // queues a new check.
            paywallTimeoutHandler.removeMessages(1); // remove message
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("triggerEventValue", eventTriggerState);
    }

    @Override
    protected void onPageChanged(int previousPage, final ArticleModel articleModel) {
        super.onPageChanged(previousPage, articleModel);

        if (isSwiped) {
            // Skipped on the first call, because isSwiped is still false then.
            getTrackEvent(articleModel, "articleSwipe");
        }

        isSwiped = true;

        if (paywallTimeoutHandler == null) {
            paywallTimeoutHandler = new PaywallTimeoutHandler(this);
        }

        // Keeps only the latest page's check in the queue by removing any earlier pending one
        // before sending the new one.
        paywallTimeoutHandler.removeMessages(RUN_PAYWALL_SERVICE); //remove existing message from the handler queue
        Message stoppableMessage = paywallTimeoutHandler.obtainMessage();
        stoppableMessage.obj = new ArticleModelWrapper(articleModel, previousPage);
        stoppableMessage.what = RUN_PAYWALL_SERVICE;
        // A zero delay still goes through the message queue, so the check runs after the current
        // call returns, and onPause can still cancel it until then.
        paywallTimeoutHandler.sendMessageDelayed(stoppableMessage, 0);

        if (articleModel != null && articleModel.getTitle() != null) {
            // Tags crash reports with the current article title, skipping this when the model or
            // the title is null. Crashlytics keeps the last value set for a key, so the tag
            // follows the latest page.
            FirebaseCrashlytics.getInstance().setCustomKey("article", articleModel.getTitle());
        }
    }

    /**
     * A null polling flag leaves the view model's setting unchanged. An interval of -1 or less is
     * skipped, while 0 and above is passed on, so 30 sets 30 and -1 sets nothing.
     */
    private void setIsLiveBlogRealTimeEnable(){
        com.selrator.config.AppConfig appConfig = ((LatApp)getApplicationContext()).getConfigManager().getAppConfig();
        Boolean isLiveBlogRealTimeEnable = appConfig.getEnableLiveBlogPolling();
        if(isLiveBlogRealTimeEnable != null)
            liveBlogViewModel.setIsRealTimePollingEnabled(isLiveBlogRealTimeEnable);
        int publishedTime = appConfig.getLiveBlogPollingInterval();
        if(publishedTime > -1)
            liveBlogViewModel.setRealTimePollingTime(publishedTime);
    }
}
