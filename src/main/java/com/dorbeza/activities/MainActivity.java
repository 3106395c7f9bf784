/*
 * The app's main screen. On creation it sets the analytics user type and consent, creates the
 * trending-news and trending-bar view models and observes them, and acts on Your News extras in
 * the launch intent. It also shows a blocking dialog on first launch or after an update. Section
 * tab taps load that section's trending items and count toward a one-time alerts prompt.
 * Navigation tab 5 goes either to an empty state or posts the saved topics. Deep-link data in an
 * intent opens the article screen in a fresh task. Topic follow and unfollow events come from a
 * diff of saved topic selections.
 */
package com.dorbeza.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.comscore.Analytics;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.dorbeza.R;
import com.dorbeza.config.AppConfig;
import com.dorbeza.settings.PrefUtils;
import com.dorbeza.util.AppLaunchUtil;
import com.dorbeza.whatsnew.WhatsNewHelper;
import com.main.paywall.database.model.User;
import com.main.paywall.ui.LoginActivity;
import com.selrator.BaseMainActivity;
import com.selrator.IMainApp;
import com.selrator.NavigationPanelView;
import com.selrator.articles.ArticlesActivity;
import com.selrator.config.DefaultConfigManager;
import com.selrator.config.Section;
import com.selrator.config.YourNewsTopicsConfig;
import com.selrator.notifications.AlertSettingsFragment;
import com.selrator.notifications.AlertsManager;
import com.selrator.yournews.NoTopicsFragment;
import com.ixtania.android_google_analytics.AnalyticsUtils;
import com.ixtania.android_google_analytics.ElriFenUtils;
import com.ixtania.android_google_analytics.GalrerelAnalytics;
import com.fensaza.VWO;
import com.fensaza.VwoFmeHelper;
import com.evrerel.adsinf.AdsConfig;
import com.evrerel.android.commons.util.Utils;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.sections.SectionsFragment;
import com.evrerel.flagship.features.sections.TrendingBarViewModel;
import com.evrerel.flagship.features.sections.model.LinkType;
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.evrerel.flagship.features.sections.model.TrendingItems;
import com.evrerel.flagship.features.sections.tracking.SectionsScrollOnTrackEventListener;
import com.evrerel.flagship.features.viewModel.GameModel;
import com.evrerel.flagship.features.viewModel.GamesTrendingModel;
import com.evrerel.flagship.features.viewModel.TrendingNewsViewModel;
import com.evrerel.flagship.json.NativeContent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives onCustomizeTopics from the no-topics fragment and sends the user to onboarding or to
 * topic editing.
 */
