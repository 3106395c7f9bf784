/*
 * Defines a parcelable reader event: an ActionName, a free-form origin string, an optional map of
 * ActionParam values and a few flags. ActionName constants pair a config name with an optional
 * tracking key, and ActionParam constants may carry a tracking key of their own. The
 * PSConfigAction constructor resolves the config name against those constants, falls back to
 * NOT_SUPPORTED, and copies only argument keys that equal an ActionParam name. Both enums expose
 * setters on their shared constants, so a change made through one Action is seen by every other
 * Action in the process. writeToParcel and the Parcel constructor must read and write fields in
 * the same order.
 */
package com.sollario.reader_sdk.component.action;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sollario.reader_sdk.component.object.config.PSConfigAction;

import java.util.HashMap;

/**
 * Instances are mutable, and the params map is created only when first needed, so getParams can
 * return null while getParam cannot throw for a missing map.
 */
public class Action implements Parcelable {

    /*
    Config names are matched case-insensitively against the name of a PSConfigAction
     */
    public enum ActionName {

        /**
         * The first argument is the config name that the PSConfigAction constructor compares
         * against; an optional second one becomes the tracking key.
         */
        TOGGLE_FIT_TO_WIDTH("toggleFitToWidth"),
        CLOSE_READER("closeReader"),
        OPEN_FIRST_PAGE("openFirstPage"),
        OPEN_PREVIOUS_PAGE("openPreviousPage"),
        OPEN_PAGE_NUMBER_SPINNER("openPageNumberSpinner"),
        OPEN_NEXT_PAGE("openNextPage"),
        OPEN_FINAL_PAGE("openFinalPage"),
        TOGGLE_MENU("toggleMenu"),

        HEADER("header"),
        /**
         * The second argument is the tracking key returned by getTrackingKey; constants given only
         * one argument keep a null key.
         */
        GOTOPAGE("gotopage", "edition.ribbonMenu.selectSubsection"),
        GOTOINDEX("gotoindex"),
        OPEN_ARCHIVE("openArchive"),
        OPEN_SEARCH("openSearch"),
        OPEN_DOWNLOADS("openDownloads"),

        EDITION_OPENED("editionOpened"),
        EDITION_CLOSED("editionClosed"),

        /**
         * Its empty config name makes the lookup loop skip it, so it is only chosen by the
         * fallback for unknown names.
         */
        NOT_SUPPORTED(""),

        NAVBAR_TOGGLE("toggleNavBar"),
        TOGGLE_PAGE_MODE("togglePageMode"),


        OPEN_URI("openUri"),
        OPEN_EMAIL("openEmail"),

        OPEN_POPUP("openArticle"),
        OPEN_MEDIA_OBJ("openMediaObject"),
        OPEN_OVIDEO("openOVideo"),
        OPEN_GALLERY("openGallery"),
        OPEN_VIDEO("openVideo"),
        OPEN_SAVED_POPUPS("openSavedPopups"),


        LONG_PRESS_BOOKMARK("longPressBookmark"),
        CANCEL_ACTION_MODE("cancelActionMode"),
        ACT_ON_SELECTION("actOnSelection"),

        DOWNLOAD_EDITION("downloadEdition"),
        DELETE_EDITION("deleteEdition"),

        DOWNLOAD_PAGE("downloadPage"),
        DELETE_PAGE("deletePage"),

        ADD_BOOKMARK("addBookmark"),
        REMOVE_BOOKMARK("removeBookmark"),

        REMOVE_ALL_BOOKMARKS_FOR_EDITION("removeAllBookmarksForEdition"),

        REMOVE_ALL_BOOKMARKS("removeAllBookmarks"),

        OPEN_BOOKMARKS("openBookmarks"),

        SHARE_EDITION("shareEdition"),
        SHARE_PAGE("sharePage"),

        PRINT_PAGE("printPage"),

        CLOSE_VIEW("closeView", "screen.Reader.ReaderPage.Back"),

        FONT_RESIZE("fontResize"),
        FONT_ADJUSTER("fontAdjuster"),

        TTS_SPEAK("ttsSpeak"),
        TTS_STOP("ttsStop"),
        TTS_ICONCHANGE("ttsIconChange"),
        TOGGLE_TTS_DIALOG("toggleTTSDialog"),

        DO_SEARCH("doSearch"),
        FOCUS_SEARCH("focusSearch"),

        OPEN_BOOKMARK("openBookmark", "article.navigation.contentRibbon"),
        OPEN_SAVED_PAGE("openSavedPage"),
        OPEN_SEARCH_RESULT("openSearchResult"),
        OPEN_ARCHIVED_EDITION("openArchivedEdition"),

