/*
 * Builds analytics context-data maps for the app's screens and user actions and sends them through
 * the Analytics library, using trackState for screen views and trackAction for events. The events
 * cover articles, galleries, section fronts, search, topics, subscription pages, notifications and
 * video. A single lazily created instance holds one reusable map plus the current section, the
 * last state name and the referring section, so values left by one call feed later ones. For
 * example, trackNavCustomizationAction and trackTopicFollowAction report the state name set by an
 * earlier view, and trackStoryView reads the referring section set by trackSectionFrontPageView or
 * trackTopicView. Each screen- or event-specific method clears the shared map, fills in common
 * page, screen and sign-in keys plus its own, and passes it to trackAction or trackState. Those
 * two append subscription and notification keys before sending, and retry once after an
 * out-of-memory error.
 */
package com.ixrovex.tracking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.adobe.mobile.Analytics;
import com.cyvarix.next.data.DSCacheAccessHelper;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.Metadata;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.data.dataobjects.TaxonomyItem;
import com.cyvarix.next.data.dataobjects.TaxonomyType;
import com.cyvarix.next.managers.TopicManager;
import com.cyvarix.next.util.SavedItemCache;
import com.cyvarix.next.util.TimeUtilities;
import com.meldelio.Utils;

import java.util.HashMap;
import java.util.List;

/**
 * The omniture analytics wrapper allows us to override specific processes to handle android data.
 *
 */
public final class OmnitureAnalytics {
    /**
     * Top-level section of the most recent tracked screen. Most track methods overwrite it, but
     * trackArticlePreviewDismissAction and trackStoryShareAction read whatever an earlier call
     * left here before (or without) deriving their own.
     */
    private String mCurrentSection = null;
    /**
     * Name of the last state built by a track method, in the "<abbreviation>:Android:..." form;
     * null until the first such call. trackNavCustomizationAction and trackTopicFollowAction send
     * it as page.name, so their output depends on what was tracked before them.
     */
    private String mCurrentAppState = null;
    /**
     * Set by trackSectionFrontPageView to the section's name and by trackTopicView to the topic
     * name. trackStoryView reads it for views opened from home, substituting an empty string while
     * it is still null.
     */
    private String mReferringSection = null;
    /**
     * The one context-data map reused by every event, not a fresh map per call. Each track method
     * clears it first, and trackAction and trackState add subscriber and notification keys to this
     * same object before sending it.
     */
    private HashMap<String, Object> mOmnitureData = new HashMap<>();
    /**
     * Starts as an empty string, so every sent event carries notification.globalStatus (and,
     * below, notification.segment) even before the setters are called.
     */
    private String mNotificationGlobalStatus = "";
    private String mNotificationSegments = "";

    /**
     * Allows for external generation of the subscription status
     */
    private SubscriptionStateGeneratorInterface mSubscriptionStateGenerator;

    /**
     * Private so that the holder below supplies the only instance.
     */
    private OmnitureAnalytics() {
    }

    /**
     * Holder idiom: INSTANCE is created when this nested class is first initialized, which happens
     * on the first getSingleInstance call; the JVM runs class initialization once, so only one
     * instance is built.
     */
    private static class SingletonHolder {
        private static final OmnitureAnalytics INSTANCE = new OmnitureAnalytics();
    }

    /**
     * Selects which counter key (content.articleView or content.articlePreview) and which nav.type
     * value trackStoryView adds, and whether it adds nav.referringSection or marketing.push.
     */
    public enum ArticleViewType {
        ArticleViewFromHome,
        ArticlePreviewFromHome,
        ArticleViewFromPush,
        ArticlePreviewThroughSwipe,
        ArticleViewThroughSwipe,
    }

    /**
     * Always the same object, so every caller shares the map and the section, state and referrer
     * fields.
     */
    public static OmnitureAnalytics getSingleInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
    * sets the notification global status
    */
    public void setNotificationGlobalStatus(String status) {
        // Stored value is copied into each later event as notification.globalStatus by trackAction
        // and trackState; a null here is sent as a null map value.
        mNotificationGlobalStatus = status;
    }

    /**
    * sets the notification segments status
    */
    public void setNotificationSegments(String segments) {
        // Copied into each later event as notification.segment, in the same way as the global
        // status.
        mNotificationSegments = segments;
    }

    /**
     * setSubscriptionStateGenerator
     *
     * @param subscriptionStateGenerator Interface to pull subscription state data
     */
    public void setSubscriptionStateGenerator(SubscriptionStateGeneratorInterface subscriptionStateGenerator) {
        // The generator is queried on every trackAction and trackState call with that call's
        // Context; passing null stops subscriber.attributes from being added.
        mSubscriptionStateGenerator = subscriptionStateGenerator;
    }

