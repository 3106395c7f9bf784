/*
 * Turns app-level tracking calls into Firebase Analytics events and Galrerel screen, page and
 * conversion calls, and passes profile, consent and user calls through to ElriFen and Galrerel.
 * Most event methods go through sendEvent, which logs a Firebase event carrying an event_category
 * and records a Galrerel conversion under the same name. The screen-view methods build their own
 * Firebase bundle instead. The constructor reads GAAnalytics.GA_TYPE and the view methods read
 * GAAnalytics.GA_SITE_CD, so GAAnalytics.init must run before an instance is created or used. Each
 * instance creates its own Galrerel and ElriFen helpers.
 */
package com.ixtania.android_google_analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.util.ArrayUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixtania.android_google_analytics.common.ICustom_Dimensions;
import com.ixtania.android_google_analytics.common.MNG_CD;
import com.ixtania.android_google_analytics.common.Tribune_CD;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fans each tracking call out to Firebase Analytics, Galrerel and ElriFen, so a single call from
 * the app reaches every backend that the method body touches.
 */
public class AnalyticsUtils {

    /**
     * Each screen name is sent both as the Firebase screen name parameter and as the Galrerel
     * screen.
     */
    private static final String GA_HOME_SCREEN = "HomeView";
    private static final String GA_SECTION_SCREEN = "SectionFrontView";
    private static final String GA_ARTICLE_SCREEN = "ArticleView";
    private static final String GA_EVENT_E_EDITION_TAPPED = "eEditionTap";
    /**
     * Each BOTTOM_NAV label is matched exactly, case included, against the actionType given to
     * trackEventBottomNav, and maps to the event name declared just below it.
     */
    private static final String BOTTOM_NAV_YOUR_NEWS = "Your News";
    private static final String GA_EVENT_BOTTOM_NAV_YOUR_NEWS = "YourNewsNavTap";
    private static final String BOTTOM_NAV_TOP_NEWS = "Top News";
    private static final String GA_EVENT_BOTTOM_NAV_TOP_NEWS = "TopNewsNavTap";
    private static final String BOTTOM_NAV_NEWSPAPER = "Newspaper";
    private static final String GA_EVENT_BOTTOM_NAV_NEWSPAPER = "eEditionNavTap";
    private static final String BOTTOM_NAV_SECTIONS = "Sections";
    private static final String GA_EVENT_BOTTOM_NAV_SECTIONS = "SectionsNavTap";
    private static final String BOTTOM_NAV_SAVED = "Saved";
    private static final String GA_EVENT_BOTTOM_NAV_SAVED = "SavedNavTap";
    private static final String BOTTOM_NAV_ALERTS = "Alerts";
    private static final String GA_EVENT_BOTTOM_NAV_ALERTS = "AlertsNavTap";
    private static final String GA_EVENT_E_EDITION = "eEdition";
    private static final String GA_EVENT_SUCCESSFUL_PURCHASE = "SubscriptionSuccess";
    private static final String GA_EVENT_METER_STOP = "MeterStop";
    private static final String GA_EVENT_PAYWALL_ENCOUNTERED = "Paywall";
    private static final String GA_EVENT_IN_APP_PURCHASE = "In_App_Purchase";
    private static final String GA_EVENT_NAV_TAP = "NavTap";

    private static final String AUTH0_ID = "auth0_id";
    /**
     * Bundle key under which both screen-view methods send the caller's auth state.
     */
    private static final String USER_AUTH_STATE = "user_auth_state";

    /**
     * Public so callers can pass them to trackOnClickEvent or trackSection. GA_EVENT_GAME_TAPPED
     * is the suffix that trackGameTapped appends to a game name.
     */
    public static final String GA_EVENT_CROSSWORD_TAPPED = "CrosswordTap";
    public static final String GA_EVENT_SECTION_CROSSWORD = "Crossword";
    public static final String GA_EVENT_SEARCH_TERM = "SearchResultTap";
    public static final String GA_EVENT_SEARCH = "Search";
    public static final String GA_EVENT_SEARCH_VIEW_TAPPED = "SearchTap";
    public static final String GA_EVENT_GAME_TAPPED = "Tap";
    public static final String GA_EVENT_CATEGORY_GAMES = "Games";
    public static final String GA_EVENT_TRENDING_GAMES_TAPPED = "TrendingGamesTap";

    /**
     * Lowercase on purpose, because isHomepage lowercases its input before looking it up here.
     */
    private static final String[] HOME_SECTION_NAMES = {"top stories", "homepage"};

    private Context context;
    private ICustom_Dimensions cd;
    private FirebaseAnalytics mFirebaseAnalytics;
    private ElriFenAnalytics elriFenAnalytics;
    private ElriFenUtils elriFenUtils;
    private GalrerelAnalytics galrerelAnalytics;

