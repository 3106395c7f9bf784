/*
 * Keeps the reader's configuration object and answers many small queries and updates against it,
 * most of which reach into its nested reader, article and page-browser sections. postInitSetup
 * loads a default item style from the asset defaultState.json and restores a saved config, which
 * goes through setConfig. setConfig fills unset style fields of navigation-bar and menu items,
 * first from config-level defaults and then from that asset default. Many accessors go through
 * getConfig, getReader and getReaderSettings, which create missing objects on demand, so callers
 * usually get an object rather than null. Most accessors catch failures, report them through
 * ReaderManager.reportError or log them with logConfigError, and return a fallback value instead
 * of throwing.
 */
package com.sollario.reader_sdk.component.config;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.content.BaseManager;
import com.sollario.reader_sdk.component.object.config.IConfigItem;
import com.sollario.reader_sdk.component.object.config.IConfigMenu;
import com.sollario.reader_sdk.component.object.config.IConfigNavigationBar;
import com.sollario.reader_sdk.component.object.config.PSAdvert;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.config.PSConfigDefaults;
import com.sollario.reader_sdk.component.object.config.PSConfigFloatingMenu;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericReader;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericReaderSettings;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericView;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericViewSettings;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.config.PSConfigNavigationBar;
import com.sollario.reader_sdk.component.object.config.PSConfigNavigationBarItems;
import com.sollario.reader_sdk.component.object.config.PSConfigNavigationBarSettings;
import com.sollario.reader_sdk.component.object.config.PSRadiusStyle;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.parser.config.ConfigItemStateParser;
import com.sollario.reader_sdk.component.preferences.ReaderPreferences;
import com.sollario.reader_sdk.util.Consts;
import com.sollario.reader_sdk.util.PSLanguageTranslations;
import com.sollario.utilities.FileManipUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements IConfigManager on top of BaseManager, from which the inherited mApplication and
 * mReaderManager used in postInitSetup come.
 */
public class PSConfigManager extends BaseManager implements IConfigManager {

    private static final String TAG = "PS_PSConfigManager";
    /**
     * Read only by getUseDialogForPageSelectPrompt. It is protected, starts false and is never
     * assigned in this class, so any other value has to be set by subclasses or same-package code.
     */
    protected boolean useDialogForPageSelectPrompt = false;
    // Response Data
    private PSConfig mConfig;
    /**
     * Null until postInitSetup runs, and replaced with a fresh EditionState on each call to it;
     * getEditionState returns it as is.
     */
    private EditionState mEditionState;
    /**
     * Asset-defined style that tryFixStates uses as the last source of values. It is null until
     * setDefaultConfigItemState is called, and in that case fixState simply skips it.
     */
    private PSConfigItemState mDefaultConfigItemState;
    /**
     * Theme preference held only in memory; it is not part of mConfig, so replacing the config
     * through setConfig leaves it unchanged.
     */
    private Consts.ThemeMode mThemeMode = Consts.ThemeMode.SYSTEM;

    /**
     * Passes the reader manager to BaseManager; no config exists until a setter, getConfig,
     * setConfig or postInitSetup supplies one.
     */
    public PSConfigManager(IReaderManager manager) {
        super(manager);
    }

    // Fills unset values (colors of 1, numbers of -1, null objects) from the correct state
    private void fixState(PSConfigItemState stateToFix, PSConfigItemState correctState) {
        // Nothing happens unless both arguments are non-null. Only fields still holding their
        // unset marker are copied, so when this runs several times with different sources, the
        // first source that supplies a value wins and later sources cannot overwrite it.
        if (stateToFix != null && correctState != null) {
            try {
                // Example: stateToFix.backgroundColor is 1 and correctState.backgroundColor is
                // 0xFF336699, so stateToFix takes 0xFF336699; had stateToFix held 0xFF000000 it
                // would be left as it is.
                if (stateToFix.backgroundColor == 1)
                    stateToFix.backgroundColor = correctState.backgroundColor;

                if (stateToFix.textColor == 1)
                    stateToFix.textColor = correctState.textColor;

                if (stateToFix.tintColor == 1)
                    stateToFix.tintColor = correctState.tintColor;

                if (stateToFix.font == null)
                    stateToFix.font = correctState.font;

                // Numeric fields treat -1 as unset, so a state whose value really is -1 always has
                // it replaced by the source's value.
                if (stateToFix.fontSize == -1)
                    stateToFix.fontSize = correctState.fontSize;

                if (stateToFix.fontStyle == -1)
                    stateToFix.fontStyle = correctState.fontStyle;

                if (stateToFix.priority == -1)
                    stateToFix.priority = correctState.priority;

                if (stateToFix.size == -1)
                    stateToFix.size = correctState.size;

                if (stateToFix.minWidth == -1)
                    stateToFix.minWidth = correctState.minWidth;

                if (stateToFix.heightPercentage == -1)
                    stateToFix.heightPercentage = correctState.heightPercentage;

                if (stateToFix.action == null)
                    stateToFix.action = correctState.action;

                if (stateToFix.url == null)
                    stateToFix.url = correctState.url;

            } catch (Throwable e) {
                // The failure is reported with this class's tag instead of being thrown, so the
                // caller's loop over states goes on.
                ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                exception.setInternalException(e);
                ReaderManager.reportError(exception);
            }
        }
    }

