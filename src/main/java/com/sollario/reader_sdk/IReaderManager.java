/*
 * Declares what SDK code needs from the reader's central object: its managers, the current
 * activity and reader, a few app-wide settings, and two ways to open the reader. ReaderManager
 * implements it and passes itself to most of the managers it builds, so those managers can reach
 * one another through these getters.
 */
package com.sollario.reader_sdk;

import android.app.Activity;
import android.content.Context;

import com.sollario.reader_sdk.component.action.PSActionManager;
import com.sollario.reader_sdk.component.automation.IAutoCleaner;
import com.sollario.reader_sdk.component.bookmarks.IBookmarkManager;
import com.sollario.reader_sdk.component.config.IConfigManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.content.IPathManager;
import com.sollario.reader_sdk.component.content.ITTSManager;
import com.sollario.reader_sdk.component.courier.PSCourierManager;
import com.sollario.reader_sdk.component.downloads2.IEndpointManager;
import com.sollario.reader_sdk.component.downloads2.cache.ICacheManager;
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager;
import com.sollario.reader_sdk.component.images.IImageManager;
import com.sollario.reader_sdk.component.listener.ReaderLoadListener;
import com.sollario.reader_sdk.component.misc.IClassManager;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.parser.IParserManager;
import com.sollario.reader_sdk.component.preferences.IPreferenceManager;
import com.sollario.reader_sdk.component.security.ISecurityManager;
import com.sollario.reader_sdk.component.sharing.ISharingManager;
import com.sollario.reader_sdk.component.styling.IStylingManager;
import com.sollario.reader_sdk.component.tracking.ITrackingManager;

/**
 * The reader SDK's hub: its managers, its application and the reader's opening.
 */
public interface IReaderManager {
    /**
     * In ReaderManager this is the Application passed to the constructor, so it stays valid when
     * no activity is alive.
     */
    Context getApplicationContext();

    /**
     * The activity last created or resumed, or null once that activity has been destroyed.
     */
    Activity getActivity();

    /**
     * In ReaderManager this stays false until the security manager's startup verdict arrives as
     * true.
     */
    boolean isInitialized();

    /**
     * In ReaderManager the manager getters return null until init has run.
     */
    PSActionManager getActionManager();

    IConfigManager getConfigManager();

    IContentManager getContentManager();

    IParserManager getParserManager();

    IStylingManager getStylingManager();

    IImageManager getImageManager();

    IEndpointManager getEndpointManager();

    IPathManager getPathManager();

    ISecurityManager getSecurityManager();

    ISharingManager getSharingManager();

    IBookmarkManager getBookmarkManager();

    PSCourierManager getCourierManager();

    IClassManager getClassManager();

    ICacheManager getCacheManager();

    PSEditionManager getEditionManager();

    IPreferenceManager getPreferenceManager();

    ITTSManager getTTSManager();

    IAutoCleaner getAutoCleaner();

    ITrackingManager getTrackingManager();

    /** The reader on screen, null when none is open. */
    com.sollario.reader_sdk.fragment.reader.IReader getReader();

    /**
     * In ReaderManager this returns null for a null key, a missing file or an unreadable object.
     */
    Object getSavedConfig(String key);

    /**
     * An explicit dark or light theme in the config decides. Otherwise the device's night mode
     * decides.
     */
    boolean isDarkMode();

    boolean getUsePageDisplayName();

    boolean getUseSectionPageNumbering();

    boolean getUseSingleReaderInstance();

    /**
     * Stored in the user preferences, and false when it has never been set.
     */
    boolean isDownloadOnWifiOnly();

    void setDownloadOnWifiOnly(boolean wifiOnly);

    /**
     * ReaderManager stores and looks up names by the lower-cased GUID, so GUIDs that differ only
     * in case share one name.
     */
    String getPublicationNameFromGuid(String publicationGuid);

    void mapPubGuidToPubName(String publicationGuid, String publicationName);

    /**
     * Opens the reader for an edition object. Without a courier this falls back to the GUID form.
     */
    void loadReader(Context context, ReaderEdition edition, ContentOptions options, ReaderLoadListener listener);

    /**
     * Both forms report through the listener: loaded once the activity has started, failed when
     * the input is invalid or starting throws.
     */
    void loadReader(Context context, String editionGuid, ContentOptions options, ReaderLoadListener listener);
}
