/*
 * The application class: when the process starts it sets up analytics, ads, crash reporting and
 * sign-in, and checks that the cached sections can be read. If that check throws, it wipes the
 * app's stored data. It also registers a receiver that turns login and purchase broadcasts into
 * Answers events. The static mContext, set at the start of onCreate, is used by the static methods
 * and the nested tasks, so none of them may run before onCreate. Sign-in and alert state are saved
 * as JSON to the private files subscription.json and alerts.json by WriteMigration tasks in the
 * background.
 */
package com.cyvarix.next;

import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;

import com.amazon.device.ads.AdRegistration;
import com.cyvarix.next.data.DSCacheContentProvider;
import com.cyvarix.next.data.DSCacheInterface;
import com.cyvarix.next.data.DSWebCacheInterface;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.managers.DataManager;
import com.cyvarix.next.managers.NewsletterManager;
import com.cyvarix.next.managers.SaveManager;
import com.cyvarix.next.managers.TopicManager;
import com.cyvarix.next.util.NetworkUtilities;
import com.comscore.analytics.comScore;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.millennialmedia.MMException;
import com.millennialmedia.MMSDK;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.authentication.subscription.models.SignOnConsumer;
import com.ixrovex.authentication.subscription.models.Subscription;
import com.ixrovex.subscription.util.AnswersNotification;
import com.ixrovex.subscription.util.SubscriptionStateGenerator;
import com.ixrovex.tracking.KochavaAnalytics;
import com.ixrovex.tracking.KruxAnalytics;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.customviews.AdMobDFP;
import com.ixrovex.universalnews.notifications.UAUtils;
import com.ixrovex.universalnews.settings.AboutUsActivity;
import com.ixrovex.universalnews.util.ContentUtilities;
import com.ixrovex.universalnews.util.UIUtilities;
import com.ixrovex.universalnews.wear.WearManager;
import com.lanvalor.sdk.YMLogger;
import com.lanvalor.sdk.Lanvalor;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclassing MultiDexApplication lets the app load classes from more than one dex file.
 */
public class UniversalNewsApplication extends MultiDexApplication {

    /**
     * Static nested task with no fields of its own; it reads the application through the static
     * mContext. It must therefore run after onCreate has assigned it.
     */
    private static class LoadSectionItems extends AsyncTask<Void, Void, ArrayList<ContentItem>> {
        /**
         * Short-circuit order matters: the paywall flag is checked first, then the null check, so
         * a null subscription type gives false and never reaches equalsIgnoreCase. With the
         * paywall flag off, every item counts as free.
         */
        private boolean isItemPremium(ContentItem contentItem) {
            return mContext.getResources().getBoolean(com.cyvarix.next.ct.R.bool.is_paywall_enabled) &&
                    contentItem.getSubscription_type() != null &&
                    contentItem.getSubscription_type().equalsIgnoreCase("premium");
        }

        @Override
        protected ArrayList<ContentItem> doInBackground(Void... params) {
            // The section list is fetched from the web and cached here. In this method it is used
            // only to choose the fixed section id.
            ArrayList<SectionItem> rawSectionList = DSWebCacheInterface.PullSectionsAndCache(mContext);
            String fixedSectionId = String.valueOf(ContentUtilities.getFixedSectionId(mContext, rawSectionList));
            // Runs on the background thread. The result may be null or empty, and onPostExecute
            // checks for both before sending anything.
            return DSWebCacheInterface.PullContentSection(mContext, fixedSectionId, 0, 20,
                    "full", "Article,BlogPost,Column", false, null, false);
        }