    /**
     * Throws if GAAnalytics.init has not set GA_TYPE, since equals is called on it. "mng" picks
     * MNG_CD, and any other value picks Tribune_CD.
     */
    public AnalyticsUtils(Context context) {
        this.context = context;
        if (GAAnalytics.GA_TYPE.equals("mng")) {
            cd = new MNG_CD();
        } else {
            cd = new Tribune_CD();
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        galrerelAnalytics = new GalrerelAnalytics();

        elriFenAnalytics = new ElriFenAnalytics();
        elriFenUtils = new ElriFenUtils();
    }

    /**
     * A null sectionName throws. Matching ignores case: "Top Stories" lowercases to "top stories"
     * and returns true, while "Sports" returns false.
     */
    private static final Boolean isHomepage(String sectionName) {
        boolean rval = ArrayUtils.contains(HOME_SECTION_NAMES, sectionName.toLowerCase());
        if (rval) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Every caller of this helper also records a Galrerel conversion under eventName. The category
     * travels only to Firebase, as "event_category".
     */
    private void sendEvent(String category, String eventName) {
        Bundle params = new Bundle();
        params.putString("event_category", category);
        // The Firebase event is named after eventName, not the category. For example,
        // trackOnClickEvent("Games", "TrendingGamesTap") logs TrendingGamesTap with event_category
        // Games.
        mFirebaseAnalytics.logEvent(eventName, params);
        galrerelAnalytics.trackConversion(eventName);
    }

    public void clearElriFenProfileId() {
        elriFenAnalytics.clearElriFenProfileId();
    }

    public void initGalrerelTracking() {
        galrerelAnalytics.initializeGalrerelTracking(this.context);
    }

    public void sendElriFenPageViewEvent(@NonNull String path, @NonNull Activity caller, @Nullable Map<String, Object> props) {
        elriFenAnalytics.sendElriFenPageViewEvent(path, caller, props);
    }

    /**
     * Only non-null arguments are added, each under the property id that ElriFenUtils supplies.
     * When both are null, an empty map is still passed on to ElriFen.
     */
    public void setElriFenProfileProperties(@Nullable String email, @Nullable String auth0id) {
        Map<String, Object> properties = new HashMap<>();

        if (email != null) {
            String emailCD = elriFenUtils.getElriFenEmailPropertyId();
            properties.put(emailCD, email);
        }
        if (auth0id != null) {
            String auth0CD = elriFenUtils.getElriFenAuth0IdProperty();
            properties.put(auth0CD, auth0id);
        }

        elriFenAnalytics.setElriFenProfileProperties(properties);
    }

    public void setGalrerelConsent(@Nullable Boolean consent) {
        galrerelAnalytics.setConsent(consent);
    }

    public void setGalrerelSiteUserId(@Nullable String siteUserId) {
        galrerelAnalytics.setSiteUserId(siteUserId);
    }

    public void setGalrerelUserType(@NonNull GalrerelAnalytics.UserTypeEnum userTypeEnum) {
        galrerelAnalytics.setUserType(userTypeEnum);
    }

    public void stopCompassPageTracking() {
        galrerelAnalytics.stopTracking();
    }

    /**
     * Nullable arguments go into the bundle as null values rather than being skipped. Hostname
     * comes from GAAnalytics.GA_SITE_CD, not from the caller. The Galrerel new page is keyed by
     * contentURI, which may be null.
     */
    public void trackArticleView(@Nullable String contentTitle,
                                 @Nullable String contentURI,
                                 @NonNull String slug, @Nullable String byline,
                                 @Nullable String dateline, String documentId,
                                 @NonNull String user_auth_state) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, GA_ARTICLE_SCREEN);
        params.putString("Content_Title", contentTitle);
        params.putString("URL", contentURI);
        params.putString("Slug", slug);
        params.putString("Hostname", GAAnalytics.GA_SITE_CD);
        params.putString("Byline", byline);
        params.putString("Dateline", dateline);
        params.putString(USER_AUTH_STATE, user_auth_state);
        // The Firebase screen view is logged first. Galrerel then gets the ArticleView screen,
        // followed by the new page.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        galrerelAnalytics.trackScreen(GA_ARTICLE_SCREEN);
        galrerelAnalytics.trackNewPage(contentURI);
    }

    public void trackEedition() {
        // Logs the Firebase event eEdition with event_category eEditionTap.
        sendEvent(GA_EVENT_E_EDITION_TAPPED, GA_EVENT_E_EDITION);
        galrerelAnalytics.trackConversion(GA_EVENT_E_EDITION);
    }