public class MainActivity extends BaseMainActivity implements NoTopicsFragment.OnFragmentInteractionListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Read by checkYourNewsFlow; when true the login screen is started on top of this activity.
     */
    public static final String EXTRA_LAUNCH_LOGIN = "launch_login";
    /**
     * When true, checkYourNewsFlow posts the saved topics with onboarding tracking, so every
     * current topic is reported as followed.
     */
    public static final String EXTRA_POST_TOPIC = "post_topic";
    /**
     * Set by onCustomizeTopics on the onboarding intent and read by checkYourNewsFlow to open tab
     * 5 when the user comes back.
     */
    public static final String FROM_NO_TOPICS_SCREEN = "from_no_topics_screen";
    /**
     * Result extra read in onActivityResult; a missing value counts as 0, which re-shows tab 5.
     */
    public static final String CURRENT_TOPICS_COUNT = "current_topics_count";
    /**
     * Result extra that, when true and topics remain, makes onActivityResult re-run the resume
     * steps.
     */
    public static final String IS_TOPIC_PREF_CHANGED = "topic_pref_change";
    /**
     * Matches results from the topics screen started in onCustomizeTopics.
     */
    public static final int INTENT_REQ_CODE = 1;
    /**
     * The alerts prompt opens on exactly the third counted tab selection.
     */
    private static final int ACTIONS_BEFORE_ALERT_DIALOG = 3;
    /**
     * Instance field, so the count restarts at 0 whenever the activity is recreated.
     */
    private int countBeforeAlertDialog;
    /**
     * Position from the section TabLayout, used to look up trending items; separate from
     * currentTab.
     */
    private int currentTabSelectedPosition = 0;
    private FrameLayout content;
    private WhatsNewHelper whatsNewHelper;
    private AppBarLayout appBarLayout;
    private TrendingNewsViewModel trendingNewsViewModel;
    private TrendingBarViewModel trendingBarViewModel;
    AnalyticsUtils analyticsUtils;
    ElriFenUtils elriFenUtils;
    VWO vwoFemInstance;
    /**
     * False until the first onPause, so section scroll events before the activity has paused once
     * do nothing.
     */
    boolean isSectionShown;
    ConstraintLayout trendingBarContainer;
    /**
     * Resolved once in onCreate and passed to every trending news update.
     */
    int trendingTitleColorText;
    /**
     * Navigation panel tab id, set in onNavigationTabSelected and compared against 5.
     */
    private int currentTab = 0;

    Boolean isToolBarVisible = true;

    /**
     * Handed to the base class through getSectionsScrollOnTrackEventListener.
     */
    private SectionsScrollOnTrackEventListener SectionsScrollOnTrackEventListener =
            new SectionsScrollOnTrackEventListener() {
                @Override
                public void trackSectionEvent(String sectionTitle, String comScoreTitle, String sectionPath) {
                    if (isSectionShown) {
                        // Falls back to an empty ad unit id when the ads config or its id is null.
                        AdsConfig ads = ((AppConfig) ((DefaultConfigManager) ((IMainApp) getApplicationContext()).getConfigManager()).getAppConfig()).getAds();
                        String adUnitId = "";
                        if (ads != null && ads.getAdUnitId() != null) {
                            adUnitId = ads.getAdUnitId();
                        }

                        if (!TextUtils.isEmpty(sectionPath)) {
                        }
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            public void run() {
                            }
                        }, 1000);
                    }
                }
            };

    @Override
    public SectionsScrollOnTrackEventListener getSectionsScrollOnTrackEventListener() {
        return SectionsScrollOnTrackEventListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The steps below run in order: analytics needs the user state, the view models must exist
        // before their observers are attached, and the views must be found before the visibility
        // observer uses trendingBarContainer.
        super.onCreate(savedInstanceState);
        // The activity title selects the trending title color below.
        String appName = getTitle().toString();

        analyticsUtils = new AnalyticsUtils(this);
        elriFenUtils = new ElriFenUtils();
        initGalrerelTracking();

        // Activity-scoped view models, so they outlive configuration changes while the activity
        // stays in use.
        trendingNewsViewModel = new ViewModelProvider(this).get(TrendingNewsViewModel.class);
        trendingBarViewModel = new ViewModelProvider(this).get(TrendingBarViewModel.class);

        // The primary color is used only when the title equals the fixed name; any other title
        // gets the bottom navigation selected text color.
        trendingTitleColorText = ContextCompat.getColor(this, appName.equals("Chicago Tribune") ?
                R.color.App_Primary : R.color.bottom_nav_selected_text_color);
        appBarLayout = findViewById(R.id.appbar);
        trendingBarContainer = findViewById(R.id.trending_bar_container);
        content = findViewById(R.id.content);
        initTrendingBarVisibilityObserver();
        showOsanoIfEnabled();
        checkYourNewsFlow(getIntent());
        getTopics();
        Utils.disablePhoneLandscape(this);
        initTrendingInitListener();
        initTrendingNews();
        // Runs after the trending observers are registered, so they are in place before the view
        // model receives game config.
        initGamesInformation();
        initVwo();

        AppLaunchUtil.LaunchState state = AppLaunchUtil.INSTANCE.checkAppLaunchState(this);
        // The dialog is shown only on first launch or right after an app update.
        if (state.isFirstLaunch() || state.isUpdated()) {
            showNewspaperDialog();
        }
    }

    /**
     * The instance is read only after initVWO has run.
     */
    private void initVwo() {
        VwoFmeHelper.INSTANCE.initVWO(this);
        vwoFemInstance = VwoFmeHelper.INSTANCE.getVWO_FME_INSTANCE();
    }

    /**
     * Reads the games trending config, the games URL and the games list from the app config and
     * passes all three to the trending view model. Any exception, such as a failed cast of the
     * application or config, is logged and the bar gets no game data.
     */
    private void initGamesInformation() {
        try {
            GamesTrendingModel gamesTrending = ((AppConfig) ((IMainApp) getApplicationContext().getApplicationContext()).getConfigManager().getAppConfig()).getGamesTrending();
            String puzzmoGamesURL = ((AppConfig) ((IMainApp) getApplicationContext().getApplicationContext()).getConfigManager().getAppConfig()).getPuzzmoGamesURL();
            List<GameModel> games = ((AppConfig) ((IMainApp) getApplicationContext().getApplicationContext()).getConfigManager().getAppConfig()).getGames();
            trendingNewsViewModel.initTrendingBar(gamesTrending, puzzmoGamesURL, games);
        } catch (Exception e) {
            Log.e(TAG, "initGamesInformationException: ", e);
        }
    }

    /**
     * Consent is set to true for every user. The user type follows a fixed priority: premium gives
     * SUBSCRIBER, else logged in gives LOGGED_IN, else ANONYMOUS. A logged-in premium user is
     * therefore SUBSCRIBER. An exception is logged, and any setter after the failing call is
     * skipped.
     */
    private void initGalrerelTracking() {
        try {
            analyticsUtils.initGalrerelTracking();
            analyticsUtils.setGalrerelConsent(true);

            if (isUserLoggedIn()) {
                String user = getLoggedInUser().getUserId();
                if (user != null) {
                    analyticsUtils.setGalrerelSiteUserId(user);
                }
            }

            if (isUserPremium()) {
                analyticsUtils.setGalrerelUserType(GalrerelAnalytics.UserTypeEnum.SUBSCRIBER);
            } else if (isUserLoggedIn()) {
                analyticsUtils.setGalrerelUserType(GalrerelAnalytics.UserTypeEnum.LOGGED_IN);
            } else {
                analyticsUtils.setGalrerelUserType(GalrerelAnalytics.UserTypeEnum.ANONYMOUS);
            }
        } catch (Exception e) {
            Log.e(TAG, "initGalrerelTrackingException", e);
        }
    }

    private void initTrendingNews() {
        // A null emission clears and hides the bar; otherwise the text and the click targets are
        // both refreshed from the same items.
        trendingNewsViewModel.getTrendingNewsLiveData().observe(this, trends -> {
            if (trends == null) {
                appBar.clearTrendingBar();
                appBar.hideTrendingBar();
            } else {
                updateTrendingNews(trends, trendingTitleColorText);
                setUpTrendingNewsClickListener(trends);
            }
        });
    }

    /**
     * Looks up the saved trending items for a section position. When none exist, the bar is
     * cleared and hidden through the bar view model instead of the news LiveData.
     */
    private void initTrendingNews(int position) {
        TrendingItems trendItems = TrendingNewsViewModel.getTrendingNewsBySectionPosition(position);
        if (trendItems != null) {
            trendingNewsViewModel.setTrendingNews(trendItems);
        } else {
            trendingBarViewModel.modifyTrendingBarVisibility(() -> {
                appBar.clearTrendingBar();
                appBar.hideTrendingBar();
                return null;
            }, false);

        }
    }

    private void initTrendingInitListener() {
        // Only a true value loads trending items, and it uses the last tapped section position,
        // which is 0 before any tap.
        trendingNewsViewModel.getInitTrendingBarLD().observe(this, bool -> {
            if (bool) {
                initTrendingNews(currentTabSelectedPosition);
            }
        });
    }

    /**
     * Animates only on a real state change. A hide runs only while the container is VISIBLE: a 500
     * ms fade and slide up by its height, then the bar is hidden. A show runs only while it is
     * GONE: a 100 ms fade in, then the bar is shown. An INVISIBLE container is left as it is.
     */
    private void initTrendingBarVisibilityObserver() {
        trendingBarViewModel.getHideTrendingBarLD().observe(this, shouldHide -> {
            int visibility = trendingBarContainer.getVisibility();
            boolean isBreaking = Boolean.TRUE.equals(trendingBarViewModel.isBreakingBarDisplayed().getValue());

            if (shouldHide && visibility == View.VISIBLE) {
                trendingBarContainer.animate()
                        .alpha(0f)
                        .translationY(-trendingBarContainer.getHeight())
                        .setDuration(500)
                        .withEndAction(() -> appBar.hideTrendingBar())
                        .start();
            } else if (!shouldHide && visibility == View.GONE && !isBreaking) {
                // Reached on a show request while the container is GONE and no breaking bar is
                // displayed. A null breaking-bar value counts as not displayed.
                trendingBarContainer.animate()
                        .alpha(1f)
                        .translationY(0f)
                        .setDuration(100)
                        .withEndAction(() -> appBar.showTrendingBar())
                        .start();
            }
        });
    }

    @Override
    protected boolean hasAlertTopics() {
        return true;
    }

    /**
     * Runs on every navigation tab change and on every resume. On tab 5 with no saved topics it
     * shows the empty state. On tab 5 with topics it posts them with non-onboarding tracking and
     * shows the tab. Other tabs do nothing.
     */
    private void verifyNoYourNewsSelection() {
        Boolean topicsEmpty = PrefUtils.getPrefSelectedTopics(this).isEmpty();

        // tab 5 is the Your News tab
        if (currentTab == 5 && topicsEmpty) {
            showYourNewsNoSelection();
        } else {
            if (currentTab == 5) {
                postSelectedTopics(false);
                showFragment(5);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void showOsanoIfEnabled() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent's extras and data are processed the same way as at launch.
        super.onNewIntent(intent);
        checkYourNewsFlow(intent);
        checkForUniversalDeepLink(intent);
    }

    /** Return selected topics tags on activity result */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the topics screen that carry data are handled. Example: a count of 3
        // with the change flag true while on tab 5 calls onResume. That re-runs
        // verifyNoYourNewsSelection, which posts the new topics.
        if (requestCode == MainActivity.INTENT_REQ_CODE && data != null) {
            int currentTopicsCount = data.getIntExtra(CURRENT_TOPICS_COUNT, 0);
            if (currentTopicsCount == 0) {
                if (currentTab == 5) {
                    showFragment(5);
                }
            } else if (data.getBooleanExtra(IS_TOPIC_PREF_CHANGED, false)) {
                if (currentTab == 5) {
                    onResume();
                }
            }
        }
    }

    /**
     * The three flags are checked independently, so one intent can start login, post topics and
     * open tab 5 in that order.
     */
    private void checkYourNewsFlow(Intent intent) {
        if (intent.getExtras() != null) {
            if (intent.getBooleanExtra(EXTRA_LAUNCH_LOGIN, false)) {
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
            }
            if (intent.getBooleanExtra(EXTRA_POST_TOPIC, false)) {
                postSelectedTopics(true);
            }

            if (intent.getBooleanExtra(FROM_NO_TOPICS_SCREEN, false)) {
                showFragment(5);
            }
        }
    }

    private void postSelectedTopics(boolean isOnboarding) {
        // The topics are posted before tracking, which compares the saved selection with the
        // initial selection.
        postTopic(PrefUtils.getPrefSelectedTopics(this));
        manageFollowTracking(isOnboarding);
    }

    /** Navigate YourNews onboarding flow */
    @Override
    public void onCustomizeTopics(boolean isFromEmptyState) {
        // The empty-state path starts onboarding without waiting for a result. The other path
        // starts the topics screen for a result that onActivityResult handles.
        if (isFromEmptyState) {
            Intent intent = new Intent(this, YourNewsOnBoardingActivity.class);
            intent.putExtra(FROM_NO_TOPICS_SCREEN, true);
            startActivity(intent);
        } else {
            Intent intent = new Intent(MainActivity.this, YourNewsTopicsActivity.class);
            // restore intent params before forwarding
            if (this.getIntent().getExtras() != null) {
                intent.putExtras(this.getIntent().getExtras());
            }
            startActivityForResult(intent, INTENT_REQ_CODE);
        }
    }

    @Override
    protected void onNavigationTabSelected(NavigationPanelView.Tab tab) {
        // The base handling runs first, then the new tab id is stored before the Your News check
        // reads it.
        super.onNavigationTabSelected((tab));
        currentTab = tab.getTabId();
        verifyNoYourNewsSelection();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Stored before the fragment check, so later trending init signals use this position even
        // when the tab is not found.
        currentTabSelectedPosition = tab.getPosition();
        Fragment fragment = getSupportFragmentManager().findFragmentById(content.getId());
        if (fragment instanceof SectionsFragment) {
            SectionsFragment sectionsFragment = (SectionsFragment) fragment;
            int sectionIndex = findSectionInPager(tab, sectionsFragment);
            // Trending items load only for a tab whose text appears in the fragment's sections.
            if (sectionIndex >= 0) {
                initTrendingNews(tab.getPosition());
                sectionsFragment.onPageTapped(sectionIndex);
            }
        }
        // Every tab selection counts toward the alerts prompt, matched or not.
        scheduleAlertsDialog();
    }

    /**
     * Waits for the first emission of the fragment's sections observable and saves that list for
     * position lookups. It then returns the tab text's index in it, or -1 when the list is null or
     * the text is absent.
     */
    private int findSectionInPager(TabLayout.Tab tab, SectionsFragment fragment) {
        Collection sections = (Collection) fragment.getSections().toBlocking().first();
        if (sections != null) {
            TrendingNewsViewModel.saveSectionTabs((List) sections);
            return new ArrayList<>(sections).indexOf(tab.getText());
        }
        return -1;
    }

    @Override
    public void openArticle(String url, LinkType urlType, String offlineUrl, LinkType offlineLinkType,
                            PageBuilderAPIResponse config, String sectionPath, String itemId,
                            String adKey, boolean isCustomTabRequest) {
        if (navPanel != null) {
            navPanel.getActiveTabId();
        }

        super.openArticle(url, urlType, offlineUrl, offlineLinkType, config, sectionPath, itemId, adKey,
                isCustomTabRequest);
    }

    @Override
    public void openArticles(String url, ArrayList<String> articleSet, int fallbackPosition) {
        if (navPanel != null) {
            navPanel.getActiveTabId();
        }
        super.openArticles(url, articleSet, fallbackPosition);
    }

    @Override
    public void trackTopicFollow(String tag, boolean isFollowing) {
        // Topic follows from this screen are tracked under the fixed path "home-front".
        trackTopicFollow(tag, isFollowing, "home-front");
    }

    @Override
    public void trackSaveAction(ArticleModel articleModel, String action) {
        // Assumes the article source is a NativeContent; the omniture block is skipped when it is
        // null.
        NativeContent source = (NativeContent) articleModel.getSource();

        String keywords = "";
        if (source.getOmniture() != null) {
            if (source.getOmniture().getDirectory() != null) {
                String omnitureDirectory = source.getOmniture().getDirectory();
            }
            List<String> omnitureKeywords = source.getOmniture().getKeywords();

            long numberOfChars = source.getOmniture().getNumberOfChars();

            if (omnitureKeywords != null) {
                // Each keyword is followed by ", ", so ["a", "b"] becomes "a, b, ".
                for (String s : omnitureKeywords) {
                    keywords += s + ", ";
                }
            }
        }
    }

    /**
     * The ad unit id is joined with the explicit key when one is given, otherwise with the
     * source's key. The source key must be non-null in either case. Example: unit "U", source key
     * "s", adKey null gives "Us"; adKey "k" gives "Uk"; a null source key gives "".
     */
    private String getArticleAdUnitId(ArticleModel articleModel, String adKey) {
        NativeContent source = (NativeContent) articleModel.getSource();
        AdsConfig ads = ((AppConfig) ((DefaultConfigManager) ((IMainApp) getApplicationContext()).getConfigManager()).getAppConfig()).getAds();
        if (ads != null && ads.getAdUnitId() != null && source != null && source.getAdKey() != null) {
            String key = adKey == null ? source.getAdKey() : adKey;
            return ads.getAdUnitId() + key;
        }
        return "";
    }

    @Override
    public void openSection(String callingItem, String sectionPath) {
        super.openSection(callingItem, sectionPath);
        // Tracking runs after the base class has opened the section.
        controller.getMainTracker().trackSectionShown(this, sectionPath, callingItem, "");
    }

    private void showAlertsDialog() {
        AlertSettingsFragment fr = new AlertSettingsFragment();
        Bundle args = new Bundle();
        // Screen type 1 is passed to the alert settings fragment as an argument.
        args.putInt("param_screenType", 1);
        fr.setArguments(args);
        fr.show(getSupportFragmentManager(), "alerts-app-dialog");

        // The stored flag stops scheduleAlertsDialog from counting or showing the prompt again,
        // even across launches.
        PrefUtils.setAlertsDialogShown(this, true);
    }

    /**
     * Counts only while the prompt has never been shown and alerts are off. The equality test
     * fires once, at count 3; counts 4, 5 and on never match again.
     */
    private void scheduleAlertsDialog() {
        boolean alertsDisabled = !AlertsManager.getInstance().isAlertsEnabled();
        if (!PrefUtils.isAlertsDialogShown(this) && alertsDisabled) {
            countBeforeAlertDialog++;
            if (countBeforeAlertDialog == ACTIONS_BEFORE_ALERT_DIALOG) {
                showAlertsDialog();
            }
        }
    }

    private void trackTopicFollow(String tag, boolean isFollowing, String sectionPath) {
    }

    /**
     * Onboarding reports every current topic as followed after a 500 ms delay on this thread's
     * looper. Otherwise it diffs the lists. Example: previous [A, B] and current [B, C] give
     * follow C and unfollow A, while B is unchanged. removeAll on previousTopics changes that list
     * in place, after the added list has been built.
     */
    private void manageFollowTracking(boolean isOnboarding) {
        YourNewsTopicsConfig topicsConfig = (YourNewsTopicsConfig)
                ((IMainApp) getApplicationContext())
                        .getConfigManager()
                        .getYourNewsTopicsConfig();
        String section = isOnboarding ? "onboarding" : "your-news-topics";
        final List<String> currentTopics =
                PrefUtils.getPrefSelectedTopicsName(
                        PrefUtils.getPrefSelectedTopics(this), topicsConfig);
        final List<String> previousTopics =
                PrefUtils.getPrefSelectedTopicsName(
                        PrefUtils.getInitSelectedTopics(this), topicsConfig);

        if (isOnboarding) {
            new Handler()
                    .postDelayed(
                            () -> {
                                for (String tag : currentTopics) {
                                    trackTopicFollow(tag, true, section);
                                }
                            },
                            500);
        } else {
            List<String> addedTopics = new ArrayList<>(currentTopics);
            addedTopics.removeAll(previousTopics);
            for (String tag : addedTopics) {
                trackTopicFollow(tag, true, section);
            }

            previousTopics.removeAll(currentTopics);
            for (String tag : previousTopics) {
                trackTopicFollow(tag, false, section);
            }
        }
    }

    @Override
    protected void openNativeCustomSection(Section section) {
        // Only a path equal to the custom sections scheme plus the fixed suffix opens the
        // restaurants screen; any other custom section is ignored.
        if (section.getSectionPath()
                .equals(
                        getString(com.selrator.maincontroller.R.string.native_custom_sections_scheme) + "Jonathan-gold")) {
            openJG();
        }
    }

    private void openJG() {
        Intent intent = new Intent(this, RestaurantsActivity.class);
        // The title is upper-cased with the device's default locale.
        intent.putExtra("title_param", getString(R.string.mc_title_jg_feature).toUpperCase());
        startActivity(intent);
    }

    private class JGListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only ACTION_UP opens the screen, but true is returned for every event, so the view's
            // own touch handling never sees them.
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_UP:
                    openJG();
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Foreground notification comes first; later steps can start other screens.
        Analytics.notifyEnterForeground();
        // A fresh helper is made on each resume; onPause dismisses that same instance.
        whatsNewHelper = new WhatsNewHelper(this);
        whatsNewHelper.checkShowPopup();
        // Re-checks the activity's current intent data on each resume.
        checkForUniversalDeepLink(getIntent());
        verifyNoYourNewsSelection();
        trackElriFenPageView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Notify Exit
        Analytics.notifyExitForeground();
        // From here on, scroll track events from sections take effect.
        isSectionShown = true;
        whatsNewHelper.dismiss();
    }

    /**
     * Anonymous users send an empty property map. Logged-in users send their user id under the
     * email property id and their uuid under the second property.
     */
    private void trackElriFenPageView() {
        User user = getLoggedInUser();
        Map<String, Object> properties = new HashMap<>();
        if (isUserLoggedIn()) {
            properties.put(elriFenUtils.getElriFenEmailPropertyId(), user.getUserId());
            properties.put(elriFenUtils.getElriFenAuth0IdProperty(), user.getUuid());
        }
        analyticsUtils.sendElriFenPageViewEvent(TAG, this, properties);
    }

    /** This code will support universal deep link and enable share of links */
    private void checkForUniversalDeepLink(Intent newIntent) {
        if (newIntent == null) {
            return;
        }

        Uri dataUri = newIntent.getData();
        if (dataUri == null) {
            return;
        }

        List<String> list = new ArrayList<>();
        String urlData = dataUri.toString();

        if (getString(R.string.applink_domain) != null
                && !urlData.equals("https://" + getString(R.string.applink_domain) + "/")
                && !urlData.equals("http://" + getString(R.string.applink_domain) + "/")) {
            list.add(urlData);
            Intent intent = ArticlesActivity.createIntent(this,
                    LatArticlesActivity.class, LatGalleryActivity.class,
                    urlData, list, " ", null, true);
            // NEW_TASK with CLEAR_TASK removes this activity from the task when the article screen
            // opens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    protected void setInitialTab() {
        super.setInitialTab();
    }

    @Override
    protected void updateSubsections(Collection<String> subsections) {
        super.updateSubsections(subsections);
    }

    /**
     * Null or empty input is returned unchanged. Otherwise a copy gets the feature title at index
     * 0, so [A, B] becomes [title, A, B].
     */
    private Collection<String> injectSection(Collection<String> sections) {
        if (sections == null || sections.isEmpty()) {
            return sections;
        }
        // If we have sections, add Jonathan Gold feature as the first section
        ArrayList<String> modifiedSections = new ArrayList<>(sections);
        modifiedSections.add(0, getString(R.string.mc_title_jg_feature));
        return modifiedSections;
    }

    private void showNewspaperDialog() {
        Dialog dialog = new Dialog(MainActivity.this);

        // The title feature must be requested before setContentView, or the window throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_new_notification);
        // The dialog cannot be cancelled by back or by an outside tap; the continue button is the
        // only way to dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Button dialogButton = dialog.findViewById(R.id.buttonContinueDialogNewNotification);

        dialogButton.setOnClickListener(view -> dialog.dismiss());

        if (dialog.getWindow() != null) {
            // A transparent window background lets the layout's own shape show without the default
            // frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        dialog.show();
    }

    @Override
    protected void updateTrendingNews(TrendingItems news, int color) {
        super.updateTrendingNews(news, color);
    }
}
