/*
 * Fetches section lists, section content, followed-topic content, single items and the user
 * profile from the web feed, and keeps the local cache in step through the feed URL builders,
 * HttpUtility downloads, the feed parsers and the cache helpers. Most Pull methods compare the age
 * of a stored last-access time with a fixed window and download only when that time is stale or
 * the call is forced, sending If-Modified-Since when earlier data exists.
 * PullContentSectionAndCache and PullSectionsAndCache answer from the cache after storing, so
 * callers see the stored view rather than the parsed list. Download failures are printed and leave
 * the JSON null, and that null is still handed to the parser. The nested AsyncTask runs the
 * followed-topic refresh off the UI thread and reports to an Activity that implements DSCallbacks.
 */
package com.cyvarix.next.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.util.DSUtils;
import com.cyvarix.next.util.HttpUtility;
import com.cyvarix.next.util.NetworkUtilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.impl.cookie.DateUtils;

public final class DSWebCacheInterface {

    /**
     * Preference key prefixes for last-modified times. SECTIONS_LMD_KEY is used as it stands,
     * while the other two get an id appended: item id 42 gives the key "item_lmd42".
     */
    public static String SECTION_LMD_KEY = "section_lmd";
    public static String SECTIONS_LMD_KEY = "section_list_lmd";
    public static String ITEM_LMD_KEY = "item_lmd";

    /**
     * Reads the section feed without writing to the cache. The result is the freshly parsed list,
     * or the cached list when the section is not stale or the download parsed to nothing.
     */
    public static ArrayList<ContentItem> PullContentSection(Context observedActivity, String tribSectionId, int index, int count, String theTypes, String sort, Boolean includeChildren, String structure, boolean force){
        ArrayList<ContentItem> sectionItems = new ArrayList<ContentItem>();

        // 1000 * 60 * 5 is 300,000 ms, five minutes. The arithmetic is done in int and fits easily
        // before it is widened to long.
        long oneDayMillis = 1000 * 60 * 5;
        long lastVisitedSection = DSCacheAccessHelper.getSectionLastAccessedFromTribSectionId(observedActivity, tribSectionId);
        // Age of the last section access. When the stored time is 0, the age equals the current
        // epoch millis, so the window is always exceeded.
        long lastUpdateMillis = System.currentTimeMillis() - lastVisitedSection;

        if ( force || lastUpdateMillis > oneDayMillis ){
            String json = null;
            try{
                // Uses the HTTP date form with a literal GMT suffix, built from the last access
                // time. A zero time gives the Unix epoch.
                String modifiedSince = DateUtils.formatDate(new Date(lastVisitedSection), "EEE, d MMM yyyy HH:mm:ss 'GMT'");
                HashMap<String, String> httpHeaders = new HashMap<String,String>();
                // A forced call leaves out the conditional header, so the server cannot answer
                // with not-modified and must send the whole feed.
                if (!force)
                    httpHeaders.put("If-Modified-Since",modifiedSince);
                json = HttpUtility.downloadJSONFeed(DSFeedURLFactory.ContentForSectionURL(observedActivity, tribSectionId, index, count, theTypes, sort, includeChildren, structure), httpHeaders);
            } catch(java.io.IOException ex){
                ex.printStackTrace();
            }

            // json may still be null here if the download threw.
            sectionItems = DSContentFeedParsing.parseFeedForContentItemsArray(json, tribSectionId);
            if (sectionItems.isEmpty())
                sectionItems = DSCacheInterface.PullContentFromCache(observedActivity, tribSectionId);
        } else {
            //Pull from cache
            sectionItems = DSCacheInterface.PullContentFromCache(observedActivity, tribSectionId);
        }
        return sectionItems;
    }

