package com.selrator;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.main.paywall.PaywallHelper;
import com.main.paywall.database.model.User;
import com.selrator.config.AppConfig;
import com.selrator.config.Section;
import com.selrator.games.GamesLandingPageFragment;
import com.selrator.maincontroller.R;
import com.selrator.mainmenu.SectionsMenuFragment;
import com.selrator.mainmenu.SectionsMenuManager;
import com.selrator.mainmenu.SectionsMenuManagerProvider;
import com.selrator.notifications.AlertSettingsFragment;
import com.selrator.notifications.AlertTopicsFragment;
import com.selrator.notifications.AlertsManager;
import com.selrator.notifications.NotificationService;
import com.selrator.utils.Intents;
import com.selrator.yournews.NoTopicsFragment;
import com.evrerel.flagship.features.articles.ArticleManager;
import com.evrerel.flagship.features.articles.ArticleManagerProvider;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.mypost.SavedArticlesFragment;
import com.evrerel.flagship.features.notification.AlertsActivity;
import com.evrerel.flagship.features.notification.AlertsSettings;
import com.evrerel.flagship.features.nightmode.NightModeManager;
import com.evrerel.flagship.features.nightmode.NightModeProvider;
import com.evrerel.flagship.features.notification.NotificationsFragment;
import com.evrerel.flagship.features.pagebuilder.AudioView;
import com.evrerel.flagship.features.sections.PageManager;
import com.evrerel.flagship.features.sections.PageManagerProvider;
import com.evrerel.flagship.features.sections.SectionActivity;
import com.evrerel.flagship.features.sections.SectionsFragment;
import com.evrerel.flagship.features.sections.SectionsPagerFragment;
import com.evrerel.flagship.features.sections.SingleSectionFrontFragment;
import com.evrerel.flagship.features.sections.model.LinkType;
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.evrerel.flagship.features.sections.model.PageBuilderExtKt;
import com.evrerel.flagship.features.sections.model.ScreenSize;
import com.evrerel.flagship.features.sections.model.TrendingItem;
import com.evrerel.flagship.features.sections.model.TrendingItems;
import com.evrerel.flagship.features.sections.tracking.SectionsScrollOnTrackEventListener;
import com.evrerel.flagship.features.search.SearchFragment;
import com.evrerel.flagship.features.search.SearchManager;
import com.evrerel.flagship.features.search.SearchManagerProvider;
import com.evrerel.flagship.features.viewModel.GameModel;
import com.evrerel.plugins.CompositeActivity;
import com.evrerel.plugins.MainActivityPlugin;
import com.evrerel.view.AppBarLayoutWithTabs;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;
import com.lorvalor.android.volley.toolbox.ImageLoaderProvider;
import com.sollario.SollaRioEditionFragmentProcessor;
import com.sollario.psreadersdkcontainer.ui.fragment.tab.SollaRioEditionFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The main screen of the framework: the app bar with the section tabs and the trending bar, the
 * content area and the bottom navigation panel. Its home tab is the section pager, whose pages are
 * the section fronts; the other tabs show the sections menu, the Your News front and the alerts.
 */