        @Override
        protected void onPostExecute(ArrayList<ContentItem> contentItems) {
            // Runs on the main thread after doInBackground. A null or empty list sends nothing to
            // the wearable.
            if (contentItems != null && contentItems.size() > 0) {
                int size = contentItems.size();
                int maxSize = 20;

                // Caps the send at 20 items. For example, 35 returned items gives indexes 0 to 19,
                // and the rest are ignored.
                if (size > maxSize) {
                    size = maxSize;
                }

                for (int i = 0; i < size; i++) {
                    ContentItem contentItem = contentItems.get(i);

                    long created_on = contentItem.get_created_on();
                    // A creation time of 0 is treated as missing, and the last-modified time is
                    // used instead, so the wearable still gets a date.
                    if (created_on == 0) {
                        created_on = contentItem.get_last_modified();
                    }

                    WearManager.getInstance(mContext).sendIndexedArticleToWearable(contentItem.get_title(),
                            contentItem.get_brief(),
                            contentItem.get_content_id(),
                            UIUtilities.dateFormatted(created_on),
                            i,
                            isItemPremium(contentItem));
                }

                // A second pass sends the same items again, with the alternate thumbnail URL and
                // the same index i. So each article reaches the wearable twice: first as text
                // only, then with its image.
                for (int i = 0; i < size; i++) {
                    ContentItem contentItem = contentItems.get(i);

                    long created_on = contentItem.get_created_on();
                    if (created_on == 0) {
                        created_on = contentItem.get_last_modified();
                    }

                    WearManager.getInstance(mContext).sendIndexedArticleWithImageToWearable(contentItem.get_title(),
                            contentItem.get_brief(),
                            contentItem.getAlternate_thumbnail_url(),
                            contentItem.get_content_id(),
                            UIUtilities.dateFormatted(created_on),
                            i,
                            isItemPremium(contentItem));

                }

            }
        }
    }


    /**
     * Must be called after onCreate, because it reads mContext. The articles are loaded only from
     * inside the auth completion callback, so paywall exclusions are in place before isItemPremium
     * is used.
     */
    public static void sendArticlesToWearable() {
        AuthManager.Instance.init(mContext.getApplicationContext(), new AuthManager.CompletionListener() {
            @Override
            public void onCompletion(AuthManager.AuthResponse response, String error) {
                // These exclusions are added whatever the response or error is, and always before
                // LoadSectionItems starts.
                AuthManager.Instance.addPaywallExclusion("photogallery");
                AuthManager.Instance.addPaywallExclusion("embeddedvideo");
                AuthManager.Instance.addPaywallExclusion("premiumvideo");
                AuthManager.Instance.addPaywallExclusion("premiumvideoplaylist");
                new LoadSectionItems().execute();
            }
        });

    }

    /**
     * Holds the Answers receiver that onCreate creates and registers.
     */
    private BroadcastReceiver mAnswersBroadcastReceiver;
    /**
     * Assigned AuthManager.Instance in onCreate. The rest of the class uses AuthManager.Instance
     * directly.
     */
    AuthManager authManager;

    /**
     * Returns the shared static tracker. It is null until getDefaultTracker has run, which
     * onCreate does early.
     */
    public static Tracker getGoogleAnalyticsTracker() {
        return mTracker;
    }

    /**
     * The application instance, assigned first thing in onCreate. All static methods, nested tasks
     * and callbacks here read it.
     */
    static Context mContext;
    private static Tracker mTracker;