    /**
     * Refreshes the section when it is stale or forced, stores the parsed items and the section
     * layout, and then always returns the cached list with duplicates removed. Whatever was
     * downloaded, the answer comes from the cache.
     */
    public static ArrayList<ContentItem> PullContentSectionAndCache(Context observedActivity, String tribSectionId, int index, int count, String theTypes, String sort, Boolean includeChildren, String structure, boolean force){
        ArrayList<ContentItem> sectionItems = new ArrayList<ContentItem>();

        long oneDayMillis = 1000 * 60 * 5;
        long lastVisitedSection = DSCacheAccessHelper.getSectionLastAccessedFromTribSectionId(observedActivity, tribSectionId);
        long lastUpdateMillis = System.currentTimeMillis() - lastVisitedSection;

        if ( force || lastUpdateMillis > oneDayMillis ){
            // Captured before the download, so the stored timestamp marks when the request began
            // rather than when storing ended.
            long nowMillis = System.currentTimeMillis();

            String json = null;
            try{
                String modifiedSince = DateUtils.formatDate(new Date(lastVisitedSection), "EEE, d MMM yyyy HH:mm:ss 'GMT'");
                HashMap<String, String> httpHeaders = new HashMap<String,String>();
                if (!force)
                    httpHeaders.put("If-Modified-Since",modifiedSince);
                json = HttpUtility.downloadJSONFeed(DSFeedURLFactory.ContentForSectionURL(observedActivity, tribSectionId, index, count, theTypes, sort, includeChildren, structure), httpHeaders);
            } catch(java.io.IOException ex){
                ex.printStackTrace();
            }

            sectionItems = DSContentFeedParsing.parseFeedForContentItemsArray(json, tribSectionId);

            // Nothing is stored when the parse yields no items, which leaves the existing cache
            // untouched.
            if (sectionItems.size() > 0){
                DSCacheInterface.storeSectionContentArray(observedActivity, sectionItems, tribSectionId, index, nowMillis);

                //Re-pull the section layout alone and update the section table with it.
                String sectionLayoutJSON = DSWebCacheInterface.RequestSection(observedActivity, Integer.valueOf(tribSectionId));
                if (sectionLayoutJSON != null && sectionLayoutJSON.length() > 0){

                    DSCacheStoreHelper.updateSectionLayout( observedActivity,
                            tribSectionId.toString(),
                            sectionLayoutJSON);
                }
            }
        }
        // Read back after storing so the result reflects the whole cached section and not only
        // this page of items.
        sectionItems = DSCacheInterface.PullContentFromCache(observedActivity, tribSectionId);

        return DSUtils.removeDuplicates(sectionItems);
    }

    /**
     * Refreshes a followed item's content only when it is stale or forced and the device is
     * online. No If-Modified-Since header is sent.
     */
    public static ArrayList<ContentItem> PullFollowingSectionAndCache(Context observedActivity, String tribSectionId, int count, boolean force){
        ArrayList<ContentItem> sectionItems = new ArrayList<ContentItem>();

        long expireWait = 1000 * 60 * 5;
        long lastVisitedSection = DSCacheAccessHelper.getSectionLastAccessedFromTribSectionId(observedActivity, tribSectionId);
        long lastUpdateMillis = System.currentTimeMillis() - lastVisitedSection;

        if ( force || lastUpdateMillis > expireWait ){
            if (NetworkUtilities.isOnline(observedActivity)) {
                String json = null;
                try {
                    json = HttpUtility.downloadJSONFeed(DSFeedURLFactory.ContentForFollowingItem(observedActivity, tribSectionId, count), null);
                } catch (java.io.IOException ex) {
                    ex.printStackTrace();
                }

                // Both parses read the same JSON: one for the raw layout string and one for the
                // first-level items.
                String rawLayout = DSContentFeedParsing.parseRawFollowingLayout(json);
                sectionItems = DSContentFeedParsing.parseFeedForFirstFollowingContentItemsArray(json, tribSectionId);

                if (sectionItems.size() > 0) {
                    //Use this to store and update the section table
                    long timeMillis = System.currentTimeMillis();

                    // Old children are deleted before the new array is stored, so items dropped by
                    // the server do not linger under this parent.
                    DSCacheStoreHelper.deleteContentUnderParent(observedActivity, tribSectionId);
                    DSCacheStoreHelper.storeContentArray(observedActivity, sectionItems.toArray(new ContentItem[0]), tribSectionId);

                    DSCacheStoreHelper.updateSectionLayout( observedActivity,
                            tribSectionId,
                            rawLayout);

                    //Add one embedded item to this followed content item.
                    for (ContentItem item : sectionItems) {
                        // Stores only the first embedded child of each item, keyed under that
                        // item's content id.
                        if (item.get_childContentItems() != null && item.get_childContentItems().length > 0) {
                            ContentItem embedded = item.get_childContentItems()[0];
                            DSCacheStoreHelper.storeContentItem(observedActivity,
                                    embedded,
                                    item.get_content_id());
                        }
                    }

                    //After all items have been stored, update the lastaccessed section time.
                    DSCacheStoreHelper.updateSectionAccessed( observedActivity,
                            tribSectionId,
                            timeMillis);

                }
            }
        } else {
            // Within the five-minute window the cached content is returned without any network
            // check.
            sectionItems = DSCacheInterface.PullContentFromCache(observedActivity, tribSectionId);
        }

        return sectionItems;
    }

