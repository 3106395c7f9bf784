/*
 * Builds and wires the app's process-wide services at start-up: font inflation, config, a request
 * queue over a disk image cache, sync settings and the sync adapter, the content manager, the app
 * controller, push alerts, analytics, paywall, consent and A9 ads, then optional Pushly push. The
 * static instance exposes the application context to other code. A nested state listener handles
 * app pause and resume: it reschedules background sync, may show update and review dialogs, and
 * re-initializes the paywall. Process lifecycle callbacks reload the config on a resume that
 * follows a pause. onCreate is order-dependent: instance and configManager must exist before
 * anything reads the config, and the request queue and content manager before the objects built
 * from them.
 */
package com.dorbeza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.amazon.device.ads.AdRegistration;
import com.dorbeza.activities.LatArticlesActivity;
import com.dorbeza.activities.LatGalleryActivity;
import com.dorbeza.config.AdsA9Config;
import com.dorbeza.config.AppConfig;
import com.dorbeza.content.LatArticleFactory;
import com.dorbeza.content.LatConfigManager;
import com.dorbeza.content.LatContentManager;
import com.dorbeza.content.LatMenuFactory;
import com.dorbeza.content.LatPageFactory;
import com.dorbeza.content.LatSyncer;
import com.dorbeza.migration.FavoritesMigrator;
import com.dorbeza.migration.UserMigrator;
import com.dorbeza.paywall.network.LATAPIManager;
import com.dorbeza.settings.ConsentHelper;
import com.dorbeza.settings.PrefUtils;
import com.main.paywall.PaywallHelper;
import com.main.paywall.ui.BillingBaseActivity;
import com.main.paywall.ui.ThankYouActivity;
import com.main.paywall.util.NavigaHelper;
import com.pushly.android.PushSDK;
import com.pushly.android.callbacks.PNNotificationLifecycleCallbacks;
import com.pushly.android.models.PNNotification;
import com.pushly.android.models.PNNotificationInteraction;
import com.selrator.BaseApplication;
import com.selrator.IMainApp;
import com.selrator.MainAppController;
import com.selrator.articles.ArticlesActivity;
import com.selrator.cache.DbCacheManager;
import com.selrator.config.Section;
import com.selrator.config.SyncConfig;
import com.selrator.content.ContentManager;
import com.selrator.content.ContentManagerEnvironment;
import com.selrator.content.SettingsBasedContentManagerEnvironment;
import com.selrator.dialogs.AppDialog;
import com.selrator.dialogs.AppDialogPrefs;
import com.selrator.notifications.DefaultNotificationBuilderProvider;
import com.selrator.network.DefaultImageResizerConfig;
import com.selrator.network.ImageResizerProxy;
import com.selrator.settings.UserPreferencesObserver;
import com.selrator.sync.OfflineModeSyncSettings;
import com.selrator.sync.SyncSettings;
import com.selrator.sync.Syncer;
import com.selrator.sync.SyncerProvider;
import com.selrator.sync.syncadapter.SyncAdapterManager;
import com.ixtania.android_google_analytics.GAAnalytics;
import com.ixtania.pushnotifications.PushNotificationFactory;
import com.ixtania.pushnotifications.PushNotificationService;
import com.ixtania.pushnotifications.PushNotificationsAlertsManager;
import com.evrerel.android.commons.util.DeviceUtils;
import com.evrerel.android.commons.util.Utils;
import com.evrerel.flagship.features.notification.NotificationBuilderProvider;
import com.evrerel.flagship.features.sections.SectionApplication;
import com.evrerel.flagship.json.mapper.UrlResolver;
import com.lorvalor.android.volley.RequestQueue;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;
import com.lorvalor.android.volley.toolbox.BasicNetwork;
import com.lorvalor.android.volley.toolbox.HurlStack;
import com.lorvalor.android.volley.toolbox.ImageLoader;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.schedulers.Schedulers;

