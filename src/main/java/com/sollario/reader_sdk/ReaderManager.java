/*
 * Builds and holds the reader SDK's managers, tracks the app's current activity, keeps a few
 * settings in shared preferences, and starts the reader activity for an edition. The constructor
 * runs once with the Application: it writes resource overrides into the static endpoint URLs and
 * registers activity callbacks. init must then create the managers before their getters return
 * anything, and its security check sets isInitialized. loadReader builds an intent from
 * ContentOptions, may pass the edition object along through the courier, starts the activity and
 * reports the outcome to a ReaderLoadListener.
 */
package com.sollario.reader_sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.sollario.reader_sdk.component.action.PSActionManager;
import com.sollario.reader_sdk.component.automation.IAutoCleaner;
import com.sollario.reader_sdk.component.automation.PSAutoCleanerAfterDays;
import com.sollario.reader_sdk.component.bookmarks.IBookmarkManager;
import com.sollario.reader_sdk.component.bookmarks.PSBookmarkManager;
import com.sollario.reader_sdk.component.config.IConfigManager;
import com.sollario.reader_sdk.component.config.PSConfigManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.content.IPathManager;
import com.sollario.reader_sdk.component.content.ITTSManager;
import com.sollario.reader_sdk.component.content.PSContentManager;
import com.sollario.reader_sdk.component.content.PSPathManager;
import com.sollario.reader_sdk.component.content.PSTTSManager;
import com.sollario.reader_sdk.component.courier.PSCourierManager;
import com.sollario.reader_sdk.component.downloads2.IEndpointManager;
import com.sollario.reader_sdk.component.downloads2.PSEndpointManager;
import com.sollario.reader_sdk.component.downloads2.cache.ICacheManager;
import com.sollario.reader_sdk.component.downloads2.cache.PSCacheManager;
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager;
import com.sollario.reader_sdk.component.images.IImageManager;
import com.sollario.reader_sdk.component.images.PSImageManager;
import com.sollario.reader_sdk.component.listener.ReaderLoadListener;
import com.sollario.reader_sdk.component.misc.IClassManager;
import com.sollario.reader_sdk.component.misc.PSClassManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.parser.IParserManager;
import com.sollario.reader_sdk.component.parser.PSParserManager;
import com.sollario.reader_sdk.component.preferences.IPreferenceManager;
import com.sollario.reader_sdk.component.preferences.PSPreferenceManager;
import com.sollario.reader_sdk.component.preferences.ReaderPreferences;
import com.sollario.reader_sdk.component.security.ISecurityManager;
import com.sollario.reader_sdk.component.security.PSSecurityManager;
import com.sollario.reader_sdk.component.sharing.ISharingManager;
import com.sollario.reader_sdk.component.sharing.PSSharingManager;
import com.sollario.reader_sdk.component.styling.IStylingManager;
import com.sollario.reader_sdk.component.styling.PSStylingManager;
import com.sollario.reader_sdk.component.tracking.ITrackingManager;
import com.sollario.reader_sdk.component.tracking.PSTrackingManager;
import com.sollario.reader_sdk.util.Consts;
import com.sollario.reader_sdk.util.PSUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

/**
 * The reader SDK: makes its managers (apps replace some through the getNew* factories), starts them,
 * and opens the reader for an edition. Its errors are reported through {@link #reportError}.
 */
public class ReaderManager implements IReaderManager {

    private static final String TAG = "PS_ReaderManager";
    /**
     * Name of the SharedPreferences file that maps publication GUIDs to names.
     */
    private static final String PREFS_PUBLICATION_NAMES = "publicationNames";
    /**
     * Key of the Wi-Fi-only setting in ReaderPreferences' user preferences.
     */
    private static final String KEY_WIFI_ONLY = "downloadOnWifiOnly";

    /**
     * Told whether the SDK started.
     */
    public interface StartupListener {
        /**
         * Called with the security manager's verdict. init stores it in mInitialized before
         * passing it on.
         */
        void startupVerdict(boolean success);
    }