    //Returns the section list, refreshing the cached sections when they are stale or missing.
    public static ArrayList<SectionItem> PullSectionsAndCache(Context observedActivity){
        ArrayList<SectionItem> sectionItems = new ArrayList<SectionItem>();

        //Get the last time the data access occurred, if its too long, get data.
        long nowMillis = System.currentTimeMillis();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(observedActivity);
        long lastGlobAccess = prefs.getLong(SECTIONS_LMD_KEY, (long) 0.0);

        long lastUpdateMillis = System.currentTimeMillis() - lastGlobAccess;

        // 1000 * 60 * 60 * 24 is 86,400,000 ms, one day, and it fits in an int. An empty cache
        // forces a download even inside that window.
        if (lastUpdateMillis > (1000 * 60 * 60 * 24) || DSCacheInterface.PullSectionsFromCache(observedActivity).size() <= 0){
            String sectionsURL = DSFeedURLFactory.SectionsCallURL(observedActivity);

            String json = null;
            try{
                String lastModified = DateUtils.formatDate(new Date(lastGlobAccess), "EEE, d MMM yyyy HH:mm:ss 'GMT'");
                HashMap<String, String> httpHeaders = new HashMap<String,String>();
                // The conditional header is sent only when cached sections exist. With an empty
                // cache, a not-modified answer would leave nothing to show.
                if (DSCacheInterface.PullSectionsFromCache(observedActivity).size() > 0)
                    httpHeaders.put("If-Modified-Since",lastModified);

                json = HttpUtility.downloadJSONFeed(sectionsURL, httpHeaders);
            } catch(java.io.IOException ex){
                ex.printStackTrace();
            }

            sectionItems = DSContentFeedParsing.parseFeedForSectionItemsArray(json);

            if (sectionItems.size() > 0){
                SharedPreferences.Editor editor = prefs.edit();
                // The timestamp is saved only after a non-empty parse, so a failed download is
                // retried on the next call rather than waiting a day. RequestSections reads this
                // same key.
                editor.putLong(SECTIONS_LMD_KEY, nowMillis);
                // commit writes synchronously; this method already blocks on the network, so it is
                // not meant for the UI thread.
                editor.commit();

                DSCacheInterface.updateSectionTable(observedActivity,sectionItems);
            }
        }


        // Returns the cached table even when a download was made, so a failed refresh still yields
        // the older sections.
        return DSCacheInterface.PullSectionsFromCache(observedActivity);
    }


    /**
     * Downloads the profile feed unconditionally, with no header, and stores each parsed key and
     * value as a global preference. An empty map stores nothing.
     */
    public static void PullProfileAndCache(Context observedActivity){

        String json = null;
        String profileURL = DSFeedURLFactory.ProfileCallURL(observedActivity);
        try{

            json = HttpUtility.downloadJSONFeed(profileURL, null);
        } catch(java.io.IOException ex){
            ex.printStackTrace();
        }
        HashMap<String, String> profileDataHash;

        profileDataHash = DSContentFeedParsing.parseFeedForProfileMetaItemsArray(json);

        List<String> metaData = new ArrayList<String>(profileDataHash.keySet());

        for (int i=0; i < metaData.size(); i++){
            String section = metaData.get(i);
            DSCacheStoreHelper.setGlobalPrefValue(observedActivity, section, profileDataHash.get(section));
        }
    }