    /**
     * Writes an error-level log line naming the property and the value the caller falls back to;
     * unlike the reportError path it builds no ContentException.
     */
    private void logConfigError(String property, String fallbackValue) {
        Log.e(TAG, "Missing config - " + property + ": defaulting to " + fallbackValue);
    }

    /**
     * Completes the per-state styling of each item in place. For every item the DEFAULT state is
     * completed first, from the config's own defaults and then from the asset-level default, and
     * every other state is then completed from that DEFAULT state, so an unset field in any state
     * inherits the DEFAULT look. Null or empty lists are skipped and an item without a state map
     * is left untouched. An exception stops processing of the rest of the list and is reported.
     */
    private void tryFixStates(List<IConfigItem> items, PSConfigDefaults psConfigDefaults) {
        try {
            if (items != null && items.size() > 0) {
                for (IConfigItem item : items) {
                    HashMap<PSConfigItemState.ITEM_STATE, PSConfigItemState> states = item.getStates();

                    if (states != null) {
                        PSConfigItemState.ITEM_STATE defaultValue = PSConfigItemState.ITEM_STATE.DEFAULT;
                        // The key set is copied and DEFAULT removed before a DEFAULT entry may be
                        // inserted below, so the later loop visits only the non-default states and
                        // never fills DEFAULT from itself.
                        ArrayList<PSConfigItemState.ITEM_STATE> keys = new ArrayList<PSConfigItemState.ITEM_STATE>(states.keySet());
                        keys.remove(defaultValue);

                        PSConfigItemState defaultState = states.get(defaultValue);
                        // A missing DEFAULT entry is created with its constructor defaults and
                        // stored in the map, so the item keeps the completed DEFAULT state after
                        // this call.
                        if (defaultState == null) {
                            defaultState = new PSConfigItemState();
                            states.put(defaultValue, defaultState);
                        }

                        // Config-level defaults go first, so because fixState fills only unset
                        // fields, they win over the asset value. Example: defaults give fontSize
                        // 14 and the asset gives 16, so DEFAULT gets 14; if defaults leave
                        // fontSize at -1, DEFAULT gets 16.
                        if (psConfigDefaults != null && psConfigDefaults.defaultsItemState != null) {
                            fixState(defaultState, psConfigDefaults.defaultsItemState);
                        }

                        // getDefaultConfigItemState may be null here, in which case fixState does
                        // nothing and only the config-level defaults apply.
                        fixState(defaultState, getDefaultConfigItemState());

                        // These states must be completed after DEFAULT, since they copy from it;
                        // done earlier, they would pick up DEFAULT's still-unset markers.
                        for (PSConfigItemState.ITEM_STATE key : keys) {
                            if (key != null) {
                                PSConfigItemState itemState = states.get(key);

                                // A key mapped to null is skipped rather than given a new state.
                                if (itemState != null) {
                                    fixState(itemState, defaultState);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    @Override
    public boolean allowScreenshots() {
        // Does not create a config; with none set, false is returned.
        try {
            if (mConfig != null) {
                return mConfig.allowScreenshots();
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
        return false;
    }

    @Override
    public void applyFlatDesign(boolean toApply) {
        try {
            // getReaderSettings creates the config and the reader settings when they are missing,
            // so this write normally succeeds; a failure is only logged, not reported.
            getReaderSettings().isFlatDesign = toApply;
        } catch (Throwable e) {
            logConfigError("reader navbar setIsFlatDesign", "" + toApply);
        }
    }

    @Override
    public void disableNativeShare(boolean toDisable) {
        try {
            // Same path as applyFlatDesign: written through the on-demand reader settings, with
            // failures only logged.
            getReaderSettings().disableNativeShare = toDisable;
        } catch (Throwable e) {
            logConfigError("reader navbar disableNativeShare", "" + toDisable);
        }
    }

    @Override
    public PSAdvert getAdvert() {
        try {
            // getReaderSettings is called twice, each time going through getConfig and getReader;
            // it creates settings on demand, so the check normally passes and the stored advert,
            // possibly null, is returned.
            if (getReaderSettings() != null) {
                return getReaderSettings().advert;
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
        return null;
    }

    @Override
    public IConfigNavigationBar getArticleNavBarConfig() {
        try {
            // getArticles returns mConfig.articles when a config exists, which can itself be null
            // and then leads to the fallback below. A non-null articles section whose header is
            // null makes this return null.
            PSConfigGenericReader articles = getArticles();
            if (articles != null) {
                return articles.header;
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
        return new PSConfigNavigationBar();
    }

    @Override
    public PSRadiusStyle getArticleNavBarFooterRadius() {
        // Stays null when the settings or their radius style are missing, so callers must handle a
        // null radius.
        PSRadiusStyle radiusStyle = null;

        try {
            // getArticleNavBarFooterSetting is evaluated up to three times; each call repeats the
            // whole lookup from getArticles.
            if (getArticleNavBarFooterSetting() != null && getArticleNavBarFooterSetting().radiusStyle != null) {
                radiusStyle = getArticleNavBarFooterSetting().radiusStyle;
            }
        } catch (Throwable e) {
            logConfigError("getArticleNavBarFooterRadius ", e.getMessage());
        }

        return radiusStyle;
    }

    /**
     * Follows articles, then footer, then its settings, reading each link from getArticles afresh.
     */
    protected PSConfigNavigationBarSettings getArticleNavBarFooterSetting() {
        try {
            if (getArticles() != null && getArticles().footer != null) {
                if (getArticles().footer != null && getArticles().footer.getSettings() != null) {
                    return getArticles().footer.getSettings();
                }
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
        // When any link is missing, the settings come from a newly constructed PSConfig, so the
        // returned object is not part of mConfig.
        return new PSConfig().articles.footer.getSettings();
    }

    @Override
    public PSRadiusStyle getArticleNavBarHeaderRadius() {
        PSRadiusStyle radiusStyle = null;

        try {
            if (getArticleNavBarHeaderSetting() != null && getArticleNavBarHeaderSetting().radiusStyle != null) {
                radiusStyle = getArticleNavBarHeaderSetting().radiusStyle;
            }
        } catch (Throwable e) {
            logConfigError("getArticleNavBarHeaderRadius ", e.getMessage());
        }
        return radiusStyle;
    }

    /**
     * Mirror of getArticleNavBarFooterSetting for the article header, with a likewise detached
     * fallback from a new PSConfig.
     */
    protected PSConfigNavigationBarSettings getArticleNavBarHeaderSetting() {
        try {
            if (getArticles() != null && getArticles().header != null) {
                if (getArticles().header != null && getArticles().header.getSettings() != null) {
                    return getArticles().header.getSettings();
                }
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
        return new PSConfig().articles.header.getSettings();
    }

    @Override
    public PSConfigNavigationBarItems getArticleNavBarItems() {
        try {
            // When the article header is null, getArticleNavBarConfig returns null and an empty
            // PSConfigNavigationBarItems is returned; a header whose items are null returns that
            // null.
            IConfigNavigationBar config = getArticleNavBarConfig();
            if (config != null) {
                return config.getItems();
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }

        return new PSConfigNavigationBarItems();
    }

    @Override
    public PSConfigGenericReaderSettings getArticleSettings() {
        try {
            PSConfigGenericReader articles = getArticles();
            // New, unattached settings are returned when the articles section or its settings are
            // missing.
            if (articles != null && articles.getSettings() != null) {
                return articles.getSettings();
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
        return new PSConfigGenericReaderSettings();
    }

    @Override
    public PSConfigGenericReader getArticles() {
        try {
            // Does not create a config: with mConfig null a new, detached reader object is
            // returned, but with a config present mConfig.articles is returned even when that
            // field is null.
            if (mConfig != null) {
                return mConfig.articles;
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
        return new PSConfigGenericReader();
    }

    @Override
    public PSConfigFloatingMenu getArticlesFloatingMenu() {
        try {
            PSConfigGenericReader articles = getArticles();

            // May return null when the articles section exists but has no floating menu; the empty
            // menu below is reached only for a null section or an exception.
            if (articles != null) {
                return articles.floatingMenu;
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }

        return new PSConfigFloatingMenu();
    }

    @Override
    public IConfigNavigationBar getArticlesNavigationBar() {
        try {
            // Unlike getArticleNavBarConfig, this reads through mConfig.getArticles() and returns
            // a new bar whenever the header is missing, so it never returns null.
            if (mConfig != null) {
                PSConfigGenericReader articles = mConfig.getArticles();

                if (articles != null) {
                    if (articles.header != null) {
                        return articles.header;
                    }
                }
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
        return new PSConfigNavigationBar();
    }

    @Override
    public PSConfig getConfig() {
        // Lazily creates an empty PSConfig and keeps it, so later getters and setters share that
        // instance until setConfig replaces it.
        if (mConfig == null) {
            mConfig = new PSConfig();
        }
        return mConfig;
    }

    @Override
    public PSConfigItemState getDefaultConfigItemState() {
        return mDefaultConfigItemState;
    }

    @Override
    public EditionState getEditionState() {
        // Null until postInitSetup has run.
        return mEditionState;
    }

    @Override
    public boolean getFlatDesign() {
        try {
            // getReaderSettings creates missing settings, so this normally returns the stored
            // flag; false is only the logged fallback.
            return getReaderSettings().isFlatDesign;
        } catch (Throwable e) {
            logConfigError("reader navbar setIsFlatDesign", "false");
        }
        return false;
    }

    @Override
    public IConfigMenu getMenu() {
        try {
            if (mConfig != null) {
                // Reads reader.menu directly; if the config has no reader the dereference throws,
                // the error is reported and an empty PSConfigFloatingMenu is returned.
                return mConfig.reader.menu;
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
        return new PSConfigFloatingMenu();
    }

    @Override
    public List<IConfigItem> getMenuItems() {
        try {
            IConfigMenu floatingMenu = getMenu();
            if (floatingMenu != null) {
                // Never returns null: a missing menu or item list yields a new empty list, which
                // is not stored in the config, so adding to it has no effect there.
                List<IConfigItem> items = floatingMenu.getItems();
                if (items != null) {
                    return items;
                }
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
        return new ArrayList<>();
    }

    @Override
    public PSConfigGenericView getPageBrowser() {
        try {
            // getConfig creates a config if needed, so config is non-null here; when the
            // page-browser section is missing, a new PSConfigGenericReader detached from the
            // config is returned as the view.
            PSConfig config = getConfig();
            if (config != null && config.pageBrowser != null) {
                return config.pageBrowser;
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }

        return new PSConfigGenericReader();
    }

    @Override
    public String getPageBrowserErrorImage() {
        // Error and fallback images both resolve to the same placeholder URL.
        return getPageBrowserPlaceholderImage();
    }

    @Override
    public String getPageBrowserFallbackImage() {
        return getPageBrowserPlaceholderImage();
    }

    @Override
    public String getPageBrowserPlaceholderImage() {
        try {
            // Returns the configured URL, which may be null; the catch only logs.
            return getReaderSettings().pageBrowserPlaceholderImageUrl;
        } catch (Throwable e) {
            logConfigError("reader pageBrowserPlaceholderImageUrl", "null");
        }
        return null;
    }

    @Override
    public PSConfigGenericReader getReader() {
        try {
            // Returns config.reader when present, otherwise a new PSConfigGenericReader that is
            // not stored, so each call made without a reader section yields a different object;
            // this method never returns null.
            PSConfig config = getConfig();
            if (config != null && config.reader != null) {
                return config.reader;
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }

        return new PSConfigGenericReader();
    }

    @Override
    public int getReaderAutoHideNavBars() {
        try {
            // A value saved under "isDisappearNavBarEnabled" in the user preferences takes
            // precedence, and the configured autoHideNavBars is only passed as getInt's default.
            // Example: config 5 with nothing saved gives 5; a saved 0 gives 0 whatever the config
            // holds.
            return ReaderPreferences.getUserPrefs().getInt("isDisappearNavBarEnabled", getReaderSettings().autoHideNavBars);
        } catch (Throwable e) {
            logConfigError("reader navbar overlay mode", "false");
        }
        // -999 is returned only when reading the preference or the settings throws, so callers can
        // compare against it to tell a failed lookup from a real value.
        return -999;
    }

    @Override
    public boolean getReaderAutoHideNavBarsOnPinchToZoom() {
        try {
            return getReaderSettings().hideNavbarOnPinchToZoom;
        } catch (Throwable e) {
            logConfigError("reader hide Navbar On Pinch To Zoom mode", "false");
        }
        return false;
    }

    @Override
    public String getReaderBackgroundColor() {
        // Black is used for a null or empty configured color and for any exception; otherwise the
        // configured string is returned as is.
        String backgroundColor = "#000000";

        try {
            PSConfigGenericReaderSettings readerSettings = getReaderSettings();
            if (!TextUtils.isEmpty(readerSettings.backgroundColor)) {
                backgroundColor = readerSettings.backgroundColor;
            }
        } catch (Throwable e) {
            Log.e(TAG, "getReaderBackgroundColor: invalid color - reader background, defaulting to #000000");
        }
        return backgroundColor;
    }

    @Override
    public PSConfigFloatingMenu getReaderFloatingMenu() {
        try {
            PSConfigGenericReader reader = getReader();

            if (reader != null) {
                // Returns whatever getFloatingMenu gives, possibly null; since getReader never
                // returns null, the fallback below is reached only on an exception.
                return reader.getFloatingMenu();
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
        return new PSConfigFloatingMenu();
    }

    @Override
    public IConfigNavigationBar getReaderFooter() {
        try {
            PSConfigGenericReader reader = getReader();

            if (reader != null) {
                // Same pattern as the floating menu: the reader's footer, possibly null, or a new
                // bar after an exception.
                return reader.getFooter();
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
        return new PSConfigNavigationBar();
    }

    @Override
    public boolean getReaderMagazineMode() {
        try {
            if (mConfig != null) {
                // Reads through mConfig without creating it; if any link in the chain is null, the
                // exception is logged and false returned.
                return mConfig.getReader().getSettings().magazineMode;
            }
        } catch (Throwable e) {
            logConfigError("reader magazine mode", "false");
        }
        return false;
    }

    @Override
    public IConfigNavigationBar getReaderNavBarConfig() {
        try {
            // Checks each link explicitly and returns a new, detached bar when any is missing, so
            // it never returns null.
            if (mConfig != null && mConfig.reader != null && mConfig.reader.header != null) {
                return mConfig.reader.header;
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
        return new PSConfigNavigationBar();
    }

    @Override
    public PSRadiusStyle getReaderNavBarFooterRadius() {
        // Stays null when the footer settings carry no radius style.
        PSRadiusStyle radiusStyle = null;

        try {
            if (getReaderNavBarFooterSetting() != null) {
                if (getReaderNavBarFooterSetting().radiusStyle != null) {
                    radiusStyle = getReaderNavBarFooterSetting().radiusStyle;
                }
            }
        } catch (Throwable e) {
            logConfigError("getReaderNavBarFooterRadius ", e.getMessage());
        }

        return radiusStyle;
    }

    protected PSConfigNavigationBarSettings getReaderNavBarFooterSetting() {
        try {
            // Each condition calls getConfig again, which creates a config when none exists, so
            // this lookup can create one as a side effect.
            if (getConfig() != null && getConfig().reader != null && getConfig().reader.footer != null) {
                if (getConfig().reader.footer != null && getConfig().reader.footer.getSettings() != null) {
                    return getConfig().reader.footer.getSettings();
                }
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
        // Fallback settings come from a freshly built PSConfig and are not part of the current
        // config.
        return new PSConfig().reader.footer.getSettings();
    }

    @Override
    public PSRadiusStyle getReaderNavBarHeaderRadius() {
        // Same lookup as the footer variant, applied to the reader header settings; null means no
        // radius style is configured.
        PSRadiusStyle radiusStyle = null;

        try {
            if (getReaderNavBarHeaderSetting() != null) {
                if (getReaderNavBarHeaderSetting().radiusStyle != null) {
                    radiusStyle = getReaderNavBarHeaderSetting().radiusStyle;
                }
            }
        } catch (Throwable e) {
            logConfigError("getReaderNavBarHeaderRadius ", e.getMessage());
        }
        return radiusStyle;
    }

    protected PSConfigNavigationBarSettings getReaderNavBarHeaderSetting() {
        try {
            if (getConfig() != null && getConfig().reader != null && getConfig().reader.header != null) {
                if (getConfig().reader.header != null && getConfig().reader.header.getSettings() != null) {
                    return getConfig().reader.header.getSettings();
                }
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
        // Detached default header settings from a new PSConfig, used when the reader header or its
        // settings are missing.
        return new PSConfig().reader.header.getSettings();
    }

    @Override
    public PSConfigNavigationBarItems getReaderNavBarItems() {
        try {
            // getReaderNavBarConfig never returns null, so the result is the header's items,
            // possibly null, or empty items only after an exception.
            IConfigNavigationBar config = getReaderNavBarConfig();
            if (config != null) {
                return config.getItems();
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }

        return new PSConfigNavigationBarItems();
    }

    @Override
    public boolean getReaderNavbarOverlayMode() {
        try {
            // Reads the flag from the on-demand reader settings; false is the logged fallback.
            return getReaderSettings().navbarOverlayMode;
        } catch (Throwable e) {
            logConfigError("reader navbar overlay mode", "false");
        }
        return false;
    }

    @Override
    public PSConfigGenericViewSettings getReaderPageBrowserSettings() {
        // getPageBrowser never returns null: it returns the stored section or a new reader object.
        PSConfigGenericView pageBrowser = getPageBrowser();

        if (pageBrowser != null) {
            try {
                // Missing page-browser settings are filled with a new
                // PSConfigGenericReaderSettings; when the section is stored in the config, later
                // calls see that same settings object.
                if (pageBrowser.settings == null) {
                    pageBrowser.settings = new PSConfigGenericReaderSettings();
                }
            } catch (Throwable e) {
                ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                exception.setInternalException(e);
                ReaderManager.reportError(exception);
            }
        }

        // getPageBrowser is called again here; with a stored section it returns the object whose
        // settings were just ensured.
        return getPageBrowser().settings;
    }

    @Override
    public PSConfigGenericReaderSettings getReaderSettings() {
        PSConfigGenericReader reader = getReader();

        try {
            // Missing settings are created and stored on the reader before returning, which is why
            // most setters here write through the result without a null check.
            if (reader.getSettings() == null) {
                reader.settings = new PSConfigGenericReaderSettings();
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }

        return reader.getSettings();
    }

    @Override
    public Consts.ThemeMode getThemeMode() {
        return mThemeMode;
    }

    @Override
    public String getUniqueId() {
        try {
            PSConfigGenericReader reader = getReader();
            if (reader != null) {
                // The reader-level uniqueId takes precedence and the settings-level one is used
                // only when the first is null or empty; null is returned when both are. Example:
                // reader.uniqueId "" and settings.uniqueId "abc" gives "abc".
                String uniqueId = reader.uniqueId;

                if (!TextUtils.isEmpty(uniqueId)) {
                    return uniqueId;
                } else {
                    PSConfigGenericReaderSettings settings = reader.getSettings();
                    if (settings != null) {
                        if (!TextUtils.isEmpty(settings.uniqueId)) {
                            return settings.uniqueId;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
        return null;
    }

    @Override
    public boolean getUseDialogForPageSelectPrompt() {
        return useDialogForPageSelectPrompt;
    }

    @Override
    public boolean getUsePageDisplayName() {
        try {
            if (mConfig != null) {
                // Does not create a config; returns false when none exists, as the
                // section-numbering getter below does.
                return mConfig.usePageDisplayName;
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
        return false;
    }

    @Override
    public boolean getUseSectionPageNumbering() {
        try {
            if (mConfig != null) {
                return mConfig.useSectionPageNumbering;
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
        return false;
    }

    @Override
    public HashMap<String, String> getsExternalQueryParameters() {
        try {
            // Returns the stored map itself, which may be null; setExternalQueryParametersToURL
            // replaces it.
            return getReaderSettings().externalQueryParameters;
        } catch (Throwable e) {
            logConfigError("reader externalQueryParameters", "null");
        }
        return null;
    }

    @Override
    public boolean isBroadsheet() {
        try {
            // Reads the broadsheet flag from the on-demand reader settings; false on a logged
            // failure.
            return getReaderSettings().broadsheet;
        } catch (Throwable e) {
            logConfigError("reader navbar isBroadsheet", "false");
        }
        return false;
    }

    @Override
    public boolean isForceDoublePageSpread() {
        // Both spread flags live on mConfig rather than on the reader settings, and their getters
        // do not create a config; each setter writes only its own field, so both can be true at
        // once.
        if (mConfig != null) {
            return mConfig.forceDoublePageMode;
        }
        return false;
    }

    @Override
    public boolean isForceSinglePageSpread() {
        if (mConfig != null) {
            return mConfig.forceSinglePageMode;
        }
        return false;
    }

    @Override
    public boolean isJumpToPageEnabled() {
        try {
            if (mConfig != null) {
                // Goes through PSConfig.isJumpToPage, while setJumpToPage writes the jumpToPage
                // field directly.
                return mConfig.isJumpToPage();
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
        return false;
    }

    @Override
    public boolean isPersistPDFPageZoomState() {
        try {
            // Reads from the on-demand reader settings; false only when that lookup fails.
            return getReaderSettings().persistPDFPageZoomState;
        } catch (Throwable e) {
            logConfigError("reader persistPDFPageZoomState", "false");
        }
        return false;
    }

    @Override
    public boolean isReaderAutoHideNavBarOnScrollArticleScreen() {
        try {
            return getReaderSettings().hideNavbarOnScrollArticleScreen;
        } catch (Throwable e) {
            logConfigError("reader hideNavbarOnScrollArticleScreen", "false");
        }
        return false;
    }

    @Override
    public boolean isRightToLeft() {
        try {
            if (mConfig != null) {
                return mConfig.isRightToLeft();
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
        return false;
    }

    @Override
    public void persistPDFPageZoomState(boolean persistPDFPageZoom) {
        try {
            // Written through getReaderSettings, which creates settings when absent; failures are
            // reported rather than logged.
            getReaderSettings().persistPDFPageZoomState = persistPDFPageZoom;
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    @Override
    public void postInitSetup() {
        try {
            // A new EditionState replaces any previous one on every call, before the assets are
            // read.
            mEditionState = new EditionState();

            // Loads defaultState.json from the application assets; when that yields null, no
            // default item state is set and fixState later skips that source.
            String defaultState = FileManipUtils.loadAssetTextAsString(mApplication, "defaultState.json");

            if (defaultState != null) {
                // The parser manager runs ConfigItemStateParser over the text; a result of any
                // other type is ignored.
                Object parsed = mReaderManager.getParserManager().parse(new ConfigItemStateParser(), defaultState, null);

                if (parsed instanceof PSConfigItemState) {
                    // The default state is registered before the saved config is applied, so when
                    // getConfigManager returns this manager, setConfig's fill-in pass can already
                    // use it.
                    mReaderManager.getConfigManager().setDefaultConfigItemState((PSConfigItemState) parsed);
                }
            }

            // A config saved earlier under "renewal_psconfigfile" is restored only when it is a
            // PSConfig; otherwise the current config stays.
            Object configFile = mReaderManager.getSavedConfig("renewal_psconfigfile");
            if (configFile instanceof PSConfig) {
                PSConfig psConfig = (PSConfig) configFile;
                mReaderManager.getConfigManager().setConfig(psConfig);
            }
        } catch (Throwable e) {
            // A failure abandons the remaining steps and is reported; effects of the steps already
            // done stay in place.
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
        }
    }

    @Override
    public void setAdvert(PSAdvert advert) {
        try {
            // Stores the advert on the on-demand reader settings; passing null clears it.
            if (getReaderSettings() != null) {
                getReaderSettings().advert = advert;
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    @Override
    public void setAllowScreenshots(boolean allow) {
        try {
            // Creates a config when none exists so the flag has an object to live on; the
            // assignment below is outside the try.
            if (mConfig == null) {
                mConfig = new PSConfig();
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
        mConfig.allowScreenshots = allow;
    }

    @Override
    public void setArticleNavBarFooterRadius(PSRadiusStyle radius) {
        try {
            // Writes into the settings object returned by getArticleNavBarFooterSetting, which
            // belongs to mConfig only when the article footer and its settings exist.
            PSConfigNavigationBarSettings setting = getArticleNavBarFooterSetting();
            if (setting != null) {
                setting.radiusStyle = radius;
            }
        } catch (Throwable e) {
            logConfigError("setArticleNavBarFooterRadius ", e.getMessage());
        }
    }

    @Override
    public void setArticleNavBarHeaderRadius(PSRadiusStyle radius) {
        try {
            // Same as the footer setter, for the article header settings.
            PSConfigNavigationBarSettings setting = getArticleNavBarHeaderSetting();
            if (setting != null) {
                setting.radiusStyle = radius;
            }
        } catch (Throwable e) {
            logConfigError("setArticleNavBarHeaderRadius ", e.getMessage());
        }
    }

    @Override
    public void setBroadsheet(boolean isBroadsheet) {
        try {
            // Written through the on-demand reader settings; a failure is only logged.
            getReaderSettings().broadsheet = isBroadsheet;
        } catch (Throwable e) {
            logConfigError("reader navbar setBroadsheet", "" + isBroadsheet);
        }
    }

    @Override
    public void setConfig(PSConfig config) {
        // A null config is ignored and the previous one stays in place.
        if (config != null) {
            try {
                // The given object is stored and then edited in place, so the caller's instance is
                // the one whose item states get completed.
                mConfig = config;

                // Needs to fix/fill in any missing empty info in the config response
                PSConfigDefaults psConfigDefaults = mConfig.defaults != null ? mConfig.defaults : null;
                // Only reader items are completed here: the header's left, middle and right
                // groups, the menu and the floating menu. Article bars and the reader footer are
                // stored as given.
                if (mConfig.reader != null) {

                    if (mConfig.reader.header != null && mConfig.reader.header.getItems() != null) {
                        // Navigation Bar
                        tryFixStates(mConfig.reader.header.getItems().left, psConfigDefaults);
                        tryFixStates(mConfig.reader.header.getItems().middle, psConfigDefaults);
                        tryFixStates(mConfig.reader.header.getItems().right, psConfigDefaults);
                    }

                    // Menus
                    if (mConfig.reader.menu != null && mConfig.reader.menu.getItems() != null && mConfig.reader.menu.getItems() != null) {
                        // Menu items get the same fill as the header groups, using the same
                        // config-level defaults.
                        tryFixStates(mConfig.reader.menu.getItems(), psConfigDefaults);
                    }

                    // Floating-menu items are completed last, after the header and menu groups.
                    if (mConfig.reader.floatingMenu != null && mConfig.reader.floatingMenu.getItems() != null) {
                        tryFixStates(mConfig.reader.floatingMenu.getItems(), psConfigDefaults);
                    }
                }
            } catch (Throwable e) {
                // The exception is reported, but mConfig has already been replaced, so the new
                // config stays in use even if its states were only partly completed.
                ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                exception.setInternalException(e);
                ReaderManager.reportError(exception);
            }
        }
    }

    @Override
    public void setDPSOnLaunch(boolean dpsOnLaunch) {
        try {
            // Written through the on-demand reader settings; a failure is only logged.
            getReaderSettings().dpsOnLaunch = dpsOnLaunch;
        } catch (Throwable e) {
            logConfigError("reader navbar setDPSOnLaunch", "" + dpsOnLaunch);
        }
    }

    @Override
    public void setDefaultConfigItemState(PSConfigItemState defaultConfigItemState) {
        // Affects only item states completed by later setConfig calls; a config already stored is
        // not filled again.
        this.mDefaultConfigItemState = defaultConfigItemState;
    }

    @Override
    public void setExternalQueryParametersToURL(HashMap<String, String> keyValuesMap) {
        try {
            // Stores the caller's map itself, so later changes to that map show through
            // getsExternalQueryParameters.
            getReaderSettings().externalQueryParameters = keyValuesMap;
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    @Override
    public void setForceDoublePageSpread(boolean boolVal) {
        // Creates a config if none exists; unlike most setters there is no try around this write.
        if (mConfig == null) {
            mConfig = new PSConfig();
        }
        this.mConfig.forceDoublePageMode = boolVal;
    }

    @Override
    public void setForceSinglePageSpread(boolean boolVal) {
        if (mConfig == null) {
            mConfig = new PSConfig();
        }
        this.mConfig.forceSinglePageMode = boolVal;
    }

    @Override
    public void setHtmlDataParserSelectors(String selectors) {
        try {
            // getArticleSettings never returns null, so this check always passes.
            if (getArticleSettings() != null) {
                getArticleSettings().htmlDataParserSelectors = selectors;
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    @Override
    public void setIsRightToLeft(boolean enabled) {
        try {
            // Sets the field on mConfig directly, creating a config first when needed.
            if (mConfig == null) {
                mConfig = new PSConfig();
            }
            mConfig.isRightToLeft = enabled;
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    @Override
    public void setJumpToPage(boolean jumpToPage) {
        try {
            if (mConfig == null) {
                mConfig = new PSConfig();
            }
            // Same pattern as setIsRightToLeft, for the jumpToPage field read by
            // isJumpToPageEnabled.
            mConfig.jumpToPage = jumpToPage;
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    @Override
    public void setPageBrowserBackgroundColor(int color) {
        try {
            // getReaderPageBrowserSettings is evaluated twice and fills in missing settings; the
            // int color goes to the page-browser settings, not the reader settings.
            if (getReaderPageBrowserSettings() != null) {
                getReaderPageBrowserSettings().backgroundColor = color;
            }
        } catch (Throwable e) {
            logConfigError("reader navbar setPageBrowserBackgroundColor", "" + color);
        }
    }

    @Override
    public void setPageBrowserPlaceholderImage(String placeholder) {
        try {
            getReaderSettings().pageBrowserPlaceholderImageUrl = placeholder;
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    @Override
    public void setReaderAutoHideNavBarOnScrollArticleScreen(boolean hideNavbarOnScrollArticleScreen) {
        try {
            getReaderSettings().hideNavbarOnScrollArticleScreen = hideNavbarOnScrollArticleScreen;
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    @Override
    public void setReaderAutoHideNavBars(int secs) {
        try {
            // This value becomes the default that getReaderAutoHideNavBars passes to the
            // preference lookup; a saved user preference still overrides it.
            getReaderSettings().autoHideNavBars = secs;
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    @Override
    public void setReaderAutoHideNavBarsOnPinchToZoom(boolean hideNavbarOnPinchToZoom) {
        try {
            getReaderSettings().hideNavbarOnPinchToZoom = hideNavbarOnPinchToZoom;
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    @Override
    public void setReaderMagazineMode(boolean boolValue) {
        try {
            getReaderSettings().magazineMode = boolValue;
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    @Override
    public void setReaderNavBarFooterRadius(PSRadiusStyle radius) {
        try {
            PSConfigNavigationBarSettings settings = getReaderNavBarFooterSetting();
            if (settings != null) {
                // The settings are looked up a second time for the write, along the same path as
                // the first lookup.
                getReaderNavBarFooterSetting().radiusStyle = radius;
            }
        } catch (Throwable e) {
            logConfigError("setReaderNavBarFooterRadius ", e.getMessage());
        }
    }

    @Override
    public void setReaderNavBarHeaderRadius(PSRadiusStyle radius) {
        try {
            PSConfigNavigationBarSettings settings = getReaderNavBarHeaderSetting();
            if (settings != null) {
                getReaderNavBarHeaderSetting().radiusStyle = radius;
            }
        } catch (Throwable e) {
            logConfigError("setReaderNavBarHeaderRadius ", e.getMessage());
        }
    }

    @Override
    public void setReaderNavbarOverlayMode(boolean boolValue) {
        try {
            getReaderSettings().navbarOverlayMode = boolValue;
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    @Override
    public void setReaderTranslations(String translations) {
        try {
            // The raw string is stored before parsing, so it stays stored even if the JSON turns
            // out to be invalid; a parse failure is only logged.
            getReaderSettings().languageTranslations = translations;

            if (translations != null && !TextUtils.isEmpty(translations)) {
                // Parsing happens only for a non-empty string, with a new Gson instance on each
                // call.
                Gson gson = new Gson();
                PSLanguageTranslations generic = gson.fromJson(translations, PSLanguageTranslations.class);
                if (generic != null) {
                    // A null parse result is skipped, and setInstance is called only on a parsed
                    // object.
                    generic.setInstance();
                }
            }
        } catch (Throwable e) {
            logConfigError("reader languageTranslations", "" + translations);
        }
    }

    @Override
    public void setShowToasts(boolean show) {
        try {
            // getConfig creates a config when none exists, so the flag is stored on mConfig itself
            // rather than on the reader settings.
            getConfig().showToasts = show;
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    @Override
    public void setTTSLocale(String locale) {
        try {
            if (getReaderSettings() != null) {
                // ttsLocale is written to the on-demand reader settings; a failure is only logged.
                getReaderSettings().ttsLocale = locale;
            }
        } catch (Throwable e) {
            logConfigError("reader navbar disableNativeShare", "" + locale);
        }
    }

    @Override
    public void setThemeMode(Consts.ThemeMode mode) {
        // Only updates the in-memory field that getThemeMode returns.
        mThemeMode = mode;
    }

    @Override
    public boolean shouldShowSearchSuggestions() {
        try {
            // Does not create a config; false when the config, its reader or the reader's settings
            // are missing.
            if (mConfig != null && mConfig.getReader() != null) {
                if (mConfig.getReader().getSettings() != null) {
                    return mConfig.getReader().getSettings().showSearchSuggestions;
                }
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
        return false;
    }

    @Override
    public boolean shouldShowToasts() {
        try {
            if (mConfig != null) {
                // Returns true when no config has been created or set; otherwise the stored
                // showToasts flag.
                return mConfig.showToasts;
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
        return true;
    }

    @Override
    public void showPageBrowserOnLaunch(boolean boolValue) {
        try {
            // Written through the on-demand reader settings; a failure is only logged.
            getReaderSettings().pageBrowserOnLaunch = boolValue;
        } catch (Throwable e) {
            logConfigError("reader navbar pageBrowserOnLaunch", "" + boolValue);
        }
    }

    @Override
    public void showPageBrowserPlaceholderImage(boolean show) {
        try {
            // Pairs with the no-argument overload below, which reads the same field.
            getReaderSettings().showPageBrowserPlaceholderImage = show;
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    @Override
    public boolean showPageBrowserPlaceholderImage() {
        try {
            return getReaderSettings().showPageBrowserPlaceholderImage;
        } catch (Throwable e) {
            logConfigError("reader showPageBrowserPlaceholderImage", "false");
        }
        return false;
    }

    @Override
    public void showPageBrowserSectionLandscape(boolean show) {
        try {
            // Written through the on-demand reader settings; failures are reported rather than
            // logged.
            getReaderSettings().showPageBrowserSectionInLandscape = show;
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }
}