public abstract class BaseMainActivity extends CompositeActivity implements SectionActivity, PageManagerProvider,
        ImageLoaderProvider, TabLayout.OnTabSelectedListener, AlertsActivity, SectionsActivity,
        SectionsMenuManagerProvider, ArticleManagerProvider, SearchManagerProvider, NightModeProvider {

    private static final String TAG = "BaseMainActivity";

    public static final int TAB_HOME = 0;
    public static final int TAB_SECTIONS = 1;
    public static final int TAB_EDITION = 2;
    public static final int TAB_ALERTS = 3;
    public static final int TAB_YOUR_NEWS = 5;

    /** The Your News front: its stories are those of the topics the user follows. */
    public static final String YOUR_NEWS_PAGE = "app/stories";

    /** The sections menu's entry of the saved stories (SectionsMenuFragment.SAVED_SECTION_ID). */
    public static final String SAVED_SECTION_ID = "/saved";

    private static final String FRAGMENT_TAG = "main_content";

    protected AppBarLayoutWithTabs appBar;
    protected NavigationPanelView navPanel;
    protected MainAppController controller;
    /** The urls of the saved stories, as last read (onResume) and as saved or unsaved here since. */
    private final java.util.Set<String> savedUrls = java.util.concurrent.ConcurrentHashMap.newKeySet();

    private final CompositeSubscription sectionSubscriptions = new CompositeSubscription();
    private final List<String> sectionTitles = new ArrayList<>();
    private boolean updatingTabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = ((IMainApp) getApplication()).getMainAppController();
        setContentView(R.layout.activity_main_controller);
        appBar = findViewById(R.id.appbar);
        setSupportActionBar(appBar.toolbar);
        appBar.addOnTabSelectedListener(this);
        navPanel = findViewById(R.id.nav_panel);
        addNavigationTabs();
        navPanel.setOnTabSelectedListener(new NavigationPanelView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(NavigationPanelView.Tab tab) {
                onNavigationTabSelected(tab);
            }
        });
        navPanel.setTabClickListener(new NavigationPanelView.TabClickListener() {
            @Override
            public void onTabClicked(NavigationPanelView.Tab tab) {
                navPanel.setActiveTabId(tab.getTabId());
            }
        });
        if (savedInstanceState == null) {
            setInitialTab();
        } else {
            Fragment restored = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
            if (restored instanceof SectionsFragment) {
                appBar.showTabLayout();
                listenToSections((SectionsFragment) restored);
            }
        }
    }

    private void addNavigationTabs() {
        navPanel.addTab(new NavigationPanelView.Tab(TAB_HOME, getString(R.string.mc_tab_home), R.drawable.mc_ic_tab_home,
                R.layout.mc_navigation_tab, R.style.MainNavigationTabText, R.color.mc_tab_active, R.color.mc_tab_default, true));
        navPanel.addTab(new NavigationPanelView.Tab(TAB_SECTIONS, getString(R.string.mc_tab_sections),
                R.drawable.mc_ic_tab_sections, R.layout.mc_navigation_tab, R.style.MainNavigationTabText,
                R.color.mc_tab_active, R.color.mc_tab_default, true));
        if (appConfig().isSollaRio()) {
            navPanel.addTab(new NavigationPanelView.Tab(TAB_EDITION, getString(R.string.mc_tab_edition), R.drawable.mc_ic_tab_edition,
                    R.layout.mc_navigation_tab, R.style.MainNavigationTabText, R.color.mc_tab_active, R.color.mc_tab_default, true));
        }
        navPanel.addTab(new NavigationPanelView.Tab(TAB_YOUR_NEWS, getString(R.string.mc_tab_your_news),
                R.drawable.mc_ic_tab_your_news, R.layout.mc_navigation_tab, R.style.MainNavigationTabText,
                R.color.mc_tab_active, R.color.mc_tab_default, true));
        navPanel.addTab(new NavigationPanelView.Tab(TAB_ALERTS, getString(R.string.mc_tab_alerts), R.drawable.mc_ic_tab_alerts,
                R.layout.mc_navigation_tab, R.style.MainNavigationTabText, R.color.mc_tab_active, R.color.mc_tab_default, true));
    }

    /** The screen starts on the home tab. */
    protected void setInitialTab() {
        navPanel.setActiveTabId(TAB_HOME);
    }

    protected void onNavigationTabSelected(NavigationPanelView.Tab tab) {
        showFragment(tab.getTabId());
    }

    public NavigationPanelView getNavPanel() {
        return navPanel;
    }

    /**
     * Shows the content of a navigation tab. The section tabs of the app bar belong to the home
     * tab only.
     */
    public void showFragment(int tabId) {
        Fragment fragment;
        switch (tabId) {
            case TAB_SECTIONS:
                fragment = new SectionsMenuFragment();
                break;
            case TAB_EDITION:
                fragment = newEditionFragment();
                break;
            case TAB_YOUR_NEWS:
                fragment = SingleSectionFrontFragment.create(YOUR_NEWS_PAGE, getString(R.string.mc_tab_your_news));
                break;
            case TAB_ALERTS:
                // the alert topics first where the app has topics and its notifications config puts them on top
                fragment = hasAlertTopics() && NotificationService.isAlertSettingsOnTop(this)
                        ? AlertTopicsFragment.newInstance() : new NotificationsFragment();
                break;
            case TAB_HOME:
            default:
                fragment = SectionsPagerFragment.newInstance();
                break;
        }
        replaceContent(fragment);
    }

    private AppConfig appConfig() {
        return ((IMainApp) getApplication()).getConfigManager().getAppConfig();
    }

    /** The e-edition reader of the config's publication, started through the processor. */
    private Fragment newEditionFragment() {
        SollaRioEditionFragment fragment = new SollaRioEditionFragment();
        new SollaRioEditionFragmentProcessor().setFragment(fragment, new ArrayList<>(Collections.singletonList(appConfig().getSollaRioPubID())),
                new ArrayList<>(Collections.singletonList(getString(R.string.mc_tab_edition))), appConfig().getSollaRioShortCode(), this,
                config -> {
                    // with an app short code the tab lists the publications of that app's config
                    if (!TextUtils.isEmpty(appConfig().getSollaRioShortCode())) fragment.refreshPublications(null);
                    return kotlin.Unit.INSTANCE;
                });
        return fragment;
    }

    /** Shows the empty Your News screen, which invites the user to pick topics. */
    public void showYourNewsNoSelection() {
        replaceContent(NoTopicsFragment.newInstance());
    }

    private void replaceContent(Fragment fragment) {
        sectionSubscriptions.clear();
        if (fragment instanceof SectionsFragment) {
            appBar.showTabLayout();
        } else {
            appBar.hideTabLayout();
            appBar.hideTrendingBar();
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, fragment, FRAGMENT_TAG)
                .commitNowAllowingStateLoss();
        if (fragment instanceof SectionsFragment) {
            listenToSections((SectionsFragment) fragment);
        }
    }

    /** Keeps the app bar's section tabs in step with the section pager. */
    private void listenToSections(final SectionsFragment fragment) {
        sectionSubscriptions.add(fragment.getSections()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(titles -> {
                    sectionTitles.clear();
                    sectionTitles.addAll(titles);
                    updatingTabs = true;
                    appBar.setTabs(titles);
                    updatingTabs = false;
                    updateSubsections(titles);
                }, error -> Log.w(TAG, "sections failed", error)));
        // Taken as the pager emits it (on the main thread): a posted copy goes stale when tabs are selected faster
        // than the looper runs, and selecting a stale tab moves the pager back, which posts again, without end.
        sectionSubscriptions.add(fragment.getActiveSection()
                .subscribe(section -> {
                    int index = sectionTitles.indexOf(section);
                    TabLayout.Tab tab = index < 0 ? null : appBar.getTabAt(index);
                    if (tab != null && !tab.isSelected()) {
                        updatingTabs = true;
                        tab.select();
                        updatingTabs = false;
                    }
                }, error -> Log.w(TAG, "active section failed", error)));
        sectionSubscriptions.add(fragment.getSectionTransitProgress()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    int index = sectionTitles.indexOf(event.getLeftMostSection());
                    if (index >= 0) {
                        appBar.setTabScrollPosition(index, event.getProgress(), false);
                    }
                }, error -> Log.w(TAG, "section transit failed", error)));
    }

    /** The section titles shown as tabs changed. */
    protected void updateSubsections(Collection<String> subsections) {
    }

    /** Shows the trending stories of the section in the trending bar, titled in the color given. */
    protected void updateTrendingNews(TrendingItems news, int color) {
        List<String> titles = new ArrayList<>();
        if (news != null && news.getItems() != null) {
            for (TrendingItem item : news.getItems()) {
                titles.add(item.getText());
            }
        }
        if (titles.isEmpty()) {
            appBar.clearTrendingBar();
            appBar.hideTrendingBar();
            return;
        }
        // the new tabs select their first: the previous section's listener would open that story
        appBar.getTrendingTabLayout().clearOnTabSelectedListeners();
        appBar.setTrendingTitleTab(Collections.singletonList(news.getTitle() == null ? "" : news.getTitle()), color);
        appBar.setTrendingTabs(titles);
        appBar.showTrendingBar();
    }

    /** A tap on a trending story opens it. */
    public void setUpTrendingNewsClickListener(TrendingItems news) {
        final List<String> urls = new ArrayList<>();
        if (news != null && news.getItems() != null) {
            for (TrendingItem item : news.getItems()) {
                urls.add(item.getUrl());
            }
        }
        appBar.addOnTrendingTabSelectedListener(urls, url -> {
            openArticles(url, new ArrayList<>(urls), urls.indexOf(url));
            return kotlin.Unit.INSTANCE;
        });
    }

    // --- TabLayout.OnTabSelectedListener: the section tabs of the app bar

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (updatingTabs) {
            return;
        }
        for (MainActivityPlugin plugin : getPlugins(MainActivityPlugin.class)) {
            plugin.onTopBarTabSelected(tab);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        onTabSelected(tab);
    }

    /** Whether the app has alert topics for the user to choose from. */
    protected boolean hasAlertTopics() {
        return false;
    }

    public SectionsScrollOnTrackEventListener getSectionsScrollOnTrackEventListener() {
        return null;
    }

    // --- PageManagerProvider, ImageLoaderProvider, SectionsMenuManagerProvider

    @Override
    public Observable<PageManager> getPageManager() {
        return Observable.just(controller.getPageManager());
    }

    @Override
    public AnimatedImageLoader getImageLoader() {
        return controller.getAnimatedImageLoader();
    }

    @Override
    public SectionsMenuManager getSectionsMenuManager() {
        return controller.getSectionsMenuManager();
    }

    // --- SectionActivity

    @Override
    public ScreenSize getScreenSize() {
        return controller.getScreenSizeController().getScreenSize(this);
    }

    @Override
    public boolean isPhone() {
        return getResources().getConfiguration().smallestScreenWidthDp < 600;
    }

    @Override
    public String getLiveBlogSvcUrl() {
        return null;
    }

    @Override
    public AudioView getAudioView() {
        return null;
    }

    @Override
    public void onRefreshSFPage(String title) {
    }

    /** Opens a story of a section front: a web link in the web view, anything else in the article pager. */
    @Override
    public void openArticle(String url, LinkType urlType, String offlineUrl, LinkType offlineLinkType, PageBuilderAPIResponse config,
                            String sectionPath, String itemId, String adKey, boolean isCustomTabRequest) {
        if (url == null) {
            return;
        }
        if (isCustomTabRequest || urlType == LinkType.WEB) {
            openWeb(url);
            return;
        }
        // the front's stories, so the reader swipes on to the front's next one
        List<String> urls = new ArrayList<>();
        if (config != null) {
            PageBuilderExtKt.extractFeatures(config.getRegionsContainer().getRegions(), urls);
        }
        if (!urls.contains(url)) {
            urls = Collections.singletonList(url);
        }
        controller.getNavigation().openArticle(this, url, urls, sectionPath, sectionPath);
    }

    /** Opens the article pager on a list of stories, at the one given (or the fallback position). */
    public void openArticles(String url, ArrayList<String> articleSet, int fallbackPosition) {
        if (articleSet == null || articleSet.isEmpty()) {
            return;
        }
        String first = url != null && articleSet.contains(url) ? url : articleSet.get(Math.max(0, Math.min(fallbackPosition, articleSet.size() - 1)));
        controller.getNavigation().openArticle(this, first, articleSet, null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The saved stories are read off the main thread: the fronts' save buttons ask for them as they bind, and a
        // wait there for the stories' loads (delivered on this thread) would never end.
        controller.getArticleManager()
                .getUserArticlesByStatusType(com.evrerel.flagship.features.articles.models.UserArticleStatus.Type.FAVORITE)
                .subscribe(statuses -> {
                    savedUrls.clear();
                    statuses.forEach(status -> savedUrls.add(status.getArticleUrl()));
                }, error -> Log.w(TAG, "saved stories failed", error));
    }

    @Override
    public boolean isArticleSaved(String url) {
        return savedUrls.contains(url);
    }

    @Override
    public void saveArticle(String url) {
        boolean save = !savedUrls.remove(url);
        if (save) {
            savedUrls.add(url);
        }
        controller.getArticleManager()
                .setUserArticleStatus(save, Collections.singletonList(url),
                        com.evrerel.flagship.features.articles.models.UserArticleStatus.Type.FAVORITE)
                .subscribe(nothing -> { }, error -> Log.w(TAG, "save failed", error));
    }

    @Override
    public void openBreakingNews(String url) {
        openArticle(url, LinkType.ARTICLE, null, null, null, null, null, null, false);
    }

    @Override
    public void openLiveVideo(String url) {
        openWeb(url);
    }

    @Override
    public void openLiveBlog(String url) {
        openArticle(url, LinkType.ARTICLE, null, null, null, null, null, null, false);
    }

    @Override
    public void openWeb(String url) {
        controller.getNavigation().openWebView(this, null, url, null, null, false);
    }

    // --- SectionsActivity: the sections menu's choices

    /**
     * Shows a section's front in the home tab's pager. The menu passes the section's path and
     * title, the app its title and path: the pager is given both, and shows the one it has. The
     * menu records the section as recent after this call, so the content changes once it has.
     */
    @Override
    public void openSection(final String callingItem, final String sectionPath) {
        navPanel.post(() -> showSection(callingItem, sectionPath));
    }

    private void showSection(String callingItem, String sectionPath) {
        if (SAVED_SECTION_ID.equals(callingItem)) {
            replaceContent(new SavedArticlesFragment());
            return;
        }
        if (navPanel.getActiveTabId() != TAB_HOME) {
            navPanel.setActiveTabId(TAB_HOME);
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment instanceof SectionsFragment) {
            // a new pager loads its sections later: the section is chosen once the pager has them
            sectionSubscriptions.add(((SectionsFragment) fragment).getSections().filter(titles -> !titles.isEmpty()).first()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(titles -> {
                        for (String section : new String[]{sectionPath, callingItem}) {
                            if (section != null) {
                                ((SectionsFragment) fragment).updateActiveSection(section);
                            }
                        }
                    }, error -> Log.w(TAG, "sections failed", error)));
        }
    }

    @Override
    public void openCustomSection(Section section) {
        if ("games-landing".equals(section.getSectionId())) {
            List<GameModel> games = appConfig().getGames();
            replaceContent(GamesLandingPageFragment.newInstance(games == null ? Collections.<GameModel>emptyList() : games));
            return;
        }
        switch (section.getLinkType()) {
            case WEB:
                openWeb(section.getSectionPath());
                break;
            case CUSTOM:
                openNativeCustomSection(section);
                break;
            default:
                openSection(section.getSectionName(), section.getSectionPath());
                break;
        }
    }

    /** A section the app shows with a screen of its own. */
    protected void openNativeCustomSection(Section section) {
    }

    // --- ArticleManagerProvider (the saved stories), SearchManagerProvider and the toolbar's search

    @Override
    public Observable<? extends ArticleManager> getArticleManager() {
        return Observable.just(controller.getArticleManager());
    }

    @Override
    public void showToolbars() {
        appBar.setExpanded(true);
    }

    @Override
    public SearchManager getSearchManager() {
        return controller.getSearchManager();
    }

    /** The night mode switch of the settings, which the section fronts and the saved stories follow. */
    @Override
    public NightModeManager getNightModeManager() {
        return new NightModeManager(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mc_search, menu);
        ((SearchView) menu.findItem(R.id.mc_action_search).getActionView()).setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        openSearch(query);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        return false;
                    }
                });
        menu.findItem(R.id.mc_action_settings).setOnMenuItemClickListener(item -> {
            controller.getNavigation().openSettings(this);
            return true;
        });
        return super.onCreateOptionsMenu(menu);
    }

    /** Shows the results of a query in the content area, or a new query in the results shown. */
    public void openSearch(String query) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment instanceof SearchFragment) {
            ((SearchFragment) fragment).newQuery(query);
        } else {
            replaceContent(SearchFragment.createFragment(controller.getUrlHelper().getSearchUrl(), query,
                    appConfig().getSearchId()));
        }
    }

    // --- the user

    public boolean isUserLoggedIn() {
        return PaywallHelper.getInstance().isUserLoggedIn();
    }

    public boolean isUserPremium() {
        return PaywallHelper.getInstance().isPremiumUser();
    }

    public User getLoggedInUser() {
        return PaywallHelper.getInstance().getLoggedInUser();
    }

    /** Pulls the signed-in user's topics from the account API. */
    public void getTopics() {
        controller.getTopicApiManager().getTopics(this);
    }

    /** Pushes the user's topics to the account API. */
    public void postTopic(List<String> topics) {
        controller.getTopicApiManager().postTopics(this, new ArrayList<>(topics), false);
    }

    public void trackTopicFollow(String tag, boolean isFollowing) {
    }

    public void trackSaveAction(ArticleModel articleModel, String action) {
    }

    // --- AlertsActivity

    @Override
    public AlertsSettings getAlertsSettings() {
        return AlertsManager.getInstance();
    }

    @Override
    public Fragment openAlertsSettings() {
        AlertSettingsFragment fragment = new AlertSettingsFragment();
        fragment.show(getSupportFragmentManager(), "alerts-settings");
        return fragment;
    }

    @Override
    public Fragment openAlertsList() {
        Fragment fragment = new NotificationsFragment();
        replaceContent(fragment);
        return fragment;
    }

    /** Shows the alert topics in the content area. */
    @Override
    public Fragment openAlertsTopics(boolean isCustomize) {
        Fragment fragment = AlertTopicsFragment.newInstance();
        replaceContent(fragment);
        return fragment;
    }

    @Override
    public void sendException(Throwable t) {
        controller.getCrashWrapper().sendException(t);
    }

    @Override
    public void logExtras(String extras) {
        Log.d(TAG, extras);
    }

    @Override
    public void openNotification(String notificationUrl, String notificationArticleType, String notificationTopic) {
        controller.getNavigation().openNotification(this, notificationUrl, notificationArticleType);
    }

    @Override
    protected void onDestroy() {
        sectionSubscriptions.clear();
        super.onDestroy();
    }
}