    public void trackEventBottomNav(@NonNull String actionType) {
        // Stays null when actionType matches no label, and then nothing is sent. A null actionType
        // throws in the switch.
        String eventName = null;
        switch(actionType) {
            case BOTTOM_NAV_YOUR_NEWS: {
                eventName = GA_EVENT_BOTTOM_NAV_YOUR_NEWS;
                break;
            }
            case BOTTOM_NAV_TOP_NEWS: {
                eventName = GA_EVENT_BOTTOM_NAV_TOP_NEWS;
                break;
            }
            case BOTTOM_NAV_NEWSPAPER: {
                eventName = GA_EVENT_BOTTOM_NAV_NEWSPAPER;
                break;
            }
            case BOTTOM_NAV_SECTIONS: {
                eventName = GA_EVENT_BOTTOM_NAV_SECTIONS;
                break;
            }
            case BOTTOM_NAV_SAVED: {
                eventName = GA_EVENT_BOTTOM_NAV_SAVED;
                break;
            }
            case BOTTOM_NAV_ALERTS: {
                eventName = GA_EVENT_BOTTOM_NAV_ALERTS;
                break;
            }
        }

        // For "Saved", this logs SavedNavTap with event_category NavTap and records Galrerel
        // conversions under SavedNavTap.
        if (eventName != null) {
            sendEvent(GA_EVENT_NAV_TAP, eventName);
            galrerelAnalytics.trackConversion(eventName);
        }
    }

    public void trackEventPawallView() {
        // Logs the Firebase event Paywall with event_category MeterStop.
        sendEvent(GA_EVENT_METER_STOP, GA_EVENT_PAYWALL_ENCOUNTERED);
        galrerelAnalytics.trackConversion(GA_EVENT_PAYWALL_ENCOUNTERED);
    }

    public void trackEventSubscriptionSuccess() {
        // Logs the Firebase event SubscriptionSuccess with event_category In_App_Purchase.
        sendEvent(GA_EVENT_IN_APP_PURCHASE, GA_EVENT_SUCCESSFUL_PURCHASE);
        galrerelAnalytics.trackConversion(GA_EVENT_SUCCESSFUL_PURCHASE);
    }

    public void trackGameTapped(String gameName) {
        // "Word Search" becomes "Word SearchTap" and then "WordSearchTap" once the spaces are
        // removed. Only space characters are removed, and a null gameName gives "nullTap".
        String eventName = gameName + GA_EVENT_GAME_TAPPED;
        eventName = eventName.trim().replace(" ", "");
        sendEvent(GA_EVENT_CATEGORY_GAMES, eventName);
    }

    public void trackGamesTrendingTap(List<Object> games, String siteUrl) {
        try {
            // Only emptiness is checked, and neither the list items nor the URL are sent. Either a
            // non-empty list or a non-blank URL is enough to fire the event. A null list with a
            // blank URL sends nothing.
            if ((games != null && !games.isEmpty()) || (siteUrl != null && !siteUrl.isBlank())) {
                trackOnClickEvent(GA_EVENT_CATEGORY_GAMES, GA_EVENT_TRENDING_GAMES_TAPPED);
            }
        }catch (Exception e) {
            Log.e("AnalyticsUtils", "trackGamesTrendingTapException", e);
        }
    }

    public void trackOnClickEvent(String category, String action) {
        // Because this goes through sendEvent, each click also becomes a Galrerel conversion named
        // after action.
        sendEvent(category, action);
    }

    /**
     * Goes only to Firebase, with no Galrerel conversion. The term is lowercased, so "News" and
     * "news" report the same. A null searchTerm throws.
     */
    public void trackSearchTerm(String searchTerm) {
        Bundle params = new Bundle();
        params.putString("event_category", GA_EVENT_SEARCH);
        params.putString("action", GA_EVENT_SEARCH_TERM);
        params.putString(FirebaseAnalytics.Param.SEARCH_TERM, searchTerm.toLowerCase());

        // The Firebase event name and the action parameter are both SearchResultTap, with
        // event_category Search.
        mFirebaseAnalytics.logEvent(GA_EVENT_SEARCH_TERM, params);
    }

    /**
     * The category doubles as the Galrerel screen name.
     */
    public void trackSection(String category, String action) {
        sendEvent(category, action);
        galrerelAnalytics.trackScreen(category);
    }

    public void trackSectionView(String contentTitle, String hostname, @NonNull String user_auth_state) {
        Bundle params = new Bundle();
        String screenName;
        // "homepage" or "Top Stories" selects HomeView, and any other title, such as "Business",
        // selects SectionFrontView. Galrerel gets the screen before the Firebase bundle is built
        // and logged.
        if (isHomepage(contentTitle)) {
            screenName = GA_HOME_SCREEN;
            galrerelAnalytics.trackScreen(GA_HOME_SCREEN);
        } else {
            screenName = GA_SECTION_SCREEN;
            galrerelAnalytics.trackScreen(GA_SECTION_SCREEN);
        }
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        params.putString("Content_Title", contentTitle);
        // The Hostname parameter comes from GAAnalytics.GA_SITE_CD, which init sets.
        params.putString("Hostname", GAAnalytics.GA_SITE_CD);
        params.putString(USER_AUTH_STATE, user_auth_state);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    public void updateElriFenProfile() {
        elriFenAnalytics.updateElriFenProfile();
    }

}