    /**
     * Returns one item with its children, served from the cache unless forced or the cached copy
     * fails the completeness test. The downloaded item is stored under parentId and each child
     * under the item's own content id.
     */
    public static ContentItem PullSingleContentItem(Context observedActivity, String item_id, String parentId,int index, int count, String theTypes, String sort, Boolean includeChildren, String structure, boolean force){
        ContentItem answer;

        if (!force) {
            answer = DSCacheInterface.PullContentItemFromCache(observedActivity, item_id);

            // The cached copy is used only when it has more than one child, at least child_count
            // children, and is not marked incomplete. With child_count 3 and two cached children,
            // the item is downloaded again; a single cached child always triggers a download.
            if (answer != null && answer.get_childContentItems() != null && answer.get_childContentItems().length >= answer.getChild_count() && answer.get_childContentItems().length > 1 && !answer.isIncomplete()){
               return answer;
            }
        }

        String itemURL = DSFeedURLFactory.SingleItemUrl2(observedActivity, item_id, index, count, theTypes, sort, includeChildren, structure);
        String json = null;
        try {
            json = HttpUtility.downloadJSONFeed(itemURL, new HashMap<String, String>());
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                json = HttpUtility.downloadJSONFeed(itemURL, new HashMap<String, String>());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        answer = DSContentFeedParsing.parseSingleContentItem(json, parentId);
        if (answer != null){
            DSCacheStoreHelper.storeContentItem(observedActivity, answer, parentId);
            if (answer.get_childContentItems() != null && answer.get_childContentItems().length > 0){
                ContentItem[] items = answer.get_childContentItems();
                for (ContentItem item : items){
                    DSCacheStoreHelper.storeContentItem(observedActivity, item, answer.get_content_id());
                }
            }
        }

        return answer;
    }

    /**
     * Loads a followed topic in the background, merges it with its layout, and pushes the items to
     * the Activity twice: once through progress before caching, and again on completion. The
     * fields hold state that doInBackground sets and the UI-thread callbacks later read.
     */
    public static class GetContentForFollowedTopicItem extends AsyncTask<Object, Void, ArrayList<ContentItem>> {
        private Activity activity = null;
        private ArrayList<ContentItem> contentItems = new ArrayList<ContentItem>();
        private String rawLayout = "";
        private Object arg = null;
        private String followingId;
        private Boolean force = false;
        /**
         * Used when fewer than four params are passed.
         */
        private Integer count = 10;

        @Override
        protected ArrayList<ContentItem> doInBackground(Object... params) {
            ArrayList<ContentItem> response = new ArrayList<ContentItem>();
            boolean storeValues = false;

            // The cases fall through on purpose, and the params are expected in the order
            // Activity, followingId, force, count, arg. With three params, force, followingId and
            // activity are set, while count keeps 10 and arg stays null.
            switch (params.length) {
                case 5:
                    arg = params[4];
                case 4:
                    count = (Integer) params[3];
                case 3:
                    force = (Boolean) params[2];
                case 2:
                    followingId = (String) params[1];
                case 1:
                    activity = (Activity) params[0];
            }

            long expireWait = 1000 * 60 * 5;
            // params must contain at least the Activity; otherwise activity is null and this
            // dereference throws.
            long lastVisitedSection = DSCacheAccessHelper.getSectionLastAccessedFromTribSectionId(activity.getBaseContext(), followingId);
            long lastUpdateMillis = System.currentTimeMillis() - lastVisitedSection;

            if (force || lastUpdateMillis > expireWait) {
                if (NetworkUtilities.isOnline(activity)) {
                    String json = null;
                    try {
                        json = HttpUtility.downloadJSONFeed(DSFeedURLFactory.ContentForFollowingItem(activity.getBaseContext(), followingId, count), null);
                    } catch (java.io.IOException ex) {
                        ex.printStackTrace();
                    }

                    rawLayout = DSContentFeedParsing.parseRawFollowingLayout(json);
                    response = DSContentFeedParsing.parseFeedForFirstFollowingContentItemsArray(json, followingId);
                    // Only a non-empty download marks the results for storing, so cached data is
                    // never rewritten from an empty or failed fetch.
                    if (!response.isEmpty()) {
                        storeValues = true;
                    }
                }
            }

            // With no layout from the network, for example when the data is fresh or the device is
            // offline, the layout saved earlier for this id is used.
            if (rawLayout.isEmpty()) {
                rawLayout = DSCacheAccessHelper.getSectionLayout(activity.getBaseContext(), followingId);
            }

            // With no layout at all, the downloaded items are used as they are.
            if (!rawLayout.isEmpty()) {
                ArrayList<com.cyvarix.next.data.dataobjects.LayoutItem> layouts = DSContentFeedParsing.parseFeedForLayoutArray(rawLayout);
                // When no download happened, response is empty and the merge works from the layout
                // alone.
                contentItems = DSJSONObjectMapping.createIncompletesAndMergeContentItems(layouts, response, followingId);
            } else {
                contentItems = response;
            }

            // Lets the Activity show the merged items on the UI thread before the slower cache
            // writes below.
            publishProgress();

            if (storeValues) {
                //Use this to store and update the section table
                long timeMillis = System.currentTimeMillis();

                DSCacheStoreHelper.deleteContentUnderParent(activity, followingId);
                // Unlike PullFollowingSectionAndCache, the merged list is stored here without a
                // parent id.
                DSCacheStoreHelper.storeContentArray(activity, contentItems);

                //Add one embedded item to this followed content item.
                for (ContentItem item : contentItems) {
                    if (item.get_childContentItems() != null && item.get_childContentItems().length > 0) {
                        ContentItem embedded = item.get_childContentItems()[0];
                        DSCacheStoreHelper.storeContentItem(activity, embedded, item.get_content_id());
                    }
                }

                //After all items have been stored, update the lastaccessed section time.
                DSCacheStoreHelper.updateSectionAccessed(activity, followingId, timeMillis);
                // The layout is written after the access time here, the reverse of the order in
                // PullFollowingSectionAndCache.
                DSCacheStoreHelper.updateSectionLayout(activity, followingId, rawLayout);
            }

            return contentItems;
        }

        @Override
        protected void onPostExecute(ArrayList<ContentItem> result) {
            try {
                DSCallbacks c = (DSCallbacks) activity;

                c.onContentItemsComplete(result, followingId, arg);
            } catch (ClassCastException e) {
                throw new ClassCastException("Activity must implement DSCallbacks.");
            }
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(progress);

            try {
                DSCallbacks c = (DSCallbacks) activity;

                if (contentItems.size() > 0) {
                    c.onContentItemsReceived(new ArrayList<ContentItem>(contentItems), followingId, arg);
                } else {
                    c.onContentItemsReceived(new ArrayList<ContentItem>(), followingId, arg);
                }
            } catch (ClassCastException e) {
                throw new ClassCastException("Activity must implement DSCallbacks.");
            }
        }
    }

    /**
     * Defaults to sending If-Modified-Since.
     */
    public static String RequestContentItem(Context observedActivity, String item_id){
        return RequestContentItem(observedActivity, item_id, true);
    }

    /**
     * Returns the raw JSON for one item, or null when the download throws IOException. The header
     * time comes from the preference "item_lmd" plus the id, and it defaults to 0, the epoch.
     */
    public static String RequestContentItem(Context observedActivity, String item_id, boolean useLastModified){
        String contentItemJSON = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(observedActivity);
        long lastGlobAccess = prefs.getLong(ITEM_LMD_KEY + item_id, (long) 0.0);

        HashMap<String, String> http_headers = new HashMap<String,String>();
        if (useLastModified) {
            String lastModified = DateUtils.formatDate(new Date(lastGlobAccess), "EEE, d MMM yyyy HH:mm:ss 'GMT'");
            http_headers.put("If-Modified-Since", lastModified);
        }


        // Requests the full structure with children, layout and taxonomy; embedded items are left
        // out, children are limited to Gallery, Image and Video, and nesting is two levels.
        String aURL = new DSURLBuilder(observedActivity, DSURLBuilder.Endpoint.Content).p2pId(item_id).includeEmbeddedItems(false).embeddedTypes("Gallery,Image,Video").taxInclude(true).structure(DSURLBuilder.Structure.FULL).includeChild(true).includeLayout(true).includeRelated(false).childTypes("Gallery,Image,Video").nestedContentCount(2).build();


        try {
            contentItemJSON = HttpUtility.downloadJSONFeed(aURL, http_headers);
        } catch(java.io.IOException ex){
            ex.printStackTrace();
        }

        return contentItemJSON;
    }


    /**
     * Searches for the term at the search base URL taken from resources. It asks for 20 Article,
     * BlogPost or Column results, newest last_modified_time first, without layout, related or
     * children. The result is raw JSON, or null on IOException.
     */
    public static String RequestContentSearch(Context observedActivity, String search_term){
        String searchURL;
        String contentJSON = null;

        //URL
        searchURL = new DSURLBuilder(observedActivity, DSURLBuilder.Endpoint.Search)
                    .baseUrl(observedActivity.getString(R.string.ds_search_url))
                    .query(search_term)
                    .structure(DSURLBuilder.Structure.FULL)
                    .count(20)
                    .includeLayout(false)
                    .includeRelated(false)
                    .includeChild(false)
                    .sort("last_modified_time").sortDesc(true)
                    .types("Article,BlogPost,Column")
                    .build();

        try{
            contentJSON = HttpUtility.downloadJSONFeed(searchURL, null);
        } catch(java.io.IOException ex){
            ex.printStackTrace();
        }

        return contentJSON;
    }

    /**
     * Returns only the section's layout JSON: index 0 and count 0 request no items, in the minimal
     * structure. The If-Modified-Since header is always sent, built from "section_lmd" plus the
     * id.
     */
    public static String RequestSection(Context observedActivity, Integer tribSectionId){
        String sectionJSONFeed = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(observedActivity);
        long lastGlobAccess = prefs.getLong(SECTION_LMD_KEY + tribSectionId.toString(), (long) 0.0);

        String lastModified = DateUtils.formatDate(new Date(lastGlobAccess), "EEE, d MMM yyyy HH:mm:ss 'GMT'");
        HashMap<String, String> http_headers = new HashMap<String,String>();
        http_headers.put("If-Modified-Since", lastModified);

        String aURL = new DSURLBuilder(observedActivity, DSURLBuilder.Endpoint.Content)
                .sectionId(tribSectionId)
                .index(0).count(0)
                .structure(DSURLBuilder.Structure.MINIMAL)
                .types("Article,BlogPost,Column,Gallery,Image,Photo,Video")
                .nestedContentCount(0)
                .includeChild(false)
                .includeLayout(true)
                .includeRelated(false)
                .includeNestedChildren(false)
                .typeFilterLayout(true)
                .children(false)
                .build();

        try {
            sectionJSONFeed = HttpUtility.downloadJSONFeed(aURL, http_headers);
        } catch(java.io.IOException ex){
            ex.printStackTrace();
        }

        return sectionJSONFeed;
    }

    /*
    * This requests the sections JSON feed from the server.
    * */
    public static String RequestSections(Context observedActivity){
        // Returns the raw sections JSON, or null on IOException. If-Modified-Since is always sent,
        // from the time PullSectionsAndCache last stored, and children are excluded.
        String sectionsURL;
        String sectionsJSONFeed = null;

        //Get the last time the data access occurred, if its too long, get data.

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(observedActivity);
        long lastGlobAccess = prefs.getLong(SECTIONS_LMD_KEY, (long) 0.0);

        String lastModified = DateUtils.formatDate(new Date(lastGlobAccess), "EEE, d MMM yyyy HH:mm:ss 'GMT'");

        HashMap<String, String> httpHeaders = new HashMap<String,String>();
        httpHeaders.put("If-Modified-Since", lastModified);

        sectionsURL = new DSURLBuilder(observedActivity, DSURLBuilder.Endpoint.Sections)
                .children(false)
                .build();

        try{
            sectionsJSONFeed = HttpUtility.downloadJSONFeed(sectionsURL, httpHeaders);
        } catch(java.io.IOException ex){
            ex.printStackTrace();
        }

        return sectionsJSONFeed;
    }

}