    /**
     * Walks every taxonomy type and each of its items in order, returning true at the first item
     * the TopicManager reports as followed and false if none is. The item's taxonomy and both
     * arrays must be non-null, or the loop throws.
     */
    private boolean followStatusCheckStatus(Context ctx, ContentItem item) {
        //iterate through them and check if any are followed.
        TopicManager topicManager = TopicManager.getInstance(ctx);
        TaxonomyType[] taxonomyTypeArray = item.getTaxonomy().get_taxonomyTypes();
        for (TaxonomyType taxonomyType : taxonomyTypeArray) {
            TaxonomyItem[] taxonomyItemArray = taxonomyType.get_taxonomyItems();
            for (TaxonomyItem taxonomyItem : taxonomyItemArray) {
                if (topicManager.isFollowed(taxonomyItem)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Turns the boolean scan into the label sent as content.followStatus: "followed" when any
     * taxonomy item is followed, otherwise "notfollowed".
     */
    private String getFollowStatus(Context ctx, ContentItem item) {
        String followStatus = "notfollowed";
        if (followStatusCheckStatus(ctx, item)) {
            followStatus = "followed";
        }
        return followStatus;
    }

    /**
     * Linear scan that returns the value of the first entry whose key equals keyName, using a
     * case-sensitive equals; later duplicates are ignored. It returns null for an empty list or no
     * match. The list and each entry's key must be non-null, since the loop and getKey().equals
     * would throw otherwise.
     */
    public static String getMetadataValue(List<Metadata> metadataList, String keyName) {
        String returnValue = null;
        for (final Metadata metaData : metadataList) {
            if (metaData.getKey().equals(keyName)) {
                returnValue = metaData.getValue();
                break;
            }
        }
        return returnValue;
    }

    /**
     * Maps the numeric content type to the page.type label; for example 4 gives "photogallery".
     * The value 3, negatives and anything above 5 fall to the default and give an empty string,
     * which then appears as an empty segment in page names.
     */
    private String getOmnitureTypeForContent(int contentType) {
        String omnitureType;
        switch (contentType) {
            case 0:
                omnitureType = "story";
                break;
            case 1:
                omnitureType = "post";
                break;
            case 2:
                omnitureType = "column";
                break;
            case 4:
                omnitureType = "photogallery";
                break;
            case 5:
                omnitureType = "photo";
                break;
            default:
                omnitureType = "";
                break;
        }
        return omnitureType;
    }

    /**
     * Builds a new SavedItemCache for the given section on every call and asks it about this
     * item's content id, giving "saved" or "notsaved" for content.saveStatus.
     */
    private String getSaveStatus(Context ctx, ContentItem item, int sectionId) {
        SavedItemCache savedItemCache = new SavedItemCache(ctx, sectionId);
        return savedItemCache.isSaved(item.get_content_id()) ? "saved" : "notsaved";
    }

    /**
     * Only ORIENTATION_PORTRAIT yields "portrait"; every other configuration value, including
     * landscape and undefined, is reported as "landscape". trackSectionFrontPageView compares this
     * result with "landscape" to decide whether to send a page number.
     */
    private String getScreenOrientation(Context ctx) {
        return String.format("%s", (ctx.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) ? "portrait" : "landscape");
    }


    /**
     * Returns the default display's pixel size as "WIDTHxHEIGHT", for example "1080x1920". The
     * annotation silences lint about Display.getSize, and the NoSuchMethodError catch falls back
     * to the older getWidth and getHeight on platforms that lack getSize.
     */
    @SuppressLint("NewApi")
    private String getScreenSize(Context ctx) {
        String returnString;
        Point screenSize = new Point();
        Display screen = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        try {
            // getSize writes the dimensions into the Point in place rather than returning them.
            screen.getSize(screenSize);
            returnString = String.format("%dx%d", screenSize.x, screenSize.y);
        } catch (NoSuchMethodError e) {
            returnString = String.format("%dx%d", screen.getWidth(), screen.getHeight());
        }

        return returnString;
    }

    /**
     * Takes the text between the last "/" and the last "-" of a URL. For example,
     * ".../sports/lakers-win-story.html" gives "lakers-win", because the last dash sits just
     * before "story.html". A null input gives an empty string.
     */
    private String getSlugFromUrl(String input) {
        String output = "";
        try {
            // If the URL has no "-", or its last "-" comes before the last "/" (as in
            // ".../a-b/story"), the end index is smaller than the start index. substring then
            // throws StringIndexOutOfBoundsException, which the catch turns into an empty slug.
            output = (input == null) ? "" : input.substring(input.lastIndexOf("/") + 1, input.lastIndexOf("-"));
        } catch (NullPointerException | StringIndexOutOfBoundsException e) {
            output = "";
        }
        return output;
    }

    /**
     * Shared base for the save, share and video actions. It clears the shared map, recomputes
     * mCurrentSection from the item, and fills page, screen, byline, slug and sign-in keys.
     * pageName is supplied by the caller already truncated.
     */
    private HashMap<String, Object> getTrackActionData(Context ctx, ContentItem item, boolean isSignedIn, String userId, String pageName) {
        mOmnitureData.clear();
        // A null section path becomes a single space, so the steps below still run and the section
        // is reported as " ".
        mCurrentSection = (item.getSection_path() == null) ? " " : item.getSection_path();
        // Drops one leading "/" and keeps the first path segment: "/sports/nba/lakers" becomes
        // "sports/nba/lakers" and then "sports". A path without a leading slash such as
        // "news/local" gives "news", and "/" alone gives an empty string.
        mCurrentSection = mCurrentSection.substring(((mCurrentSection.indexOf("/") == 0) ? mCurrentSection.indexOf("/") + 1 : 0)).split("/")[0];

        // page.server always reads "<oam_domain_abbreviation>:NR-Android", built from the string
        // resource.
        mOmnitureData.put("page.server", String.format("%s:NR-%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android"));
        mOmnitureData.put("page.site", String.format("%s", ctx.getResources().getString(R.string.oam_domain)));
        mOmnitureData.put("page.type", String.format("%s", getOmnitureTypeForContent(item.get_type())));
        mOmnitureData.put("page.name", pageName);
        mOmnitureData.put("page.section", String.format("%s", mCurrentSection));
        mOmnitureData.put("content.slug", String.format("%s", getSlugFromUrl(item.getWeb_url())));
        mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
        mOmnitureData.put("screen.size", getScreenSize(ctx));
        mOmnitureData.put("page.type", String.format("%s", getOmnitureTypeForContent(item.get_type())));
        mOmnitureData.put("content.slug", String.format("%s", getSlugFromUrl(item.getWeb_url())));
        mOmnitureData.put("content.byline", String.format("%s", item.get_credit()));
        mOmnitureData.put("ssor.signInStatus", String.format("%s", (isSignedIn) ? "signed-in" : "signed-out"));
        mOmnitureData.put("content.byline", String.format("%s", item.get_credit()));

        // userId must be non-null because isEmpty is called on it; an empty id simply leaves
        // ssor.id out.
        if (!userId.isEmpty()) {
            mOmnitureData.put("ssor.id", userId);
        }
        mOmnitureData.put("ssor.subscriptions", "#");
        // Returns the shared map itself, so callers that assign the result back to mOmnitureData
        // still hold the same object and keep adding to it.
        return mOmnitureData;
    }

    private void logValuesOut(String context, HashMap<String, Object> data) {
    }

    /**
     * Overload used by the internal view trackers; it passes a null Context, so any
     * subscription-state generator is called with null.
     */
    private void trackState(String appState, HashMap<String, Object> data) {
        trackState(appState, data, null);
    }

    /**
     * Sends an event (not a screen view). contextData is modified in place: subscriber.attributes
     * is added only when a generator is set and returns non-null, and both notification keys are
     * always added, replacing any earlier values.
     */
    public void trackAction(final String action, final HashMap<String, Object> contextData, Context context) {
        try {
            if (mSubscriptionStateGenerator != null) {
                String subScriptionState = mSubscriptionStateGenerator.getSubscriptionState(context);
                if (subScriptionState != null) {
                    contextData.put("subscriber.attributes", subScriptionState);
                }
            }
            contextData.put("notification.globalStatus", mNotificationGlobalStatus);
            contextData.put("notification.segment", mNotificationSegments);
            Utils.toJSONString(contextData);
            // Hands the action name and the completed map to the Analytics library.
            Analytics.trackAction(action, contextData);
        } catch (OutOfMemoryError e) {
            System.gc();
            try {
                Analytics.trackAction(action, contextData);
            } catch (OutOfMemoryError er) {
            }
            ;
        }
    }

    /**
     * State tracking is designed to automatically track that view.
     */
    public void trackState(final String stateName, final HashMap<String, Object> contextData, final Context context) {
        // Screen-view counterpart of trackAction, with the same subscription and notification
        // enrichment and the same out-of-memory retry, but it sends through Analytics.trackState.
        // The 3-argument public form passes the caller's Context to the generator.
        try {
            if (mSubscriptionStateGenerator != null) {
                String subScriptionState = mSubscriptionStateGenerator.getSubscriptionState(context);
                if (subScriptionState != null) {
                    contextData.put("subscriber.attributes", subScriptionState);
                }
            }
            contextData.put("notification.globalStatus", mNotificationGlobalStatus);
            contextData.put("notification.segment", mNotificationSegments);
            Analytics.trackState(stateName, contextData);
            Utils.toJSONString(contextData);
        } catch (OutOfMemoryError e) {
            System.gc();
            try {
                Analytics.trackState(stateName, contextData);
            } catch (OutOfMemoryError er) {
            }
            ;
        }
    }

    /**
     * Track leaving an article preview for the full article view
     */
    public void trackArticlePreviewDismissAction(Context ctx, ContentItem item, String leadArtType, int sectionId, boolean isSignedIn, boolean isRead, String userId, String premStatus) {
        // Reuses mCurrentSection as left by an earlier call, typically the preceding
        // trackStoryView for the same item, for every section-based key and the page name; it does
        // not derive the section from this item.
        mOmnitureData.clear();
        if (leadArtType != null) {
            mOmnitureData.put("leadArtType", leadArtType);
        }
        // Both the full-view and the plain-view counters are sent as the string "1" for this
        // event.
        mOmnitureData.put("content.articleFullView", String.format("%d", 1));
        mOmnitureData.put("content.articleView", String.format("%d", 1));
        mOmnitureData.put("content.byline", String.format("%s", item.get_credit()));
        mOmnitureData.put("content.followStatus", String.format("%s", getFollowStatus(ctx, item)));
        // The publish time is taken from the item's creation timestamp and formatted as UTC by
        // TimeUtilities.
        mOmnitureData.put("content.publishTime", String.format("%s", TimeUtilities.getReportingDateInUTCFromTimestamp(item.get_created_on())));
        mOmnitureData.put("content.readStatus", String.format("%s", (isRead) ? "read" : "unread"));
        // sectionId selects which saved-item cache is consulted for content.saveStatus.
        mOmnitureData.put("content.saveStatus", String.format("%s", getSaveStatus(ctx, item, sectionId)));
        mOmnitureData.put("content.premStatus", premStatus);
        mOmnitureData.put("content.slug", String.format("%s", getSlugFromUrl(item.getWeb_url())));
        mOmnitureData.put("linkOrContentType", String.format("%s", "view full article"));
        mOmnitureData.put("nav.type", String.format("%s", "article preview"));
        mOmnitureData.put("page.globalHier", String.format("%s", mCurrentSection));
        // Page names follow "<abbreviation>:Android:<section>:<slug>:<type>." with a trailing dot,
        // for example "ab:Android:sports:lakers-win:story.".
        String pageName = String.format("%s:%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, getSlugFromUrl(item.getWeb_url()), getOmnitureTypeForContent(item.get_type()));
        // Names longer than 100 characters are cut to their first 98 characters plus ".", so a
        // 120-character name becomes 99 characters and still ends with a dot.
        if (pageName.length() > 100) {
            pageName = pageName.substring(0, 98) + ".";
        }
        mOmnitureData.put("page.name", pageName);
        mOmnitureData.put("page.number", String.format("%d", 1));
        mOmnitureData.put("page.section", String.format("%s", mCurrentSection));
        mOmnitureData.put("page.server", String.format("%s:NR-%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android"));
        mOmnitureData.put("page.site", String.format("%s", ctx.getResources().getString(R.string.oam_domain)));
        mOmnitureData.put("page.siteHier", String.format("%s:%s", ctx.getResources().getString(R.string.oam_domain), mCurrentSection));
        mOmnitureData.put("page.topSection", String.format("%s", mCurrentSection));
        mOmnitureData.put("page.type", String.format("%s", getOmnitureTypeForContent(item.get_type())));
        mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
        mOmnitureData.put("screen.size", getScreenSize(ctx));
        // userId must be non-null here; an empty string omits ssor.id.
        if (!userId.isEmpty()) {
            mOmnitureData.put("ssor.id", userId);
        }

        mOmnitureData.put("ssor.signInStatus", String.format("%s", (isSignedIn) ? "signed-in" : "signed-out"));
        mOmnitureData.put("view", String.format("%s", "no"));

        // Sent as an event named "view full article" rather than as a screen view.
        this.trackAction("view full article", mOmnitureData, ctx);

        logValuesOut("trackArticlePreviewDismissAction", mOmnitureData);
    }

    public void trackGalleryView(Context ctx, ContentItem item, ContentItem parentItem, int photoIndex, String photoId, boolean isStandAlone, boolean isSignedIn, String userId) {
        // Derives the section from the gallery item's own path, with the same leading-slash and
        // first-segment rule used elsewhere (a null path becomes " ").
        mCurrentSection = (item.getSection_path() == null) ? " " : item.getSection_path();
        mCurrentSection = mCurrentSection.substring(((mCurrentSection.indexOf("/") == 0) ? mCurrentSection.indexOf("/") + 1 : 0)).split("/")[0];

        mOmnitureData.clear();
        mOmnitureData.put("page.server", String.format("%s:NR-%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android"));
        mOmnitureData.put("page.siteHier", String.format("%s:%s", ctx.getResources().getString(R.string.oam_domain), mCurrentSection));
        mOmnitureData.put("page.globalHier", String.format("%s", mCurrentSection));
        mOmnitureData.put("page.site", String.format("%s", ctx.getResources().getString(R.string.oam_domain)));
        // For galleries embedded in another item, page.type names the parent's type; for example,
        // a parent of type 0 gives "in-story photogallery". parentItem must be non-null whenever
        // isStandAlone is false, and may be null otherwise.
        if (!isStandAlone) {
            mOmnitureData.put("page.type", String.format("in-%s photogallery", getOmnitureTypeForContent(parentItem.get_type())));
        } else {
            mOmnitureData.put("page.type", String.format("%s", getOmnitureTypeForContent(item.get_type())));
        }
        mOmnitureData.put("content.photoID", String.format("%s", photoId));
        mOmnitureData.put("page.section", String.format("%s", mCurrentSection));
        String pageName = String.format("%s:%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, getSlugFromUrl(item.getWeb_url()), getOmnitureTypeForContent(item.get_type()));
        if (pageName.length() > 100) {
            pageName = pageName.substring(0, 98) + ".";
        }
        mOmnitureData.put("page.name", pageName);
        mOmnitureData.put("content.slug", String.format("%s", getSlugFromUrl(item.getWeb_url())));
        mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
        mOmnitureData.put("screen.size", getScreenSize(ctx));
        mOmnitureData.put("page.topSection", String.format("%s", mCurrentSection));
        // photoIndex is zero-based and page.number one-based, so the first photo (index 0) is
        // reported as "1".
        mOmnitureData.put("page.number", String.format("%d", photoIndex + 1));
        mOmnitureData.put("content.slug", String.format("%s", getSlugFromUrl(item.getWeb_url())));
        mOmnitureData.put("ssor.signInStatus", String.format("%s", (isSignedIn) ? "signed-in" : "signed-out"));

        if (!isStandAlone) {
            mOmnitureData.put("page.type", String.format("in-%s photogallery", getOmnitureTypeForContent(parentItem.get_type())));
            mOmnitureData.put("linkOrContentType", String.format("in-%s photogallery", getOmnitureTypeForContent(parentItem.get_type())));
        } else {
            mOmnitureData.put("page.type", String.format("%s", getOmnitureTypeForContent(item.get_type())));
            mOmnitureData.put("linkOrContentType", String.format("%s", getOmnitureTypeForContent(item.get_type())));
            // Only standalone galleries send a publish time, and it comes from the item's
            // publication date rather than its creation timestamp.
            mOmnitureData.put("content.publishTime", String.format("%s", TimeUtilities.getReportingDateInUTCFromTimestamp(item.get_pub_date())));
        }
        mOmnitureData.put("content.photo", String.format("%d", 1));
        if (!userId.isEmpty()) {
            mOmnitureData.put("ssor.id", userId);
        }
        mOmnitureData.put("ssor.subscriptions", String.format("%s", "#"));

        // The state name has the same form as the page name but is not truncated, so for very long
        // slugs it can exceed the 99-character page.name.
        mCurrentAppState = String.format("%s:%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, getSlugFromUrl(item.getWeb_url()), getOmnitureTypeForContent(item.get_type()));
        // Uses the private overload, so the subscription generator receives a null Context.
        this.trackState(mCurrentAppState, mOmnitureData);

        logValuesOut("trackGalleryView", mOmnitureData);
    }

    /**
     * Track when the log in page is visited.
     */
    public void trackLogInPage(Context ctx, boolean isSignedIn, String userId) {
        // The login page is always reported under the fixed "subscription" section, whatever
        // section was current before.
        mCurrentSection = "subscription";
        mOmnitureData.clear();
        mOmnitureData.put("page.server", String.format("%s:NR-%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android"));
        mOmnitureData.put("linkOrContentType", String.format("%s", "account"));
        mOmnitureData.put("ssor.signInStatus", String.format("%s", (isSignedIn) ? "signed-in" : "signed-out"));
        mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
        mOmnitureData.put("screen.size", getScreenSize(ctx));
        // For example, this gives "ab:Android:subscription:digital:login:account.", the same text
        // later used as the state name.
        mOmnitureData.put("page.name", String.format("%s:%s:%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, "digital", "login", "account"));
        // The global hierarchy here is "<oam_domain>:subscription:digital", which differs from the
        // article trackers that send only the section.
        mOmnitureData.put("page.globalHier", String.format("%s:%s:%s", ctx.getResources().getString(R.string.oam_domain), mCurrentSection, "digital"));
        mOmnitureData.put("page.section", String.format("%s:%s", mCurrentSection, "digital"));
        mOmnitureData.put("page.site", String.format("%s", ctx.getResources().getString(R.string.oam_domain)));
        mOmnitureData.put("page.topSection", String.format("%s", mCurrentSection));
        mOmnitureData.put("page.type", String.format("%s", "account"));

        mCurrentAppState = String.format("%s:%s:%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, "digital", "login", "account");

        if (!userId.isEmpty()) {
            mOmnitureData.put("ssor.id", userId);
        }
        logValuesOut("trackLogInPage", mOmnitureData);
        // The state is sent only after every key, including the optional ssor.id, has been added.
        this.trackState(mCurrentAppState, mOmnitureData);
    }

    public void trackNavCustomizationAction(Context ctx, boolean isSignedIn, String userId) {
        // This action reuses state left by earlier calls: page.name is the last mCurrentAppState
        // and page.section is the last mCurrentSection. Both are null if nothing has been tracked
        // yet.
        mOmnitureData.clear();
        mOmnitureData.put("page.server", String.format("%s:NR-%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android"));
        mOmnitureData.put("page.site", String.format("%s", ctx.getResources().getString(R.string.oam_domain)));
        mOmnitureData.put("linkOrContentType", String.format("%s", "customnav"));
        // The counter is stored as the Integer 1, not the string "1"; the map holds Objects, so
        // both kinds reach the library.
        mOmnitureData.put("action.navCustomization", 1);
        mOmnitureData.put("page.name", mCurrentAppState);
        mOmnitureData.put("ssor.signInStatus", String.format("%s", (isSignedIn) ? "signed-in" : "signed-out"));
        if (!userId.isEmpty()) {
            mOmnitureData.put("ssor.id", userId);
        }
        mOmnitureData.put("ssor.subscriptions", "#");
        mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
        mOmnitureData.put("screen.size", getScreenSize(ctx));
        mOmnitureData.put("page.section", mCurrentSection);
        mOmnitureData.put("page.type", String.format("%s", "front"));

        // Sent as an event named "customnav".
        this.trackAction("customnav", mOmnitureData, ctx);

        logValuesOut("trackNavCustomizationAction", mOmnitureData);
    }

    public void trackNewsletterSignUpAction(Context ctx, int sectionId, ContentItem item, String newsLetterName, boolean isSignedIn, String userId, String viewType, SectionItem sectionItem) {
        // Section resolution order: the section id 1000000 is reported as "saved"; otherwise the
        // section item's "OmnitureSectionMap" metadata is used. sectionItem must be non-null on
        // that second path.
        if (sectionId == 1000000) {
            mCurrentSection = "saved";
        } else {
            mCurrentSection = getMetadataValue(sectionItem.getMetadata(), "OmnitureSectionMap");
        }
        // When no metadata entry exists, the name cached for the section id is used instead.
        if (mCurrentSection == null) { //Fall back to the cached section name
            mCurrentSection = DSCacheAccessHelper.getSectionNameFromTribSectionId(ctx, String.valueOf(sectionId));
        }
        // A non-null item overrides both earlier choices with the first segment of the item's own
        // section path.
        if (item != null) {
            mCurrentSection = (item.getSection_path() == null) ? " " : item.getSection_path();
            mCurrentSection = mCurrentSection.substring(((mCurrentSection.indexOf("/") == 0) ? mCurrentSection.indexOf("/") + 1 : 0)).split("/")[0];
        }
        mOmnitureData.clear();
        mOmnitureData.put("linkOrContentType", String.format("%s", "newsletter subscribe"));
        mOmnitureData.put("newsletter.name", newsLetterName);
        // newsletter.signup is sent as the Integer 1.
        mOmnitureData.put("newsletter.signup", 1);
        mOmnitureData.put("view", String.format("%s", "no"));
        mOmnitureData.put("page.server", String.format("%s:NR-%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android"));
        mOmnitureData.put("page.section", mCurrentSection);
        mOmnitureData.put("page.topSection", String.format("%s", mCurrentSection));
        // viewType is copied verbatim into page.type; String.format turns a null into the text
        // "null".
        mOmnitureData.put("page.type", String.format("%s", viewType));
        mOmnitureData.put("ssor.signInStatus", String.format("%s", (isSignedIn) ? "signed-in" : "signed-out"));
        if (!userId.isEmpty()) {
            mOmnitureData.put("ssor.id", userId);
        }
        mOmnitureData.put("page.site", String.format("%s", ctx.getResources().getString(R.string.oam_domain)));
        // With an item, the page name is the usual article form with slug and type, truncated past
        // 100 characters. Without an item, it names the section front.
        if (item != null) {
            String pageName;
            pageName = String.format("%s:%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, getSlugFromUrl(item.getWeb_url()), getOmnitureTypeForContent(item.get_type()));
            if (pageName.length() > 100) {
                pageName = pageName.substring(0, 98) + ".";
            }
            mOmnitureData.put("page.name", pageName);
            // The byline is added only when the item has a credit; the article trackers send
            // "null" text instead.
            if (item.get_credit() != null) {
                mOmnitureData.put("content.byline", String.format("%s", item.get_credit()));
            }
        } else {
            String pageName;
            // For example, "ab:Android:sports:front.", truncated in the same way if longer than
            // 100 characters.
            pageName = String.format("%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, "front");
            if (pageName.length() > 100) {
                pageName = pageName.substring(0, 98) + ".";
            }
            mOmnitureData.put("page.name", pageName);
        }
        mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
        mOmnitureData.put("screen.size", getScreenSize(ctx));

        mCurrentAppState = String.format("%s:%s:%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, "digital", "login", "account");

        this.trackAction("Segment opt-in", mOmnitureData, ctx);
    }

    //This is the section when viewing a notification notice in the notification panel.
    public void trackNotificationPanelOpenAction(Context ctx, String notificationType, boolean isSignedIn, String userId) {
        String action = "enter notification panel";
        // The section is fixed to "notification", and the event carries no page.name key.
        mCurrentSection = "notification";
        mOmnitureData.clear();
        mOmnitureData.put("view", String.format("%s", "no"));
        mOmnitureData.put("linkOrContentType", String.format("%s", "notification menu"));
        mOmnitureData.put("notification.type", notificationType);
        // The menu-open counter is stored as the Integer 1.
        mOmnitureData.put("notification.menuOpen", 1);
        mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
        mOmnitureData.put("screen.size", getScreenSize(ctx));
        if (!userId.isEmpty()) {
            mOmnitureData.put("ssor.id", userId);
        }
        mOmnitureData.put("ssor.signInStatus", String.format("%s", (isSignedIn) ? "signed-in" : "signed-out"));
        mOmnitureData.put("page.server", String.format("%s:NR-%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android"));
        mOmnitureData.put("page.site", String.format("%s", ctx.getResources().getString(R.string.oam_domain)));
        mOmnitureData.put("page.section", mCurrentSection);
        mCurrentAppState = String.format("%s:%s:%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, "digital", "login", "account");

        // Sent as an event named "enter notification panel".
        this.trackAction(action, mOmnitureData, ctx);
    }

    public void trackOffersPage(Context ctx, boolean isSignedIn, String userId, String previousAction) {
        // Offers, purchase and registration pages all use the fixed "subscription" section and the
        // "digital subscription app" process value.
        mCurrentSection = "subscription";
        mOmnitureData.clear();
        mOmnitureData.put("page.server", String.format("%s:NR-%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android"));
        mOmnitureData.put("linkOrContentType", String.format("%s", "account"));
        mOmnitureData.put("ssor.signInStatus", String.format("%s", (isSignedIn) ? "signed-in" : "signed-out"));
        mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
        mOmnitureData.put("screen.size", getScreenSize(ctx));
        mOmnitureData.put("page.globalHier", String.format("%s:%s:%s", ctx.getResources().getString(R.string.oam_domain), mCurrentSection, "digital"));
        mOmnitureData.put("page.section", String.format("%s:%s", mCurrentSection, "digital"));
        mOmnitureData.put("page.site", String.format("%s", ctx.getResources().getString(R.string.oam_domain)));
        mOmnitureData.put("page.topSection", String.format("%s", mCurrentSection));
        mOmnitureData.put("page.type", String.format("%s", "digital subscription offers"));
        // This later put sets linkOrContentType to "digital subscription offers", so that is the
        // value sent.
        mOmnitureData.put("linkOrContentType", "digital subscription offers");
        mOmnitureData.put("dss.offers", "1");
        mOmnitureData.put("dss.process", "digital subscription app");

        // TextUtils.isEmpty also accepts null, so a null userId is allowed here, unlike most other
        // trackers.
        if (!TextUtils.isEmpty(userId)) {
            mOmnitureData.put("ssor.id", userId);
        }

        // The state name is "<abbreviation>:Android:subscription:digital:offers."; no page.name
        // key is added to the map.
        mCurrentAppState = String.format("%s:%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, "digital", "offers");
        // The state is sent first. trackState adds the notification and subscriber keys to the
        // shared map, which the optional action below then reuses as its context data.
        this.trackState(mCurrentAppState, mOmnitureData);

        // When previousAction is null or empty, only the screen view is recorded; otherwise the
        // same data is also sent as an event under that name.
        if (!TextUtils.isEmpty(previousAction)) {
            this.trackAction(previousAction, mOmnitureData, ctx);
        }
    }

    public void trackPurchaseConfirmation(Context ctx, boolean isSignedIn, String userId, String refNumber) {
        // Fixed subscription section, as on the other account pages.
        mCurrentSection = "subscription";
        mOmnitureData.clear();
        mOmnitureData.put("page.server", String.format("%s:NR-%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android"));
        mOmnitureData.put("linkOrContentType", String.format("%s", "account"));
        mOmnitureData.put("ssor.signInStatus", String.format("%s", (isSignedIn) ? "signed-in" : "signed-out"));
        mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
        mOmnitureData.put("screen.size", getScreenSize(ctx));
        mOmnitureData.put("page.globalHier", String.format("%s:%s:%s", ctx.getResources().getString(R.string.oam_domain), mCurrentSection, "digital"));
        mOmnitureData.put("page.section", String.format("%s:%s", mCurrentSection, "digital"));
        mOmnitureData.put("page.site", String.format("%s", ctx.getResources().getString(R.string.oam_domain)));
        mOmnitureData.put("page.topSection", String.format("%s", mCurrentSection));
        mOmnitureData.put("page.type", String.format("%s", "digital subscription purchased"));
        mOmnitureData.put("linkOrContentType", "digital subscription purchased");
        // The confirmation reference is stored unchanged; a null refNumber is put into the map as
        // null.
        mOmnitureData.put("dss.confirmNum", refNumber);
        mOmnitureData.put("dss.process", "digital subscription app");
        if (!userId.isEmpty()) {
            mOmnitureData.put("ssor.id", userId);
        }

        mCurrentAppState = String.format("%s:%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, "digital", "registration");
        logValuesOut("trackRegistrationPage", mOmnitureData);
        // Sent as a screen view with the state name built just above.
        this.trackState(mCurrentAppState, mOmnitureData);
    }

    /**
     * Track a visit to the registration page
     */
    public void trackRegistrationPage(Context ctx, boolean isSignedIn, String userId, boolean didComplete) {
        // Registration-page view under the fixed subscription section.
        mCurrentSection = "subscription";
        mOmnitureData.clear();
        mOmnitureData.put("page.server", String.format("%s:NR-%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android"));
        mOmnitureData.put("linkOrContentType", String.format("%s", "account"));
        mOmnitureData.put("ssor.signInStatus", String.format("%s", (isSignedIn) ? "signed-in" : "signed-out"));
        mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
        mOmnitureData.put("screen.size", getScreenSize(ctx));
        mOmnitureData.put("page.globalHier", String.format("%s:%s:%s", ctx.getResources().getString(R.string.oam_domain), mCurrentSection, "digital"));
        mOmnitureData.put("page.section", String.format("%s:%s", mCurrentSection, "digital"));
        mOmnitureData.put("page.site", String.format("%s", ctx.getResources().getString(R.string.oam_domain)));
        mOmnitureData.put("page.topSection", String.format("%s", mCurrentSection));
        mOmnitureData.put("page.type", String.format("%s", "digital subscription registration"));
        // didComplete only changes linkOrContentType; dss.regPage is "1" in both branches.
        if (didComplete) {
            mOmnitureData.put("linkOrContentType", "digital subscription registration complete");
            mOmnitureData.put("dss.regPage", "1");
        } else {
            mOmnitureData.put("linkOrContentType", "digital subscription registration");
            mOmnitureData.put("dss.regPage", "1");
        }
        mOmnitureData.put("dss.process", "digital subscription app");
        // userId must be non-null, since isEmpty is called on it.
        if (!userId.isEmpty()) {
            mOmnitureData.put("ssor.id", userId);
        }

        mCurrentAppState = String.format("%s:%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, "digital", "registration");
        logValuesOut("trackRegistrationPage", mOmnitureData);
        this.trackState(mCurrentAppState, mOmnitureData);
    }

    public void trackSearchPageView(Context ctx, String searchTerm, boolean isSignedIn, String userId) {
        // The search screen uses the fixed section "search" for section, hierarchy, page type and
        // link type alike.
        mCurrentSection = "search";
        mOmnitureData.clear();
        mOmnitureData.put("page.server", String.format("%s:NR-%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android"));
        mOmnitureData.put("page.siteHier", String.format("%s:%s", ctx.getResources().getString(R.string.oam_domain), mCurrentSection));
        mOmnitureData.put("page.globalHier", String.format("%s", mCurrentSection));
        mOmnitureData.put("page.site", String.format("%s", ctx.getResources().getString(R.string.oam_domain)));
        mOmnitureData.put("page.type", String.format("%s", mCurrentSection));
        mOmnitureData.put("page.section", String.format("%s", mCurrentSection));
        // For example, "ab:Android:search:search."; the same string is used as the state name, and
        // mCurrentAppState is not updated by this method.
        String pageName = String.format("%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, "search");
        if (pageName.length() > 100) {
            pageName = pageName.substring(0, 98) + ".";
        }
        mOmnitureData.put("page.name", pageName);
        mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
        mOmnitureData.put("screen.size", getScreenSize(ctx));
        mOmnitureData.put("page.topSection", String.format("%s", mCurrentSection));
        mOmnitureData.put("page.number", String.format("%d", 1));
        mOmnitureData.put("page.search", String.format("%d", 1));
        // searchTerm must be non-null. It is lower-cased with the default locale before being
        // sent.
        mOmnitureData.put("page.searchTerm", String.format("%s", searchTerm.toLowerCase()));
        mOmnitureData.put("linkOrContentType", String.format("%s", mCurrentSection));
        mOmnitureData.put("ssor.signInStatus", String.format("%s", (isSignedIn) ? "signed-in" : "signed-out"));
        mOmnitureData.put("ad.size", "#");
        mOmnitureData.put("content.meteredPage", "#");
        if (!userId.isEmpty()) {
            mOmnitureData.put("ssor.id", userId);
        }
        mOmnitureData.put("ssor.subscriptions", "#");
        mOmnitureData.put("ad.impression", "#");
        // Sends the page name rather than mCurrentAppState, so later readers of the last state
        // still see the screen tracked before the search.
        this.trackState(pageName, mOmnitureData);

        logValuesOut("trackSearchPageView", mOmnitureData);
    }

    public void trackSectionFrontPageView(Context ctx, int sectionId, int index, boolean isSignedIn, String userId, SectionItem sectionItem) {
        // Resolves the section like trackNewsletterSignUpAction, minus the item override.
        // sectionItem must be non-null even for the "saved" id, because its metadata and name are
        // read further down.
        if (sectionId == 1000000) {
            mCurrentSection = "saved";
        } else {
            mCurrentSection = getMetadataValue(sectionItem.getMetadata(), "OmnitureSectionMap");
        }
        // When the section item has no "OmnitureSectionMap" entry, the name cached for the section
        // id is used instead.
        if (mCurrentSection == null) { //Fall back to the cached section name
            mCurrentSection = DSCacheAccessHelper.getSectionNameFromTribSectionId(ctx, String.valueOf(sectionId));
        }
        mOmnitureData.clear();
        mOmnitureData.put("page.server", String.format("%s:NR-%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android"));
        mOmnitureData.put("page.siteHier", String.format("%s:%s", ctx.getResources().getString(R.string.oam_domain), mCurrentSection));
        mOmnitureData.put("page.globalHier", String.format("%s", mCurrentSection));
        mOmnitureData.put("page.name", String.format("%s:%s:%s:%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, "front"));
        mOmnitureData.put("page.site", String.format("%s", ctx.getResources().getString(R.string.oam_domain)));
        mOmnitureData.put("page.type", String.format("%s", "front"));
        mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
        mOmnitureData.put("screen.size", getScreenSize(ctx));
        mOmnitureData.put("page.section", String.format("%s", mCurrentSection));
        String pageName = getMetadataValue(sectionItem.getMetadata(), "OmniPage");
        mOmnitureData.put("page.name", pageName);
        mOmnitureData.put("page.name", String.format("%s:%s:%s:%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, "front"));
        mOmnitureData.put("page.topSection", String.format("%s", mCurrentSection));
        mOmnitureData.put("linkOrContentType", String.format("%s", "front"));

        // A page number is sent only in landscape, where index is zero-based: index 2 becomes "3".
        // Portrait views omit page.number.
        if (getScreenOrientation(ctx).equalsIgnoreCase("landscape")) {
            mOmnitureData.put("page.number", String.format("%d", index + 1));
        }
        mOmnitureData.put("page.type", String.format("%s", "front"));
        mOmnitureData.put("ssor.signInStatus", String.format("%s", (isSignedIn) ? "signed-in" : "signed-out"));
        if (!userId.isEmpty()) {
            mOmnitureData.put("ssor.id", userId);
        }
        // For example, "ab:Android:sports:front."; later nav-customization and topic-follow
        // actions report this as their page.name.
        mCurrentAppState = String.format("%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, "front");
        // Remembered so that story views opened from home can report which section referred them.
        mReferringSection = sectionItem.getName();

        this.trackState(mCurrentAppState, mOmnitureData);

        logValuesOut("trackSectionFrontPageView", mOmnitureData);
    }

    public void trackSegmentOptAction(Context ctx, String notificationType, boolean isSignedIn, String userId) {
        // Sent as an event named "Segment opt-in" under the fixed "notification" section.
        String action = "Segment opt-in";
        mCurrentSection = "notification";
        mOmnitureData.clear();
        mOmnitureData.put("view", String.format("%s", "no"));
        mOmnitureData.put("linkOrContentType", String.format("%s", "segmented opt-in"));
        mOmnitureData.put("notification.type", notificationType);
        // The segment-change counter is stored as the Integer 1.
        mOmnitureData.put("notification.segementChange", 1);
        mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
        mOmnitureData.put("screen.size", getScreenSize(ctx));
        if (!userId.isEmpty()) {
            mOmnitureData.put("ssor.id", userId);
        }
        mOmnitureData.put("ssor.signInStatus", String.format("%s", (isSignedIn) ? "signed-in" : "signed-out"));
        mOmnitureData.put("page.server", String.format("%s:NR-%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android"));
        mOmnitureData.put("page.site", String.format("%s", ctx.getResources().getString(R.string.oam_domain)));
        mOmnitureData.put("page.section", mCurrentSection);
        mCurrentAppState = String.format("%s:%s:%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, "digital", "login", "account");

        this.trackAction(action, mOmnitureData, ctx);
    }

    /**
     * Track the saving/unsaving of a storyItem
     */
    public void trackSpecialSectionPageAction(Context ctx, String action, int saveStatus, String contentType, boolean isSignedIn, String userId, String sectionName, String pageType) {
        // This action is always reported under a fixed special-section value; sectionName and
        // pageType supply the remaining page-name segments.
        mCurrentSection = "food:jonathangold";
        // Produces "<abbreviation>:Android:<fixed section>:<sectionName>:<pageType>." without the
        // 100-character truncation the article trackers apply.
        String pageName = String.format(String.format("%s:%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, sectionName, pageType));
        mOmnitureData.clear();
        // Sets the last-state name that later actions read as page.name, built from the action and
        // without a trailing dot.
        mCurrentAppState = String.format("%s:%s:%s:%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, action);
        // saveStatus is sent as its decimal text, so 0 becomes "0" and 1 becomes "1".
        mOmnitureData.put("action.save", String.format("%d", saveStatus));
        mOmnitureData.put("action.type", String.format("%s", contentType));
        mOmnitureData.put("linkOrContentType", String.format("%s", "savecontent"));
        mOmnitureData.put("page.name", pageName);
        mOmnitureData.put("page.section", String.format("%s", mCurrentSection));
        mOmnitureData.put("page.server", String.format("%s:NR-%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android"));
        mOmnitureData.put("page.site", String.format("%s", ctx.getResources().getString(R.string.oam_domain)));
        mOmnitureData.put("page.type", String.format("%s", pageType));
        mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
        mOmnitureData.put("screen.size", getScreenSize(ctx));

        if (!userId.isEmpty()) {
            mOmnitureData.put("ssor.id", userId);
        }
        String.format("%s", (isSignedIn) ? "signed-in" : "signed-out");
        mOmnitureData.put("view", String.format("%s", "no"));
        // Sent as an event named after the caller's action argument.
        this.trackAction(action, mOmnitureData, ctx);

        logValuesOut("trackSpecialSectionPageAction", mOmnitureData);
    }

    public void trackSpecialSectionPageView(Context ctx, String pageType, boolean isSignedIn, String userId, String sectionName) {
        // Same fixed special-section value as the action above, so views and actions on these
        // pages share a section.
        mCurrentSection = "food:jonathangold";
        mOmnitureData.clear();

        // Joins sectionName and pageType with ":" into one argument, so the state name carries the
        // same segments as pageName below, for example "ab:Android:<fixed section>:reviews:list.".
        mCurrentAppState = String.format(String.format("%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, sectionName + ":" + pageType));
        String pageName = String.format(String.format("%s:%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, sectionName, pageType));
        mOmnitureData.put("linkOrContentType", String.format("%s", pageType));
        mOmnitureData.put("page.globalHier", String.format("%s", mCurrentSection));
        mOmnitureData.put("page.name", pageName);
        mOmnitureData.put("page.section", String.format("%s", mCurrentSection));
        mOmnitureData.put("page.server", String.format("%s:NR-%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android"));
        mOmnitureData.put("page.site", String.format("%s", ctx.getResources().getString(R.string.oam_domain)));
        mOmnitureData.put("page.siteHier", String.format("%s:%s", ctx.getResources().getString(R.string.oam_domain), mCurrentSection));
        // The top section is the constant "food" rather than the full section value used for
        // page.section.
        mOmnitureData.put("page.topSection", String.format("%s", "food"));
        mOmnitureData.put("page.type", String.format("%s", pageType));
        mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
        mOmnitureData.put("screen.size", getScreenSize(ctx));

        if (!userId.isEmpty()) {
            mOmnitureData.put("ssor.id", userId);
        }
        String.format("%s", (isSignedIn) ? "signed-in" : "signed-out");
        mOmnitureData.put("view", String.format("%s", "yes"));
        // Sent as a screen view with the state name built above.
        this.trackState(mCurrentAppState, mOmnitureData);

        logValuesOut("trackSpecialSectionPageView", mOmnitureData);
    }

    public void trackStorySaveAction(Context ctx, ContentItem item, boolean isSignedIn, String userId) {
        // Derives the section from the story's own path before building the page name, so the name
        // and the section keys agree.
        mCurrentSection = (item.getSection_path() == null) ? " " : item.getSection_path();
        mCurrentSection = mCurrentSection.substring(((mCurrentSection.indexOf("/") == 0) ? mCurrentSection.indexOf("/") + 1 : 0)).split("/")[0];
        // Same "<abbreviation>:Android:<section>:<slug>:<type>." form as the other article events,
        // truncated past 100 characters.
        String pageName = String.format("%s:%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, getSlugFromUrl(item.getWeb_url()), getOmnitureTypeForContent(item.get_type()));
        if (pageName.length() > 100) {
            pageName = pageName.substring(0, 98) + ".";
        }
        // getTrackActionData clears and refills the shared map; the save-specific keys are added
        // afterwards so they are not wiped.
        mOmnitureData = getTrackActionData(ctx, item, isSignedIn, userId, pageName);
        mOmnitureData.put("action.type", String.format("%s", "save"));
        mOmnitureData.put("action.save", String.format("%d", 1));
        mOmnitureData.put("linkOrContentType", String.format("%s", "savecontent"));
        mOmnitureData.put("page.section", mCurrentSection);
        String action = "save";
        // Sent as an event named "save".
        this.trackAction(action, mOmnitureData, ctx);
        logValuesOut("trackStorySaveAction", mOmnitureData);
    }

    public void trackStoryShareAction(Context ctx, ContentItem item, boolean isSignedIn, String userId) {
        // The page name is built from mCurrentSection as an earlier call left it. Only afterwards
        // does getTrackActionData recompute the section from this item, so page.name and
        // page.section can name different sections.
        String pageName = String.format("%s:%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, getSlugFromUrl(item.getWeb_url()), getOmnitureTypeForContent(item.get_type()));
        if (pageName.length() > 100) {
            pageName = pageName.substring(0, 98) + ".";
        }
        mOmnitureData = getTrackActionData(ctx, item, isSignedIn, userId, pageName);
        mOmnitureData.put("linkOrContentType", String.format("%s", "social share"));
        String action = "social share";
        // Sent as an event named "social share".
        this.trackAction(action, mOmnitureData, ctx);
        logValuesOut("trackStoryShareAction", mOmnitureData);
    }

    public void trackStoryView(Context ctx, ContentItem item, String leadArtType, int sectionId, boolean isSignedIn, boolean isRead, String userId, String premStatus, ArticleViewType viewType) {
        // The section is recomputed from the item before the Context check, so even a call with a
        // null Context updates mCurrentSection.
        mCurrentSection = (item.getSection_path() == null) ? " " : item.getSection_path();
        mCurrentSection = mCurrentSection.substring(((mCurrentSection.indexOf("/") == 0) ? mCurrentSection.indexOf("/") + 1 : 0)).split("/")[0];
        mOmnitureData.clear();
        // With a null Context, nothing is sent and the shared map is left cleared.
        if (ctx != null) {
            if (leadArtType != null) {
                mOmnitureData.put("leadArtType", leadArtType);
            }
            mOmnitureData.put("page.server", String.format("%s:NR-%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android"));
            mOmnitureData.put("page.siteHier", String.format("%s:%s", ctx.getResources().getString(R.string.oam_domain), mCurrentSection));
            mOmnitureData.put("page.globalHier", String.format("%s", mCurrentSection));
            mOmnitureData.put("page.site", String.format("%s", ctx.getResources().getString(R.string.oam_domain)));
            mOmnitureData.put("page.type", String.format("%s", getOmnitureTypeForContent(item.get_type())));
            mOmnitureData.put("page.section", String.format("%s", mCurrentSection));
            String pageName = String.format("%s:%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, getSlugFromUrl(item.getWeb_url()), getOmnitureTypeForContent(item.get_type()));
            if (pageName.length() > 100) {
                pageName = pageName.substring(0, 98) + ".";
            }
            mOmnitureData.put("page.name", pageName);
            mOmnitureData.put("content.slug", String.format("%s", getSlugFromUrl(item.getWeb_url())));
            mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
            mOmnitureData.put("screen.size", getScreenSize(ctx));
            mOmnitureData.put("page.topSection", String.format("%s", mCurrentSection));
            mOmnitureData.put("page.number", String.format("%d", 1));
            mOmnitureData.put("page.type", String.format("%s", getOmnitureTypeForContent(item.get_type())));
            mOmnitureData.put("content.slug", String.format("%s", getSlugFromUrl(item.getWeb_url())));
            mOmnitureData.put("linkOrContentType", String.format("%s", getOmnitureTypeForContent(item.get_type())));
            mOmnitureData.put("content.byline", String.format("%s", item.get_credit()));
            mOmnitureData.put("ssor.signInStatus", String.format("%s", (isSignedIn) ? "signed-in" : "signed-out"));
            mOmnitureData.put("content.publishTime", String.format("%s", TimeUtilities.getReportingDateInUTCFromTimestamp(item.get_created_on())));
            // sectionId selects the saved-item cache consulted for the save status.
            mOmnitureData.put("content.saveStatus", String.format("%s", getSaveStatus(ctx, item, sectionId)));
            mOmnitureData.put("content.followStatus", String.format("%s", getFollowStatus(ctx, item)));
            mOmnitureData.put("content.readStatus", String.format("%s", (isRead) ? "read" : "unread"));

            // viewType must be non-null, since a switch on a null enum throws. Each case adds one
            // counter, view or preview, plus a nav.type of "outfit", "swipe" or "pop".
            switch (viewType) {
                case ArticleViewFromHome:
                    mOmnitureData.put("content.articleView", String.format("%d", 1));
                    // The referring section is whatever the last section front or topic view
                    // stored, or an empty string if neither has run.
                    mOmnitureData.put("nav.referringSection", String.format("%s", ((mReferringSection != null) ? mReferringSection : "")));
                    mOmnitureData.put("nav.type", String.format("%s", "outfit"));
                    break;
                case ArticlePreviewFromHome:
                    mOmnitureData.put("content.articlePreview", String.format("%d", 1));
                    mOmnitureData.put("nav.referringSection", String.format("%s", ((mReferringSection != null) ? mReferringSection : "")));
                    mOmnitureData.put("nav.type", String.format("%s", "outfit"));
                    break;
                case ArticleViewThroughSwipe:
                    mOmnitureData.put("content.articleView", String.format("%d", 1));
                    mOmnitureData.put("nav.type", String.format("%s", "swipe"));
                    break;
                case ArticlePreviewThroughSwipe:
                    mOmnitureData.put("content.articlePreview", String.format("%d", 1));
                    mOmnitureData.put("nav.type", String.format("%s", "swipe"));
                    break;
                // Push-opened articles also carry marketing.push and the "pop" nav type, but no
                // referring section.
                case ArticleViewFromPush:
                    mOmnitureData.put("content.articleView", String.format("%d", 1));
                    mOmnitureData.put("marketing.push", String.format("%s", "push notification"));
                    mOmnitureData.put("nav.type", String.format("%s", "pop"));
                    break;
            }

            mOmnitureData.put("view", String.format("%s", "yes"));
            mOmnitureData.put("ad.size", "#");
            mOmnitureData.put("content.meteredPage", "#");
            // TextUtils.isEmpty accepts null, so a null userId or premStatus simply omits the key
            // here.
            if (!TextUtils.isEmpty(userId)) {
                mOmnitureData.put("ssor.id", userId);
            }
            if (!TextUtils.isEmpty(premStatus)) {
                mOmnitureData.put("content.premStatus", premStatus);
            }
            mOmnitureData.put("content.byline", String.format("%s", item.get_credit()));
            mOmnitureData.put("ssor.subscriptions", "#");
            mOmnitureData.put("ad.impression", "#");

            // The state name matches page.name except that it is not truncated.
            mCurrentAppState = String.format("%s:%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, getSlugFromUrl(item.getWeb_url()), getOmnitureTypeForContent(item.get_type()));


            // Sent as a screen view, with a null Context passed to the subscription generator.
            this.trackState(mCurrentAppState, mOmnitureData);
            logValuesOut("trackStoryView", mOmnitureData);
        }
    }

    public void trackTopicFollowAction(Context ctx, String topicName, ContentItem contentItem, boolean isSignedIn, String userId) {
        // contentItem may be null, for example when following from a topic screen. The section is
        // then a single space and page.type becomes "topic".
        boolean itemSet = (contentItem != null);
        if (contentItem == null) {
            mCurrentSection = " ";
        } else {
            mCurrentSection = (contentItem.getSection_path() == null) ? " " : contentItem.getSection_path();
            mCurrentSection = mCurrentSection.substring(((mCurrentSection.indexOf("/") == 0) ? mCurrentSection.indexOf("/") + 1 : 0)).split("/")[0];
        }
        mOmnitureData.clear();
        mOmnitureData.put("page.server", String.format("%s:NR-%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android"));
        mOmnitureData.put("page.site", String.format("%s", ctx.getResources().getString(R.string.oam_domain)));
        mOmnitureData.put("linkOrContentType", String.format("%s", "followtopic"));
        // page.name is the last state name recorded by an earlier view, or null if there was none.
        mOmnitureData.put("page.name", mCurrentAppState);
        mOmnitureData.put("page.section", mCurrentSection);
        mOmnitureData.put("topic.name", String.format("%s", topicName));
        mOmnitureData.put("topic.follow", 1);
        mOmnitureData.put("ssor.signInStatus", String.format("%s", (isSignedIn) ? "signed-in" : "signed-out"));
        if (!userId.isEmpty()) {
            mOmnitureData.put("ssor.id", userId);
        }
        mOmnitureData.put("ssor.subscriptions", "#");
        mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
        mOmnitureData.put("screen.size", getScreenSize(ctx));
        // When an item is present, its slug and mapped content type are sent instead of the
        // "topic" page type.
        if (itemSet) {
            mOmnitureData.put("content.slug", String.format("%s", getSlugFromUrl(contentItem.getWeb_url())));
            mOmnitureData.put("page.type", String.format("%s", getOmnitureTypeForContent(contentItem.get_type())));
        } else {
            mOmnitureData.put("page.type", String.format("%s", "topic"));
        }
        logValuesOut("trackTopicFollowAction", mOmnitureData);
        // Sent as an event named "follow".
        this.trackAction("follow", mOmnitureData, ctx);
    }

    public void trackTopicView(Context ctx, String topicName, boolean isSignedIn, String userId) {
        // Topic views use the constant "topic" for every section-like key and leave
        // mCurrentSection unchanged.
        mOmnitureData.clear();
        mOmnitureData.put("page.server", String.format("%s:NR-%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android"));
        mOmnitureData.put("page.siteHier", String.format("%s:%s", ctx.getResources().getString(R.string.oam_domain), "topic"));
        mOmnitureData.put("page.globalHier", String.format("%s", "topic"));
        mOmnitureData.put("page.site", String.format("%s", ctx.getResources().getString(R.string.oam_domain)));
        mOmnitureData.put("page.type", String.format("%s", "topic"));
        mOmnitureData.put("page.section", String.format("%s", "topic"));
        mOmnitureData.put("page.name", String.format("%s:%s:%s:%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", "topic", "topic"));
        mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
        mOmnitureData.put("screen.size", getScreenSize(ctx));
        mOmnitureData.put("topic.name", String.format("%s", topicName));
        mOmnitureData.put("page.name", String.format("%s:%s:%s:%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", "topic", "topic"));
        mOmnitureData.put("page.topSection", String.format("%s", "topic"));
        mOmnitureData.put("page.type", String.format("%s", "topic"));
        mOmnitureData.put("topic.name", String.format("%s", topicName));
        mOmnitureData.put("linkOrContentType", String.format("%s", "topic"));
        mOmnitureData.put("ssor.signInStatus", String.format("%s", (isSignedIn) ? "signed-in" : "signed-out"));
        if (!userId.isEmpty()) {
            mOmnitureData.put("ssor.id", userId);
        }
        mOmnitureData.put("ssor.subscriptions", String.format("%s", "#"));
        // For example, "ab:Android:topic:topic."; later topic-follow actions report this as their
        // page.name.
        mCurrentAppState = String.format("%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", "topic", "topic");
        mReferringSection = topicName; //This is the name of the topic, not the actual section this was launched from.
        // Sent as a screen view; the topic name is both sent as topic.name and kept as the
        // referring section.
        this.trackState(mCurrentAppState, mOmnitureData);
        logValuesOut("trackTopicView", mOmnitureData);
    }

    public void trackUserSignIn(Context ctx, boolean isSignedIn, String userId) {
        // Sign-in is reported under the fixed "subscription" section.
        mCurrentSection = "subscription";
        mOmnitureData.clear();
        mOmnitureData.put("page.server", String.format("%s:NR-%s", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android"));
        mOmnitureData.put("page.site", String.format("%s", ctx.getResources().getString(R.string.oam_domain)));
        mOmnitureData.put("linkOrContentType", String.format("%s", "account"));
        // This second put leaves linkOrContentType as "ssor sign-in".
        mOmnitureData.put("linkOrContentType", String.format("%s", "ssor sign-in"));
        mOmnitureData.put("ssor.signInStatus", String.format("%s", (isSignedIn) ? "signed-in" : "signed-out"));
        mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
        mOmnitureData.put("screen.size", getScreenSize(ctx));
        mOmnitureData.put("page.section", mCurrentSection);
        // Records the login/account state name for later actions, even though this method itself
        // sends an event rather than a screen view.
        mCurrentAppState = String.format("%s:%s:%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, "digital", "login", "account");

        if (!userId.isEmpty()) {
            mOmnitureData.put("ssor.id", userId);
        }
        logValuesOut("trackUserSignIn", mOmnitureData);
        String action = "ssor sign-in";
        // Sent as an event named "ssor sign-in".
        this.trackAction(action, mOmnitureData, ctx);
    }

    /**
     * Track Video Track Action
     */
    public void trackVideoAction(Context ctx, ContentItem item, String videoEvent, int videoWidth, int seekPosition, String videoPosition, boolean autoPlay, boolean playingWithKnownVolume, boolean isSignedIn, String userId) {
        // The section is derived from the video item's path and also sent as video.contentType.
        mCurrentSection = (item.getSection_path() == null) ? " " : item.getSection_path();
        mCurrentSection = mCurrentSection.substring(((mCurrentSection.indexOf("/") == 0) ? mCurrentSection.indexOf("/") + 1 : 0)).split("/")[0];
        String pageName = String.format("%s:%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, getSlugFromUrl(item.getWeb_url()), getOmnitureTypeForContent(item.get_type()));
        if (pageName.length() > 100) {
            pageName = pageName.substring(0, 98) + ".";
        }
        mOmnitureData = getTrackActionData(ctx, item, isSignedIn, userId, pageName);
        // The video name is "<title>/<content id lower-cased with "p2p-" removed>/<publication>".
        // For example, a title "Game recap", id "P2P-12345" and publication "Daily" give "Game
        // recap/12345/Daily". The content id must be non-null.
        String videoNameRaw = String.format("%s/%s/%s", item.get_title(), item.get_content_id().toLowerCase().replace("p2p-", ""), item.getPublication());
        // Longer than 100 characters means it is cut to 98 characters plus ".", the same rule as
        // page names.
        String videoName = (videoNameRaw.length() > 100) ? videoNameRaw.substring(0, 98) + "." : videoNameRaw;
        mOmnitureData.put("video.contentType", String.format("%s", mCurrentSection));
        mOmnitureData.put("video.name", videoName);
        mOmnitureData.put("video.platform", "Premium Video Player");
        mOmnitureData.put("video.points", videoEvent);
        // videoEvent must be non-null. Only the exact strings "Video Start" and "Video Complete"
        // add their extra counters, while every value is sent as video.points.
        if (videoEvent.equals("Video Start")) {
            mOmnitureData.put("video.segmentView", "1");
        } else if (videoEvent.equals("Video Complete")) {
            mOmnitureData.put("video.complete", "1");
        }
        mOmnitureData.put("video.producer", item.getPublication());
        // The width gets a "px" suffix, so 640 becomes "640px".
        mOmnitureData.put("video.width", String.format("%spx", String.valueOf(videoWidth)));
        mOmnitureData.put("video.view", "1");
        mOmnitureData.put("video.position", videoPosition);
        mOmnitureData.put("video.autoPlay", String.format("%s", (autoPlay) ? "auto-start" : "user-generated start"));
        // A true playingWithKnownVolume is reported as "muted" and false as "unmuted".
        mOmnitureData.put("video.startVolume", String.format("%s", (playingWithKnownVolume) ? "muted" : "unmuted"));
        mOmnitureData.put("video.source", item.getPublication());
        mOmnitureData.put("view", "no");
        mOmnitureData.put("linkOrContentType", "video");
        mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
        if (!userId.isEmpty()) {
            mOmnitureData.put("ssor.id", userId);
        }
        mOmnitureData.put("ssor.signInStatus", String.format("%s", (isSignedIn) ? "signed-in" : "signed-out"));
        // seekPosition is divided by 1000 with integer division, so 12345 becomes "12" and
        // anything under 1000 becomes "0".
        mOmnitureData.put("video.time", String.valueOf(seekPosition / 1000));

        String action = "video";
        // Sent as an event named "video".
        this.trackAction(action, mOmnitureData, ctx);
        logValuesOut("trackVideoAction", mOmnitureData);
    }

    /**
     * Track Video Resize Action
     */
    public void trackVideoResizeAction(Context ctx, ContentItem item, int videoWidth, String videoPosition, boolean autoPlay, boolean playingWithKnownVolume, boolean isSignedIn, boolean videoMinimize, String userId) {
        // Resize events build the same base data and video name as trackVideoAction, then add
        // resize-specific keys.
        mCurrentSection = (item.getSection_path() == null) ? " " : item.getSection_path();
        mCurrentSection = mCurrentSection.substring(((mCurrentSection.indexOf("/") == 0) ? mCurrentSection.indexOf("/") + 1 : 0)).split("/")[0];
        String pageName = String.format("%s:%s:%s:%s:%s.", ctx.getResources().getString(R.string.oam_domain_abbreviation), "Android", mCurrentSection, getSlugFromUrl(item.getWeb_url()), getOmnitureTypeForContent(item.get_type()));
        if (pageName.length() > 100) {
            pageName = pageName.substring(0, 98) + ".";
        }
        mOmnitureData = getTrackActionData(ctx, item, isSignedIn, userId, pageName);
        String videoNameRaw = String.format("%s/%s/%s", item.get_title(), item.get_content_id().toLowerCase().replace("p2p-", ""), item.getPublication());
        String videoName = (videoNameRaw.length() > 100) ? videoNameRaw.substring(0, 98) + "." : videoNameRaw;
        mOmnitureData.put("video.contentType", String.format("%s", mCurrentSection));
        mOmnitureData.put("video.name", videoName);
        mOmnitureData.put("video.platform", "Premium Video Player");
        mOmnitureData.put("video.producer", item.getPublication());
        mOmnitureData.put("video.width", String.format("%spx", String.valueOf(videoWidth)));
        // Minimizing counts as dismissing the player and replaces the caller's videoPosition with
        // "minimized". Any other resize counts as a position change and keeps the supplied
        // position.
        if (videoMinimize) {
            mOmnitureData.put("video.dismissPlayer", "1");
            videoPosition = "minimized";
        } else {
            mOmnitureData.put("video.changePosition", "1");
        }
        mOmnitureData.put("video.position", videoPosition);
        mOmnitureData.put("video.autoPlay", String.format("%s", (autoPlay) ? "auto-start" : "user-generated start"));
        mOmnitureData.put("video.startVolume", String.format("%s", (playingWithKnownVolume) ? "muted" : "unmuted"));
        mOmnitureData.put("video.source", item.getPublication());
        mOmnitureData.put("view", "no");
        mOmnitureData.put("linkOrContentType", "video");
        mOmnitureData.put("screen.orientation", getScreenOrientation(ctx));
        if (!userId.isEmpty()) {
            mOmnitureData.put("ssor.id", userId);
        }
        mOmnitureData.put("ssor.signInStatus", String.format("%s", (isSignedIn) ? "signed-in" : "signed-out"));
        // Resize events always report the playback time as "0".
        mOmnitureData.put("video.time", "0");

        String action = "video resize";
        // Sent as an event named "video resize".
        this.trackAction(action, mOmnitureData, ctx);
        logValuesOut("trackVideoResizeAction", mOmnitureData);
    }

}