        /**
         * Matching ignores case but not underscores, so the config name must contain the
         * underscore, while "Open_PageBrowser" still matches.
         */
        OPEN_PAGEBROWSER("open_pageBrowser"),
        OPEN_PAGEBROWSER2("open_pageBrowser2"),
        TOGGLE_PAGEBROWSER("togglePageBrowser"),

        CLOSE_MENU("closeMenu"),

        OPEN_CUSTOM_VIEW("openCustomView"),
        TOOLBAR_CHANGED("toolbarChanged"),

        ARTICLE_SELECTED("articleSelected"),
        UPDATE_SETTING("updateSetting"),

        OPEN_CUSTOM_MENU("openCustomMenu"),

        SHOWN_VIEW("shownView"),

        ACCESS_CHECK_USER("accessCheckUser"),

        REGISTER_ACCOUNT("registerAccount"),

        CUSTOM_ACTION("customAction"),

        /* System actions: no config name */
        PAGE_CHANGED,
        ORIENTATION_CHANGED,

        DOWNLOAD_EDITION_STARTED,
        DOWNLOAD_EDITION_FINISHED,
        DOWNLOAD_EDITION_FAILED,
        DELETED_EDITION,

        GET_EDITION_POPUPS,
        SET_EDITION_POPUPS,

        THROWN_ERROR,

        BOOKMARK_ADDED,
        BOOKMARK_REMOVED,

        PAGE_SAVED,
        PAGE_DELETED,

        TEXT_SIZE_CHANGED,
        /**
         * Built with a null config name, so isSystem reports true, yet it still carries a tracking
         * key.
         */
        PAGEBROWSER_VISBILITY_CHANGED(null, "reader.Navigation.PageBrowser.open"),

        BLOCK_READER_TOUCH,

        UPDATED_FIT_TO_WIDTH,

        EDITION_LOADED,

        PDF_TAPPED,

        SECTION_SELECTED(null, "edition.ribbonMenu.viewSection"),

        PDF_PINCH_TO_ZOOM,

        RELOAD,
        RESTART,

        TTS_SAVED,
        TTS_REMOVED,
        TTS_DIALOG_VISIBILITY_CHANGED,

        TTS_TOGGLE_VISIBILITY,
        TTS_PLAY_COMPLETES,
        TTS_SEEKBAR_CHANGED,
        TTS_TOGGLE_PLAY,

        FONT_ADJUSTER_VISIBILITY_CHANGED,

        TOGGLE_NAVBAR_VISIBILITY,
        BLOCK_FURTHER_ACTIONS,

        PAGE_LOAD_FAILED,
        PAGE_LOADED,
        PAGE_VIEWED,

        ACCESS_CHECK_CONTENT_FAILED,
        ACCESS_CHECK_USER_SUCCESS,
        ACCESS_CHECK_USER_FAILED,

        LOGIN_SUCCESS(null, "loginSuccess"),
        LOGIN_FAILED(null, "loginFail"),
        LOGIN_LOGOUT(null, "logoutSuccess"),

        ACCOUNT_REGISTERED,
        ACCOUNT_DELETED,;

        /**
         * Enum constants are singletons, so this field is shared by every Action that uses the
         * constant.
         */
        private String mConfigName;
        private String mTrackingKey;

        ActionName() {
        }

        ActionName(String configName) {
            this.mConfigName = configName;
        }

        ActionName(String configName, String trackingKey) {
            this.mConfigName = configName;
            this.mTrackingKey = trackingKey;
        }

        public String getConfigName() {
            return mConfigName;
        }

        /**
         * Changes the config name for the whole process; the config constructor uses this on
         * NOT_SUPPORTED.
         */
        public void setConfigName(String configName) {
            this.mConfigName = configName;
        }

        public String getTrackingKey() {
            return mTrackingKey;
        }

    }

    /**
     * Some constants carry a tracking key wrapped in percent signs; the others start with a null
     * key.
     */
    public enum ActionParam {
        PAGE_NUM("%PAGE_NUMBER%"),
        PAGE_NUM_LABEL,
        PAGE_INDEX,
        PAGE_GUID,

        ORIENTATION,
        FIT_TO_WIDTH,

        EDITION_GUID,
        EDITION_NAME,
        FORCE_NOTIFY,

        PUBLICATION_GUID,
        PUBLICATION_NAME("%PUBLICATION_NAME%"),

        URI,
        EMAIL,