    protected final Application mApplication;
    protected String mApiKey;
    /**
     * Set only by the security verdict in init, so it stays false until that callback arrives.
     */
    protected boolean mInitialized;
    /**
     * The activity last created or resumed. It is cleared only when that same activity is
     * destroyed, and may be null.
     */
    protected Activity mActivity;

    protected PSActionManager mActionManager;
    protected IConfigManager mConfigManager;
    protected IContentManager mContentManager;
    protected IParserManager mParserManager;
    protected IStylingManager mStylingManager;
    protected IImageManager mImageManager;
    protected IEndpointManager mEndpointManager;
    protected IPathManager mPathManager;
    protected ISecurityManager mSecurityManager;
    protected ISharingManager mSharingManager;
    protected IBookmarkManager mBookmarkManager;
    protected PSCourierManager mCourierManager;
    protected IClassManager mClassManager;
    protected ICacheManager mCacheManager;
    protected PSEditionManager mEditionManager;
    protected IPreferenceManager mPreferenceManager;
    protected ITTSManager mTTSManager;
    protected IAutoCleaner mAutoCleaner;
    protected ITrackingManager mTrackingManager;
    protected com.sollario.reader_sdk.fragment.reader.IReader mReader;
    protected com.sollario.reader_sdk.component.downloads2.PSDownloadsManager mDownloadsManager;