    /**
     * Gets the default {@link Tracker} for this application.
     *
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // The tracker is created lazily, once per process. Because the method is synchronized, two
        // threads calling it at the same time cannot create two trackers.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(com.cyvarix.next.ct.R.xml.global_tracker);
        }

        return mTracker;
    }

    /**
     * Builds {"user": {display_name, ssor_id, email, subscription?}}. The subscription object,
     * with expiration_date and the subscription_levels array, is added only when the user has a
     * valid level. If a JSONException occurs, "user" is never put, and the file gets "{}".
     */
    private void migrateSubscriptionInfo() {
        JSONObject rootLevelObject = new JSONObject();
        JSONObject userLevelObject = new JSONObject();

        try {
            SignOnConsumer consumer = AuthManager.Instance.getSignOnConsumer(mContext);
            Subscription subscription = AuthManager.Instance.getSubscription();
            userLevelObject.put("display_name", consumer.getDisplayName());
            userLevelObject.put("ssor_id", subscription.getSsorId());
            userLevelObject.put("email", consumer.getPreferredEmail());
            if (AuthManager.Instance.hasValidSubscriptionLevel()) {
                JSONObject subscriptionObject = new JSONObject();
                subscriptionObject.put("expiration_date", subscription.getExpirationDate());
                JSONArray subscriptionLevels = new JSONArray();
                for (String subscriptionLevel : subscription.getSubscriptionLevels()) {
                    subscriptionLevels.put(subscriptionLevel);
                }
                subscriptionObject.put("subscription_levels", subscriptionLevels);
                userLevelObject.put("subscription", subscriptionObject);
            }
            rootLevelObject.put("user", userLevelObject);

        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        // Written in the background. MODE_PRIVATE replaces any earlier subscription.json instead
        // of appending to it.
        new WriteMigration().execute(rootLevelObject.toString(), "subscription.json");
    }

    /**
     * params[0] is the text to write and params[1] the file name in the app's private files
     * directory. The text is encoded with the platform default charset. Any exception is printed
     * and ignored.
     */
    private class WriteMigration extends AsyncTask<String, Void, Void>{
        @Override
        protected Void doInBackground(String... params) {
        String content = params[0];
        String file = params[1];
            FileOutputStream outputStream;
            try {
                outputStream = mContext.openFileOutput(file, Context.MODE_PRIVATE);
                outputStream.write(content.getBytes());
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
        }
    }

    /**
     * Shuts down the wearable API client that onCreate created and started.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();

        WearManager.getInstance(mContext).handleOnDestroyApiClient();
    }


    /**
     * The final true is passed through to AuthManager.init. When init completes, default
     * notifications are refreshed. Only for a signed-in user are the newsletters fetched and
     * subscription.json rewritten.
     */
    public void initAuthManager() {
        AuthManager.Instance.init(getApplicationContext(), new AuthManager.CompletionListener() {

            @Override
            public void onCompletion(AuthManager.AuthResponse response, String error) {
                UIUtilities.updateDefaultNotifications(mContext);
                if (AuthManager.Instance.isLoggedIn()) {
                    NewsletterManager.getInstance(mContext).getUserNewsletters(AuthManager.Instance.getDisplayName(mContext));
                    migrateSubscriptionInfo();
                }
            }
        }, true);
    }

    /**
     * These three getters return the manager singletons, each built from this application
     * instance.
     */
    public DataManager getDataManager() {
        return DataManager.getInstance(this);
    }

    public TopicManager getTopicManager() {
        return TopicManager.getInstance(this);
    }

    public SaveManager getSaveManager() {
        return SaveManager.getInstance(this);
    }

    /**
     * Writes alerts.json as {"isUserOptedIn": bool, "Segments": [...]}. The opt-in preference
     * defaults to true when unset. Example: segments tagged "a" and "b", where only "b" is
     * currently added, gives ["b"]. If a segment has no tag_name, the loop stops and "Segments" is
     * left out.
     */
    public void migrateUASegmentInfo() {
        JSONObject rootLevelObject = new JSONObject();
        try {
            List<JSONObject> segments = AuthManager.Instance.getNotificationSegments(mContext);
            rootLevelObject.put("isUserOptedIn", PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(mContext.getResources().getString(com.cyvarix.next.ct.R.string.pref_key_notifications), true));
            JSONArray segmentArray = new JSONArray();
            for (JSONObject segment : segments) {
                if (UAUtils.isTagAdded(segment.getString("tag_name"))) {
                    segmentArray.put(segment.getString("tag_name"));
                }
            }
            rootLevelObject.put("Segments", segmentArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new WriteMigration().execute(rootLevelObject.toString(), "alerts.json");
    }



    /**
     * The order matters. mContext is set first because later calls and callbacks use it. Urban
     * Airship is set up before setNotificationTrackingState asks about notifications. The
     * migrations run last, after auth has been configured.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        mContext = this;


        //init krux session
        KruxAnalytics.getSingleInstance().kruxInit(this, getString(com.ixrovex.tracking.R.string.krux_config_id));

        // If this SDK fails to initialize, the error is only printed and startup continues.
        try {
            MMSDK.initialize(this);
        } catch (MMException e) {
            e.printStackTrace();
        }


        // Google Analytics
        getDefaultTracker();

        //Amazon A9 Ads
        AdRegistration.getInstance(getString(com.cyvarix.next.ct.R.string.AMAZON_A9_APP_KEY), this);
        // Logging and test mode are turned off for the ad SDK right after it is registered.
        AdRegistration.enableLogging(false);
        AdRegistration.enableTesting(false);

        // Lanvalor SDK initialize
        if (mContext.getResources().getBoolean(com.cyvarix.next.ct.R.bool.is_lanvalor_enabled)) {
            // Runs only when the is_lanvalor_enabled resource is true. Its logger is then set to
            // verbose.
            Lanvalor.initialize(getString(com.cyvarix.next.ct.R.string.lanvalor_app_id), getApplicationContext());
            YMLogger.setLogLevel(YMLogger.LogLevel.Verbose);
        }

        //facebook sdk init
        try {
            FacebookSdk.sdkInitialize(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The wearable API client is created and then started. onTerminate later shuts it down.
        WearManager.getInstance(this).handleOnCreateApiClient(null);
        WearManager.getInstance(this).handleOnStartApiClient();

        //If pulling the sections from the cache throws an exception,
        //clear all of the application's cached data
        try {
            // Calling size() forces the cached sections to be read. Any exception, including one
            // from a null result, leads to clearApplicationData wiping the database and the stored
            // files.
            DSCacheInterface.PullSectionsFromCache(this).size();
        } catch (Exception e) {
            clearApplicationData();
        }

        UAUtils.setupUrbanAirship(this);

        // Must come after setupUrbanAirship, because it asks UAUtils whether notifications are
        // enabled.
        setNotificationTrackingState();

        //Start comScore analytics
        comScore.setAppContext(this.getApplicationContext());
        comScore.setCustomerC2(getResources().getString(com.cyvarix.next.ct.R.string.client_ID));
        comScore.setPublisherSecret(getResources().getString(com.cyvarix.next.ct.R.string.publisher_secret));
        // Started only after the customer id and publisher secret have been set.
        comScore.start();

        //auth manager set up
        authManager = AuthManager.Instance;
        // Both intents open AboutUsActivity with a "uri" extra holding the policy or terms URL and
        // a "type" extra of 1.
        AuthManager.Instance.setPrivacyPolicyIntent(new Intent(getApplicationContext(), AboutUsActivity.class).putExtra("uri", getResources().getString(com.cyvarix.next.ct.R.string.privacy_policy_url)).putExtra("type", 1));
        AuthManager.Instance.setTermsOfServiceIntent(new Intent(getApplicationContext(), AboutUsActivity.class).putExtra("uri", getResources().getString(com.cyvarix.next.ct.R.string.terms_of_use_url)).putExtra("type", 1));
        // The offline toast, Kochava and the Omniture state generator below are set up only on the
        // main thread. On any other thread they are skipped.
        if (UIUtilities.isMainThread()) {
            AuthManager.Instance.setOfflineToast(NetworkUtilities.getOfflineToast(getApplicationContext()));
        }

        //Init AdMobDFP
        AdMobDFP.Ad.INSTANCE.init(this);

        if (getResources().getBoolean(com.ixrovex.tracking.R.bool.is_kochava_enabled) && UIUtilities.isMainThread()) {
            //init Kochava session:
            KochavaAnalytics.getSingleInstance().init(this);
        }

        if (UIUtilities.isMainThread()) {
            OmnitureAnalytics.getSingleInstance().setSubscriptionStateGenerator(new SubscriptionStateGenerator());
        }

            // Set up Crashlytics
            Crashlytics crashlyticsKit = new Crashlytics();
            // Crashlytics and Answers are each started with a separate Fabric.with call.
            Fabric.with(this, crashlyticsKit);

            //Set up Answers
            Fabric.with(this, new Answers());

            mAnswersBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The action string is compared against the two actions registered in the
                    // filter below, and that decides which event gets logged.
                    if (intent.getAction().equals(AnswersNotification.getLoginIntent(mContext))) {
                        LoginEvent loginEvent = new LoginEvent()
                                .putMethod(intent.getStringExtra("login_method"))
                                .putSuccess(intent.getBooleanExtra("login_success", false));
                        // The social provider attribute is added only when the broadcast carries
                        // that extra.
                        if (intent.hasExtra("login_provider"))
                            loginEvent.putCustomAttribute("SOCIAL PROVIDER", intent.getStringExtra("login_provider"));
                        Answers.getInstance().logLogin(loginEvent);

                    } else if (intent.getAction().equals(AnswersNotification.getPurchaseIntent(mContext))) {
                        String purchasePrice = intent.getStringExtra("purchase_price");
                        String purchaseCurrency = intent.getStringExtra("purchase_currency");
                        // A purchase broadcast without a price or currency logs no event.
                        if (purchasePrice == null || purchaseCurrency == null) {
                            return;
                        }
                        PurchaseEvent purchaseEvent;
                        try {
                            // Example: "4.99" and "USD" give the price 4.99 in US dollars. A
                            // non-numeric price throws NumberFormatException, and an unknown
                            // currency code throws IllegalArgumentException. Both are caught
                            // below, and the event is dropped.
                            purchaseEvent = new PurchaseEvent()
                                    .putItemPrice(BigDecimal.valueOf(Double.valueOf(purchasePrice)))
                                    .putCurrency(Currency.getInstance(purchaseCurrency))
                                    .putItemName(intent.getStringExtra("purchase_name"))
                                    .putItemType(intent.getStringExtra("purchase_item_type"))
                                    .putItemId(intent.getStringExtra("purchase_item_id"))
                                    .putSuccess(intent.getBooleanExtra("purchase_success", false));
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            return;
                        }

                        Answers.getInstance().logPurchase(purchaseEvent);
                    }
                }
            };

            // One filter takes both actions, and onReceive tells them apart.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(AnswersNotification.getLoginIntent(this));
            intentFilter.addAction(AnswersNotification.getPurchaseIntent(this));

            registerReceiver(mAnswersBroadcastReceiver, intentFilter);

        // Migrations run at the end, so auth has been configured before segments are read for
        // alerts.json.
        getSaveManager().migrateSaved();

        migrateUASegmentInfo();
    }

    /**
     * Sends notification opt-in state to Omniture. Segment display names are joined with commas,
     * for example "Breaking" and "Sports" give "Breaking,Sports". Because the try is inside the
     * loop, a segment without display_name is skipped and the others are still added. When
     * notifications are off, the status is "opted-out" and the segments are empty.
     */
    public void setNotificationTrackingState() {
        if (UAUtils.areNotificationsEnabled(mContext)) {
            List<JSONObject> segments = AuthManager.Instance.getNotificationSegments(mContext);
            String segmentString = "";
            for (JSONObject segment : segments) {
                try {
                    // Only names after the first get a leading comma.
                    if (segmentString.length() <= 0) {
                        segmentString += segment.getString("display_name");
                    } else {
                        segmentString += "," + segment.getString("display_name");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            OmnitureAnalytics.getSingleInstance().setNotificationGlobalStatus("opted-in");
            OmnitureAnalytics.getSingleInstance().setNotificationSegments(segmentString);
        } else {
            OmnitureAnalytics.getSingleInstance().setNotificationGlobalStatus("opted-out");
            OmnitureAnalytics.getSingleInstance().setNotificationSegments("");
        }
    }


    /**
     * Resets the cache database through the local content provider. The cast works only when that
     * provider runs in this process. Then it deletes every entry in the cache directory's parent
     * except "lib".
     */
    public void clearApplicationData() {
        ContentProviderClient mContentProviderClient = getApplicationContext().getContentResolver().acquireContentProviderClient(getResources().getString(com.ixrovex.tracking.R.string.content_authority));
        DSCacheContentProvider mProvider = (DSCacheContentProvider) mContentProviderClient.getLocalContentProvider();
        mProvider.resetDatabase();
        mContentProviderClient.release();

        File cacheDirectory = getCacheDir();
        // The directory that contains the cache directory, so the cache, private files and
        // everything else beside them are deleted.
        File applicationDirectory = new File(cacheDirectory.getParent());
        if (applicationDirectory.exists()) {
            String[] fileNames = applicationDirectory.list();
            for (String fileName : fileNames) {
                // The "lib" entry is kept. Every other entry, including the cache directory
                // itself, goes through deleteDir.
                if (!fileName.equals("lib")) {
                    deleteDir(new File(applicationDirectory, fileName));
                }
            }
        }
    }

    /**
     * Deletes depth-first, removing children before their parent, because File.delete fails on a
     * non-empty directory. It stops and returns false at the first child that cannot be deleted.
     * For a plain file it only calls delete.
     */
    public boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

}