        POPUP_ID,
        MEDIA_OBJECT,
        EDITION,
        POPUPS,

        VALUE,
        IS_BOOKMARKED,
        IS_BOOKMARKED_STATE,
        IS_FIRSTPAGE,
        IS_FIRSTPAGE_STATE,
        IS_LASTPAGE,
        IS_LASTPAGE_STATE,

        EXCEPTION,

        PAGE_TYPE,

        QUERY,

        BOOKMARK,

        IS_DOWNLOADED,
        IS_DOWNLOADED_STATE,

        STATE,
        FONT_SIZE,

        FAILED_ACCESS_REASON,

        CUSTOM_ACTION_NAME,
        TAB_NUM,
        CUSTOM_VIEW,
        VISIBILITY,
        FLAG,

        BUTTON_CALL,

        SECTION_NAME("%SECTION%"),

        TTS_SPEECH,
        TTS_BOOLEAN,
        TTS_DATA,
        TTS_SEEK_VALUE,

        MIME_TYPE,
        TITLE,
        PAGE,
        RETURN_LISTENER,
        PDF_ZOOM_LEVEL,
        PAGE_COUNT("%TOTAL_PAGES%"),

        PULLOUT,

        DURATION,
        MEDIA_PROGRESS,

        CONTENT,

        APPLICATION_GUID,
        PUBLISHED_DATE,

        DATE("%DATE%"),
        EVENT_NAME;

        private String mTrackingKey;

        ActionParam() {
        }

        ActionParam(String key) {
            this.mTrackingKey = key;
        }

        public String getTrackingKey() {
            return mTrackingKey;
        }

        /**
         * Like ActionName.setConfigName, this rewrites a shared constant, not one Action.
         */
        public void setTrackingKey(String key) {
            this.mTrackingKey = key;
        }

    }

    /**
     * The config names of toolbar items (a ToolbarItem's action) that stand for a reader feature.
     */
    public interface ItemAction {
        String CHANGE_EDITION = "Editions";
        String QR_CODE = "QRCode";
        String SHARE = "Share";
        String BOOKMARK = "Bookmark";
        String TOGGLE_FULL_SCREEN = "ToggleFullScreen";
        String EXPAND_ARTICLE_CONTENT = "ExpandArticleContent";
    }

    public enum ActionTarget {
        READER_ACTIVITY,
        READER_FRAGMENT,
        READER_ACTIVITY_HEADER,
        READER_ACTIVITY_FOOTER,
        READER_ACTIVITY_DRAWER,

        MEDIA_VIEW,
        PAGE_BROWSER
    }

    /**
     * Stays null after the no-arg constructor or a config action with an empty name.
     */
    private ActionName mName;

    private String mOrigin;

    /**
     * Null until addParam, the config constructor with non-null args, or a setter supplies a map.
     */
    private HashMap<ActionParam, Object> mParams;
    private boolean mForceNotify = false;
    /**
     * Neither this flag nor isWaiting is written to the parcel, so both are false in an
     * unparcelled copy.
     */
    private boolean mAllowWaiting = false;
    private boolean isWaiting = false;

    public Action() {
    }

    public Action(ActionName name, String origin) {
        this.mName = name;
        this.mOrigin = origin;
    }

    /**
     * The param goes through addParam, which creates the map on demand.
     */
    public Action(ActionName name, String origin, ActionParam key, Object value) {
        this.mName = name;
        this.mOrigin = origin;
        addParam(key, value);
    }

    /**
     * Keeps the caller's map itself, so later changes by either side are seen by both.
     */
    public Action(ActionName name, String origin, HashMap<ActionParam, Object> params) {
        this.mName = name;
        this.mOrigin = origin;
        mParams = params;
    }