    /**
     * Takes the Application rather than any Context, because activity lifecycle callbacks can only
     * be registered there. The constructor creates no managers.
     */
    public ReaderManager(Application application) {
        mApplication = application;
        // isDownloadOnWifiOnly and setDownloadOnWifiOnly read and write through ReaderPreferences,
        // which gets its context here.
        ReaderPreferences.setContext(application);
        // The overrides are written into static PSEndpointManager fields before init creates any
        // manager.
        applyEndpointSettings(application);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Both creation and resume make an activity current, so returning to an older
                // activity makes it current again.
                mActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clears the field only for the current activity. Destroying an activity that has
                // already been replaced leaves the newer one in place.
                if (mActivity == activity) mActivity = null;
            }
        });
    }

    /**
     * The hosts of the reader's servers can be set in resources (empty keeps the built-in ones).
     */
    private static void applyEndpointSettings(Context context) {
        String api = context.getString(R.string.ps_urls_base_replica);
        String edition = context.getString(R.string.ps_urls_base_edition);
        String pages = context.getString(R.string.ps_urls_base_pages);
        String pagesMobile = context.getString(R.string.ps_urls_base_pages_mobile);
        String mobile = context.getString(R.string.ps_urls_base_mobile);
        String ep = context.getString(R.string.ps_urls_base_ep);
        // Each override applies only when its resource string is non-empty. Otherwise the static
        // field keeps its existing value.
        if (!TextUtils.isEmpty(api)) PSEndpointManager.BASE_URL = api;
        if (!TextUtils.isEmpty(edition)) PSEndpointManager.BASE_URL_EDITION = edition;
        if (!TextUtils.isEmpty(pages)) PSEndpointManager.BASE_URL_PAGES_HTTPS = pages;
        if (!TextUtils.isEmpty(pagesMobile)) PSEndpointManager.BASE_URL_PAGES_MOBILE_HTTPS = pagesMobile;
        if (!TextUtils.isEmpty(mobile)) PSEndpointManager.BASE_URL_MOBILE = mobile;
        if (!TextUtils.isEmpty(ep)) PSEndpointManager.BASE_URL_EP_PRODUCTION = ep;
    }

    /**
     * Reports an error of the reader: logged, with its stack in debug builds.
     */
    public static void reportError(ContentException exception) {
        // Null is ignored, so a listener's nullable exception can be passed straight through.
        if (exception == null) return;
        Log.w(TAG, exception.getMessage());
        // Either debug flag is enough to print the stack trace. Otherwise only the message is
        // logged as a warning.
        if (PSUtils.isDebug() || Consts.isDebug) exception.printStackTrace();
    }

    public void setApiKey(String apiKey) {
        // Only stored here. Within this class, only getApiKey reads it.
        mApiKey = apiKey;
    }

    public String getApiKey() {
        return mApiKey;
    }

    /**
     * Makes the managers, sets up the config (defaultState.json) and asks the security manager
     * whether the reader may start.
     */
    public void init(final StartupListener listener) {
        // The managers are created in a fixed order, and each constructor that receives this can
        // use the getters. A manager that calls a getter while it is being constructed sees null
        // for every manager assigned after it.
        mActionManager = new PSActionManager();
        mParserManager = new PSParserManager();
        mPathManager = new PSPathManager(this);
        mEndpointManager = new PSEndpointManager(this);
        mPreferenceManager = new PSPreferenceManager(this);
        mConfigManager = new PSConfigManager(this);
        mCacheManager = new PSCacheManager(this);
        mContentManager = new PSContentManager(this);
        mStylingManager = new PSStylingManager(this);
        mImageManager = new PSImageManager(this);
        mSharingManager = new PSSharingManager(this);
        mCourierManager = new PSCourierManager();
        mClassManager = new PSClassManager(this);
        mEditionManager = new PSEditionManager(this);
        mTTSManager = new PSTTSManager(this);
        // These four come from overridable getNew* factories, so a subclass can supply its own
        // bookmark, auto-clean, tracking and security managers.
        mBookmarkManager = getNewBookmarkManager(this);
        mAutoCleaner = getNewAutoCleaner(this);
        mTrackingManager = getNewTrackingManager(this);
        mSecurityManager = getNewSecurityManager(this);
        // postInitSetup runs only after every manager field is set, and before the security check
        // starts.
        mConfigManager.postInitSetup();
        // The verdict may arrive later. Until it does, isInitialized stays false and the caller's
        // listener is not called.
        mSecurityManager.init(new StartupListener() {
            @Override
            public void startupVerdict(boolean success) {
                mInitialized = success;
                if (listener != null) listener.startupVerdict(success);
            }
        });
    }

    public IAutoCleaner getNewAutoCleaner(IReaderManager readerManager) {
        return new PSAutoCleanerAfterDays(readerManager);
    }

    public IBookmarkManager getNewBookmarkManager(IReaderManager readerManager) {
        return new PSBookmarkManager(readerManager);
    }

    /**
     * The security manager's init callback is the only thing that sets isInitialized. A
     * replacement that never calls back leaves it false and leaves init's listener unanswered.
     */
    public ISecurityManager getNewSecurityManager(IReaderManager readerManager) {
        return new PSSecurityManager(readerManager);
    }

    public ITrackingManager getNewTrackingManager(IReaderManager readerManager) {
        return new PSTrackingManager(readerManager);
    }

    @Override
    public Context getApplicationContext() {
        return mApplication;
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public boolean isInitialized() {
        return mInitialized;
    }

    @Override
    public PSActionManager getActionManager() {
        return mActionManager;
    }

    @Override
    public IConfigManager getConfigManager() {
        return mConfigManager;
    }

    @Override
    public IContentManager getContentManager() {
        return mContentManager;
    }

    @Override
    public IParserManager getParserManager() {
        return mParserManager;
    }

    @Override
    public IStylingManager getStylingManager() {
        return mStylingManager;
    }

    @Override
    public IImageManager getImageManager() {
        return mImageManager;
    }

    @Override
    public IEndpointManager getEndpointManager() {
        return mEndpointManager;
    }

    @Override
    public IPathManager getPathManager() {
        return mPathManager;
    }

    @Override
    public ISecurityManager getSecurityManager() {
        return mSecurityManager;
    }

    @Override
    public ISharingManager getSharingManager() {
        return mSharingManager;
    }

    /** Plays pages' embedded media; none is set by default, so such media opens outside the reader. */
    protected com.sollario.reader_sdk.component.embedding.IEmbeddingManager mEmbeddingManager;

    /** Opens pages' media links. */
    protected com.sollario.reader_sdk.component.media.IMediaLoader mMediaLoader = new com.sollario.reader_sdk.component.media.PSMediaLoader();

    public com.sollario.reader_sdk.component.media.IMediaLoader getMediaLoader() {
        return mMediaLoader;
    }

    public com.sollario.reader_sdk.component.embedding.IEmbeddingManager getEmbeddingManager() {
        return mEmbeddingManager;
    }

    /**
     * Passing null restores the default, which is no embedding manager.
     */
    public void setEmbeddingManager(com.sollario.reader_sdk.component.embedding.IEmbeddingManager embeddingManager) {
        mEmbeddingManager = embeddingManager;
    }

    @Override
    public IBookmarkManager getBookmarkManager() {
        return mBookmarkManager;
    }

    @Override
    public PSCourierManager getCourierManager() {
        return mCourierManager;
    }

    @Override
    public IClassManager getClassManager() {
        return mClassManager;
    }

    @Override
    public ICacheManager getCacheManager() {
        return mCacheManager;
    }

    @Override
    public PSEditionManager getEditionManager() {
        return mEditionManager;
    }

    @Override
    public IPreferenceManager getPreferenceManager() {
        return mPreferenceManager;
    }

    @Override
    public ITTSManager getTTSManager() {
        return mTTSManager;
    }

    @Override
    public IAutoCleaner getAutoCleaner() {
        return mAutoCleaner;
    }

    @Override
    public ITrackingManager getTrackingManager() {
        return mTrackingManager;
    }

    @Override
    public com.sollario.reader_sdk.fragment.reader.IReader getReader() {
        return mReader;
    }

    /** Downloads of the newsstand's feeds through the download queue. */
    public com.sollario.reader_sdk.component.downloads2.PSDownloadsManager getDownloadsManager() {
        // Created lazily on first request instead of in init, so it is available even before init
        // has run.
        if (mDownloadsManager == null) {
            mDownloadsManager = new com.sollario.reader_sdk.component.downloads2.PSDownloadsManager();
        }
        return mDownloadsManager;
    }

    /** Set by the reader screen while it shows, cleared when it closes. */
    public void setReader(com.sollario.reader_sdk.fragment.reader.IReader reader) {
        mReader = reader;
    }

    /**
     * An object saved in the app's files under the key, or null.
     */
    @Override
    public Object getSavedConfig(String key) {
        // The key is used directly as a file name under the app's files directory.
        if (key == null) return null;
        File file = new File(mApplication.getFilesDir(), key);
        if (!file.isFile()) return null;
        // Reads one Java-serialized object. Any failure, such as corrupt data or an unknown class,
        // is reported and returns null.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Throwable t) {
            reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            return null;
        }
    }

    @Override
    public boolean isDarkMode() {
        // Before init the config manager is null and the mode counts as SYSTEM. DARK and LIGHT
        // force the answer. SYSTEM reads the night bits of the application's configuration and is
        // true only for UI_MODE_NIGHT_YES.
        Consts.ThemeMode mode = mConfigManager != null ? mConfigManager.getThemeMode() : Consts.ThemeMode.SYSTEM;
        if (mode == Consts.ThemeMode.DARK) return true;
        if (mode == Consts.ThemeMode.LIGHT) return false;
        int night = mApplication.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES;
    }

    @Override
    public boolean getUsePageDisplayName() {
        // Both config flags read as false before init.
        return mConfigManager != null && mConfigManager.getUsePageDisplayName();
    }

    @Override
    public boolean getUseSectionPageNumbering() {
        return mConfigManager != null && mConfigManager.getUseSectionPageNumbering();
    }

    @Override
    public boolean getUseSingleReaderInstance() {
        // Always false here; a subclass can override it.
        return false;
    }

    @Override
    public boolean isDownloadOnWifiOnly() {
        return ReaderPreferences.getUserPrefs().getBoolean(KEY_WIFI_ONLY, false);
    }

    @Override
    public void setDownloadOnWifiOnly(boolean wifiOnly) {
        ReaderPreferences.addUserPref(KEY_WIFI_ONLY, wifiOnly);
    }

    /**
     * Opens the file on each call, since Android hands back the same cached instance for a given
     * name.
     */
    private SharedPreferences publicationNames() {
        return mApplication.getSharedPreferences(PREFS_PUBLICATION_NAMES, Context.MODE_PRIVATE);
    }

    @Override
    public String getPublicationNameFromGuid(String publicationGuid) {
        if (publicationGuid == null) return null;
        // GUIDs are lower-cased with Locale.ROOT on both write and read, so "ABC" and "abc" share
        // one entry and the result does not depend on the device language.
        return publicationNames().getString(publicationGuid.toLowerCase(java.util.Locale.ROOT), null);
    }

    @Override
    public void mapPubGuidToPubName(String publicationGuid, String publicationName) {
        // A null GUID or name is ignored. apply writes to disk in the background, but a read right
        // after already sees the new value.
        if (publicationGuid == null || publicationName == null) return;
        publicationNames().edit().putString(publicationGuid.toLowerCase(java.util.Locale.ROOT), publicationName).apply();
    }

    @Override
    public void loadReader(Context context, ReaderEdition edition, ContentOptions options, ReaderLoadListener listener) {
        // A null edition fails with INVALID_EDITION and nothing is started.
        if (edition == null) {
            if (listener != null) listener.failed(new ContentException(ContentException.Reason.INVALID_EDITION, TAG));
            return;
        }
        // Prefers the edition's GUID and uses its id when the GUID is null.
        String guid = edition.getEditionGuid() != null ? edition.getEditionGuid() : edition.getId();
        // With a courier and a key, the edition object is attached to the intent under its GUID.
        // Otherwise only the GUID travels, through the other overload, where a null GUID ends as
        // INVALID_EDITION.
        if (mCourierManager != null && guid != null) {
            Intent intent = readerIntent(context, guid, options);
            if (intent == null) {
                if (listener != null) listener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG));
                return;
            }
            mCourierManager.passObjectViaIntent(intent, edition, guid);
            start(context, intent, listener);
        } else {
            loadReader(context, guid, options, listener);
        }
    }

    @Override
    public void loadReader(Context context, String editionGuid, ContentOptions options, ReaderLoadListener listener) {
        // A null or empty GUID fails with INVALID_EDITION.
        if (TextUtils.isEmpty(editionGuid)) {
            if (listener != null) listener.failed(new ContentException(ContentException.Reason.INVALID_EDITION, TAG));
            return;
        }
        Intent intent = readerIntent(context, editionGuid, options);
        // Null means a null context or null options. It is reported as an EXCEPTION reason with no
        // cause attached.
        if (intent == null) {
            if (listener != null) listener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG));
            return;
        }
        start(context, intent, listener);
    }

    /**
     * The intent that opens the reader: the options' activity, with the edition guid, the options
     * and the page to open.
     */
    protected Intent readerIntent(Context context, String editionGuid, ContentOptions options) {
        if (context == null || options == null) return null;
        // An activity class set in the options wins. Otherwise the reader activity comes from the
        // class manager created in init.
        Class<?> activityClass = options.activityClass != null ? options.activityClass : mClassManager.getReaderActivityClass();
        Intent intent = new Intent(context, activityClass);
        intent.putExtra("edition_guid", editionGuid);
        // The options are serialized to a string by Converters, so the activity receives them as
        // text.
        intent.putExtra("content_options", com.sollario.reader_sdk.component.object.db.Converters.fromContentOptionsToString(options));
        // page_num is added only for page numbers above 0, so 0 or a negative number leaves the
        // extra out.
        if (options.pageNum > 0) intent.putExtra("page_num", options.pageNum);
        // Starting an activity from a context that is not an Activity, such as the Application,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private void start(Context context, Intent intent, ReaderLoadListener listener) {
        try {
            // loaded means only that startActivity returned; the reader may still fail later. Any
            // throwable, such as ActivityNotFoundException for an undeclared activity, is logged
            // and passed to failed.
            context.startActivity(intent);
            if (listener != null) listener.loaded();
        } catch (Throwable t) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG, t);
            reportError(ex);
            if (listener != null) listener.failed(ex);
        }
    }
}