public class LatApp extends BaseApplication
        implements IMainApp, SyncerProvider, UserPreferencesObserver, LifecycleObserver, SectionApplication {

    /**
     * Set early in onCreate and null before then, so getGlobalContext and getConfig return null if
     * called earlier.
     */
    public static LatApp instance;
    /**
     * Disk cache in files/images, created in onCreate and shared by the request queue and the
     * content manager.
     */
    private static DbCacheManager mCacheManager;

    private MainAppController mainAppController;
    private LatConfigManager configManager;
    private SyncAdapterManager mSyncAdapterManager;
    private SyncSettings mSyncSettings;
    private ContentManagerEnvironment mContentManagerEnvironment;
    private NotificationBuilderProvider notificationBuilderProvider;
    private Syncer syncer;
    private LatContentManager mContentManager;
    private AnimatedImageLoader mImageLoader;
    private RequestQueue mRequestQueue;
    protected LATAPIManager latApiManager;
    private AppConfig appConfig;
    /**
     * True just after a config load. The process ON_PAUSE clears it so the next ON_RESUME reloads,
     * and setting it in onCreate prevents a second load on the first resume.
     */
    private boolean mConfigJustLoaded = false;
    private ConsentHelper consentHelper;

    private Boolean completed = false;

    /**
     * Looks the key up in the manifest meta-data. A missing package gives false, and so does an
     * absent meta-data bundle, through the caught NullPointerException.
     */
    private Boolean checkMetaData(String type) {
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;

            return bundle.containsKey(type);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (NullPointerException e) {
            return false;
        }
    }

    public static Context getGlobalContext() {
        return instance;
    }

    /**
     * Reads through the static instance, not this. Returns null until onCreate has set both
     * instance and configManager.
     */
    public AppConfig getConfig() {
        AppConfig config = null;
        if (instance != null) {
            LatConfigManager manager = instance.configManager;
            if (manager != null) {
                config = manager.getAppConfig();
            }
        }
        return config;
    }

    /**
     * getBitmap always misses and putBitmap stores nothing. Every image load therefore goes to the
     * request queue, whose only cache is the disk DbCacheManager.
     */
    private static class NoInMemoryCache implements ImageLoader.ImageCache {
        @Override
        public Bitmap getBitmap(String url) {
            return null;
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {

        }
    }

    /**
     * Holds a resolver that returns each URL unchanged.
     */
    public class ImageUrlResolver {

        private UrlResolver urlResolver;

        public ImageUrlResolver() {
            urlResolver = new SimpleUrlResolver();

        }

        public UrlResolver getUrlResolver() {
            return urlResolver;
        }

        private class SimpleUrlResolver implements UrlResolver {
            @Override
            public String resolveUrl(String url) {
                return url;
            }
        }
    }

    @Override
    public BaseAppStateListener createAppStateListener() {
        // Uses getSyncSettings(), so the listener gets settings even if it is created before
        // onCreate builds them.
        return new LatAppStateListener(getSyncSettings());
    }

    @Override
    public LatConfigManager getConfigManager() {
        return configManager;
    }

    @Override
    public ContentManager getContentManager() {
        return mContentManager;
    }

    @Override
    public MainAppController getMainAppController() {
        return mainAppController;
    }

    /**
     * Creates the settings on first call and registers them as SyncSettings' default instance.
     * Code that reads getDefaultInstance() then sees the same object.
     */
    public SyncSettings getSyncSettings() {
        if (mSyncSettings == null) {
            mSyncSettings = new OfflineModeSyncSettings("GlobalAppSettings");
            SyncSettings.setDefaultInstance(mSyncSettings);
        }

        return mSyncSettings;
    }

    @Override
    public Syncer getSyncer() {
        // Cached on first call with whatever mContentManager holds at that moment. The first call
        // must therefore come after onCreate has created the content manager.
        if (syncer == null) {
            syncer = new LatSyncer(mContentManager);
        }

        return syncer;
    }

    @Override
    public void onCreate() {

        // The device id is set as the crash-report user id before any other set-up step runs.
        CrashWrapper.setUserIdentifier(DeviceUtils.getUniqueDeviceId(this.getApplicationContext()));

        // Installed before any view is inflated, so later layouts take their fonts from the
        // fontPath attribute.
        ViewPump.init(
                ViewPump.builder().addInterceptor(
                        new CalligraphyInterceptor(
                                new CalligraphyConfig.Builder().setFontAttrId(com.evrerel.text.R.attr.fontPath).build())
                ).build());

        mSyncSettings = getSyncSettings();

        // Must precede the config manager and every later step that reaches the app through
        // getGlobalContext or getConfig.
        instance = this;
        configManager = new LatConfigManager(this);
        // GRAB THE CONFIG HERE
        appConfig = configManager.getAppConfig();
        // Marks the config as fresh, so the first process resume does not load it again.
        mConfigJustLoaded = true;

        // Registered only after configManager exists, because appInResumeState calls it.
        setupLifecycleListener();

        mCacheManager = new DbCacheManager(this, new File(getFilesDir(), "images"));
        mRequestQueue = new RequestQueue(mCacheManager,
                new BasicNetwork(new ImageResizerProxy(new HurlStack(), new DefaultImageResizerConfig(this))), 2);
        // Started before the factories, the controller and the push set-up that receive the queue.
        mRequestQueue.start();

        mImageLoader = new AnimatedImageLoader(mRequestQueue, new NoInMemoryCache(), null);

        // Replaces the settings made at the start of onCreate with a new instance and registers
        // that as the default. Every object built below uses this one.
        mSyncSettings = new OfflineModeSyncSettings("GlobalAppSettings");
        SyncSettings.setDefaultInstance(mSyncSettings);

        mSyncAdapterManager = new SyncAdapterManager(this, getString(R.string.app_name));
        // Starting period of 3 minutes, which is 180000 ms. updateAndScheduleBackgroundSync
        // replaces it on each app pause and resume.
        long interval = TimeUnit.MINUTES.toMillis(3);
        mSyncAdapterManager.setPeriodic(interval);

        mContentManagerEnvironment = new SettingsBasedContentManagerEnvironment(this, mSyncSettings);

        mContentManager = new LatContentManager(this, mCacheManager, new LatPageFactory(this, mRequestQueue),
                new LatArticleFactory(this, mRequestQueue), new LatMenuFactory(this), mContentManagerEnvironment,
                mImageLoader, mSyncSettings);
        // Started before the controller, the syncer and the sync-section calls that use it.
        mContentManager.start();

        notificationBuilderProvider = new DefaultNotificationBuilderProvider(this);
        mainAppController = new LatAppController(this, mRequestQueue, mImageLoader, mContentManager,
                notificationBuilderProvider);

        getSyncSettings();
        // Needs configManager and the final mSyncSettings, so it runs after both exist.
        setDefaultPrefs();

        // The push provider: its service (store of received alerts) and its alerts manager
        PushNotificationFactory.getInstance().init(this, mRequestQueue);
        // Installed after the factory's init because it is handed that factory instance.
        PushNotificationService.install(this, notificationBuilderProvider, PushNotificationFactory.getInstance());
        // The alerts manager reads the service's alerts storage, so the service must be installed
        // first.
        mainAppController.getAlertsManager().addInstance(new PushNotificationsAlertsManager(this,
                PushNotificationService.getInstance().getAlertsStorage(), configManager));

        // Kick off a sync of the push providers
        mainAppController.getAlertsManager().syncPushProviders();

        // With readAgain false, a preference file whose defaults were already applied is not read
        // again.
        PreferenceManager.setDefaultValues(this, R.xml.settings_preferences, false);
        PreferenceManager.setDefaultValues(this, R.xml.settings_offline_preferences, false);

        // Created before PaywallHelper.init, which takes it as an argument.
        latApiManager = new LATAPIManager(this, getConfigManager().getAppConfig());

        NavigaHelper.init(this, getConfigManager().getAppConfig());
        // Calls appConfig directly, so this line and the Pushly block below need getAppConfig to
        // have returned a non-null config.
        String gaCustomData = appConfig.getGaType();
        GAAnalytics.init(getApplicationContext(), getString(R.string.ga_tracking_id), getString(R.string.ga_site_cd),
                gaCustomData);
        PaywallHelper.getInstance().init(getApplicationContext(), getConfigManager().getAppConfig().getPaywall(),
                getConfigManager().getAppConfig(), getString(R.string.app_base64_public_key), latApiManager);
        initComscore();

        initializeA9();

        /* Migrate old user data and favorites */

        UserMigrator.migrateUser(this);
        FavoritesMigrator.importFavorites(this);

        // The base class's onCreate runs only after every service above is set up.
        super.onCreate();

        String pushlyKey = appConfig.getPushlyKey();
        // Pushly is set up only when the config enables it and supplies a key.
        if (appConfig.isPushly() && pushlyKey != null) {
            PushSDK.setConfiguration(pushlyKey, this);

            // Both callbacks return null and ignore their results. The permission prompt is
            // requested on every process start that reaches this point.
            PushSDK.getConfiguration((pushlyApplicationConfig, pushlyError) -> {

                return null;
            });

            PushSDK.showNativeNotificationPermissionPrompt((result, response, pushlyError) -> {

                return null;
            });

            PushSDK.registerNotificationLifecycleCallbacks(new PNNotificationLifecycleCallbacks() {
                @Override
                public boolean onPushSDKDidReceiveNotificationDestination(@NonNull String destination,
                        @NonNull PNNotificationInteraction pnNotificationInteraction) {
                    // The destination goes through openNotification, the same path as other alert
                    // links, and true is returned once it has been started.
                    openNotification(destination);
                    return true;
                }

                @Override
                public void onPushSDKDidReceiveRemoteNotification(@NonNull PNNotification pnNotification) {
                    // Received notifications go into the same push service store as the other
                    // providers' alerts.
                    PushNotificationService.getInstance()
                            .pushlyRemoteNotificationReceived(getApplicationContext(), pnNotification);
    }
            });
        }
    }

    private void initComscore() {
        // The consent helper is created, then Osano is set up, then init runs, in that order.
        this.consentHelper = new ConsentHelper(this);
        this.consentHelper.setupOsano();
        this.consentHelper.init(this);
    }

    private class LatAppStateListener extends BaseAppStateListener {

        public LatAppStateListener(SyncSettings syncSettings) {
            super(syncSettings);
        }

        @Override
        protected void onApplicationPause(Activity lastActivity) {
            super.onApplicationPause(lastActivity);

            updateAndScheduleBackgroundSync();
        }

        @Override
        public void onActivityStarted(Activity activity) {
            super.onActivityStarted(activity);
        }

        /**
         * Compares the installed version code with the one the config names. Any exception, such
         * as a missing config, leaves the result false, so no update dialog appears.
         */
        private boolean isUpdateRequired(Context context) {
            boolean isRequired = false;

            try {
                int currentVersion = Utils.getAppVersionCode(context);
                isRequired = currentVersion < getConfigManager().getAppConfig().getVersionCode();
            } catch (Exception e) {
                // Done on purpose
            }

            return isRequired;
        }

        @Override
        protected void onApplicationResume(Activity currentActivity) {
            super.onApplicationResume(currentActivity);

            updateAndScheduleBackgroundSync();
            // A newer version named by the config: the update dialog asks the user to update.
            if (isUpdateRequired(currentActivity) && currentActivity instanceof FragmentActivity) {
                AppDialog dialog = new AppDialog();
                Bundle args = new Bundle();
                args.putInt(AppDialog.PARAM_SCREEN_TYPE, AppDialog.UPDATE_APP);
                dialog.setArguments(args);
                dialog.show(((FragmentActivity) currentActivity).getSupportFragmentManager(), "update-app-dialog");
            }
            // The app's starts, counted in the rate dialog's file: from the config's threshold on, the dialog asks
            // for a rating until its "don't ask again".
            String reviewPrefs = "review_app";
            // The count rises on every application resume and is written back at once. With a
            // threshold of 5, resumes 1 to 4 show nothing, and from the 5th on the dialog appears
            // while shouldShowReviewApp allows it.
            int starts = getSharedPreferences(reviewPrefs, MODE_PRIVATE).getInt("starts", 0) + 1;
            getSharedPreferences(reviewPrefs, MODE_PRIVATE).edit().putInt("starts", starts).apply();
            if (starts >= getConfigManager().getAppConfig().getReviewDialogThreshold()
                    && AppDialogPrefs.shouldShowReviewApp(currentActivity, reviewPrefs)
                    && currentActivity instanceof FragmentActivity) {
                AppDialog review = new AppDialog();
                Bundle args = new Bundle();
                args.putInt(AppDialog.PARAM_SCREEN_TYPE, AppDialog.REVIEW_APP);
                args.putString(AppDialog.PARAM_PREF_FILE_NAME, reviewPrefs);
                review.setArguments(args);
                review.show(((FragmentActivity) currentActivity).getSupportFragmentManager(), "review-app-dialog");
            }
            // Billing screens are skipped. Everywhere else the paywall is re-initialized with the
            // current config, and the API manager is recreated if it is null.
            if (!(currentActivity instanceof BillingBaseActivity)) {
                if (latApiManager == null) {
                    latApiManager = new LATAPIManager(getApplicationContext(), getConfigManager().getAppConfig());
                }
                PaywallHelper.getInstance().init(getApplicationContext(), getConfigManager().getAppConfig().getPaywall(),
                        getConfigManager().getAppConfig(), getString(R.string.app_base64_public_key), latApiManager);
            }
        }

    }

    @Override
    public void updateAndScheduleBackgroundSync() {
        // The default sync settings pick the cycle from the config's foreground and background
        // intervals and from whether cellular sync is allowed.
        long interval = SyncSettings.getDefaultInstance().getSyncCycle(this,
                getConfigManager().getAppConfig().getForegroundSyncInterval(),
                getConfigManager().getAppConfig().getBackgroundSyncInterval(), true,
                mContentManagerEnvironment.canSyncOnCellular());

        // A positive interval reschedules the periodic adapter and also starts an immediate
        // section sync on the io scheduler. Its pages are dropped and its errors only logged. Zero
        // or less cancels periodic sync.
        if (interval > 0) {
            mSyncAdapterManager.setPeriodic(interval);
            mContentManager.syncSections().subscribeOn(Schedulers.io())
                    .subscribe(pages -> { }, error -> android.util.Log.w("LatApp", "background sync failed", error));
        } else {
            mSyncAdapterManager.cancel();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void appInPauseState() {
        mConfigJustLoaded = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void appInResumeState() {
        // Reloads the config on each process resume that follows a pause, then marks it fresh so
        // it is not loaded again until the next pause.
        if (!mConfigJustLoaded) {
            configManager.loadConfigs(this);
            mConfigJustLoaded = true;
        }
    }

    private void setupLifecycleListener() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed right after the base context is attached, before onCreate runs.
        MultiDex.install(this);
    }

    /* Sets default values for preferences and the default synced sections */
    private void setDefaultPrefs() {
        PreferenceManager.setDefaultValues(this, R.xml.settings_preferences, false);
        PreferenceManager.setDefaultValues(this, R.xml.settings_offline_preferences, false);

        // Each navigation section is enabled only if the sync config lists it. With navigation
        // sections A, B and C and a sync list holding only B, B is enabled and A and C are
        // disabled.
        List<Section> navSections = getConfigManager().getSectionsBarConfig().getSections();
        List<Section> syncSections = getConfigManager().getSyncConfig(this).getSections();
        // This runs once: the defaults-configured flag is set after the loop. If the sync config
        // has no sections, nothing is written and the flag stays unset, so the next start tries
        // again.
        if (syncSections != null && !mSyncSettings.isDefaultsConfigured(this)) {
            for (Section section : navSections) {
                boolean enabled = SyncConfig.Companion.findSection(section, syncSections) != null;
                mSyncSettings.setSectionEnabled(this, section.getSectionId(), enabled);
            }
            mSyncSettings.setDefaultsConfigured(this, true);
        }
    }

    @Override
    public Observable<Boolean> isSyncInProgress() {
        // Reports the content manager's tracking-filter running status as the sync-in-progress
        // signal.
        return getContentManager().getTrackingFilterRunningStatus();
    }

    private void showReminderPopupActivityIfAny(Activity startFrom, int remindAfterHours, boolean showPopup) {
        if (!showPopup)
            return;

        // No reminder is shown when the current SKU equals this fixed value.
        if (PaywallHelper.getInstance().isSkuEqualsTo("471197198")) {
            return;
        }

        long now = System.currentTimeMillis();
        long lastRemindedAt = PrefUtils.getLastReminderPopupTimeMillis(startFrom.getApplicationContext());
        // The first check only records the current time, so a reminder can appear no sooner than
        // remindAfterHours after it.
        if (lastRemindedAt == -1) {
            PrefUtils.putLastReminderPopupTimeMillis(startFrom.getApplicationContext(), now);
            lastRemindedAt = now;
        }

        // The product is computed in int, so it stays in range only up to 596 hours. With 24 hours
        // the wait is 86,400,000 ms.
        if (lastRemindedAt + remindAfterHours * 3600000 > now) {
            return;
        }

        if (PaywallHelper.getInstance().shouldShowLoginReminder()) {
            Intent intent = new Intent(startFrom, ThankYouActivity.class);
            intent.putExtra("screen_type", 4);
            startFrom.startActivity(intent);
            // The timestamp moves only when the popup is actually shown, so a skipped reminder is
            // checked again on the next call.
            PrefUtils.putLastReminderPopupTimeMillis(startFrom.getApplicationContext(), now);
        }
    }

    @Override
    public boolean shouldUseLegacyPlayer() {
        return false;
    }

    @Override
    public boolean shouldSuppressAds() {
        return super.isTargetingDisabled();
    }

    private void initializeA9() {
        AdsA9Config a9Config = getConfigManager().getAppConfig().getAdsA9();
        // A null A9 config or a disabled one leaves the ad SDK uninitialized.
        if (a9Config == null || !a9Config.getEnabled()) {
            return; // Do not init A9
        }
        // Test ids use the sample key from resources. Otherwise the key comes from the config.
        if (a9Config.getEnableSampleTestIds()) {
            AdRegistration.getInstance(getString(R.string.a9_sample_app_key), this);
        } else {
            AdRegistration.getInstance(a9Config.getAppKey(), this);
        }
        // One test-mode flag turns on both logging and testing together.
        AdRegistration.enableLogging(a9Config.getTestMode());
        AdRegistration.enableTesting(a9Config.getTestMode());
        AdRegistration.useGeoLocation(true);
    }

    public void openNotification(String url) {

        if (url.contains("app://"))
            url = url.replace("app://", "");
        if (!url.startsWith("https://") && !url.startsWith("http://"))
            url = "https://" + url;

        Activity currentActivity = getCurrentActivity();

        List<String> pages = new ArrayList<String>();
        pages.add(url);

        // Opens the article screen with a one-page list holding only this URL, under the alerts
        // section name.
        Intent intent = ArticlesActivity.createIntent(currentActivity, LatArticlesActivity.class,
                LatGalleryActivity.class, url, pages,
                currentActivity.getResources().getString(R.string.section_name_alerts), null, true);

        intent.putExtra(ArticlesActivity.PARAM_IS_NOTIFICATION, true);
        // SINGLE_TOP reuses the article activity when it is already at the top of the stack
        // instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        currentActivity.startActivity(intent);
    }
}