    /**
     * Example: name "TOGGLEMENU" resolves to TOGGLE_MENU, while "fooBar" gives NOT_SUPPORTED with
     * its config name set to "fooBar". A null configAction leaves every field at its default.
     */
    public Action(PSConfigAction configAction) {
        if (configAction != null) {
            if (!TextUtils.isEmpty(configAction.name)) {

                try {
                    // Set action name
                    for (int i = 0, len = ActionName.values().length; i < len; i++) {
                        ActionName actionName = ActionName.values()[i];
                        if (!TextUtils.isEmpty(actionName.getConfigName())
                                && actionName.getConfigName().equalsIgnoreCase(configAction.name)) {
                            this.mName = actionName;
                            break;
                        }
                    }
                } catch (IllegalArgumentException igna) {
                    return;
                }

                // Check not supported
                if (this.mName == null) {
                    // Unknown names land here; rewriting the shared constant's config name also
                    // makes isSystem false for every NOT_SUPPORTED action afterwards.
                    this.mName = ActionName.NOT_SUPPORTED;
                    this.mName.setConfigName(configAction.name);
                }
            }

            // Arguments are copied even when the name was empty and mName stayed null.
            if(configAction.args != null) {
                if(this.mParams == null) {
                    this.mParams = new HashMap();
                }

                // Set params
                for(String strActionParam : configAction.args.keySet()) {
                    // Empty keys are dropped before the lookup.
                    if(!TextUtils.isEmpty(strActionParam)) {

                        ActionParam param = null;
                        try {
                            // Keys must equal an ActionParam constant name exactly, because
                            // valueOf is case-sensitive. An unknown key is skipped and the
                            // remaining keys are still read.
                            param = ActionParam.valueOf(strActionParam);
                        } catch(IllegalArgumentException iae){
                            continue;
                        }

                        // A key whose value is null adds no entry, so getParam still returns null
                        // for it.
                        Object value = configAction.args.get(strActionParam);
                        if(param != null && value != null) {
                            this.mParams.put(param, value);

                            //Special case
                            if (strActionParam.equalsIgnoreCase(ActionParam.FORCE_NOTIFY.name())) {
                                setForceNotify(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the same four items in the order writeToParcel wrote them; changing one side without
     * the other misreads every later field.
     */
    public Action(Parcel in) {
        this.mName = (ActionName) in.readValue(ActionName.class.getClassLoader());
        this.mOrigin = in.readString();
        // The map comes back as whatever Parcel.readValue rebuilds, so its values only survive if
        // Parcel could write their types.
        this.mParams = (HashMap<ActionParam, Object>) in.readValue(Action.class.getClassLoader());
        this.mForceNotify = in.readByte() != 0;
    }

    /**
     * A second call with the same key replaces the earlier value, and a null value is stored as
     * given.
     */
    public void addParam(ActionParam key, Object value) {
        if (this.mParams == null) {
            this.mParams = new HashMap();
        }

        this.mParams.put(key, value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ActionName getName() {
        return this.mName;
    }

    public String getOrigin() {
        return this.mOrigin;
    }

    /**
     * Returns null alike when there is no map, no entry for the key, or an entry holding null.
     */
    public Object getParam(ActionParam key) {
        Object param = null;

        if (mParams != null) {
            param = mParams.get(key);
        }

        return param;
    }

    /**
     * Returns the live map, not a copy, and may be null.
     */
    public HashMap<ActionParam, Object> getParams() {
        return this.mParams;
    }

    public boolean isAllowWaiting() {
        return mAllowWaiting;
    }

    public boolean isForceNotify() {
        return this.mForceNotify;
    }

    /**
     * True for constants built without a config name, and for NOT_SUPPORTED while its name is
     * still "". Unlike toString(), this needs mName set; the no-arg constructor and an empty config
     * name leave it null.
     */
    public boolean isSystem() {
        return TextUtils.isEmpty(mName.getConfigName());
    }

    public boolean isWaiting() {
        return this.isWaiting;
    }

    public void setAllowWaiting(boolean allow) {
        this.mAllowWaiting = allow;
    }

    public void setForceNotify(boolean force) {
        this.mForceNotify = force;
    }

    public void setName(ActionName name) {
        this.mName = name;
    }

    public void setOrigin(String origin) {
        this.mOrigin = origin;
    }

    public void setParams(HashMap<ActionParam, Object> params) {
        this.mParams = params;
    }

    public void setWaiting(boolean waiting) {
        this.isWaiting = waiting;
    }

    @Override
    public String toString() {
        // Null name, origin or params print as "null" rather than throwing.
        return "Action: " + this.mName + ", origin: " +
                this.mOrigin + ", params: "
                + this.mParams;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeValue throws a RuntimeException if the map holds a value type it cannot
        // marshal.
        dest.writeValue(this.mName);
        dest.writeString(this.mOrigin);
        dest.writeValue(this.mParams);
        // Stored as one byte, 1 for true and 0 for false, and read back as "not zero".
        dest.writeByte((byte) (this.mForceNotify ? 0x01 : 0x00));

    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Action> CREATOR = new Parcelable.Creator<Action>() {
        @Override
        public Action createFromParcel(Parcel in) {
            return new Action(in);
        }

        @Override
        public Action[] newArray(int size) {
            // The returned array holds only nulls; Parcel fills it through createFromParcel.
            return new Action[size];
        }
    };

}
