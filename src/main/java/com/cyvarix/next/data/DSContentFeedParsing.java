package com.cyvarix.next.data;

import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.LayoutItem;
import com.cyvarix.next.data.dataobjects.SectionItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Each parser returns an empty result on null or malformed input instead of throwing: an empty
 * list or map, "", or null for the single-item method. The JSONException is only printed. All
 * methods but parseLayout are synchronized on the class, so those parses run one at a time.
 */
public final class DSContentFeedParsing {

    /**
     * Parses a feed for a valid Layout and returns it
     *
     * @param feedString the String of JSON data to parse
     * @return an updated ArrayList containing the newest LayoutItems
     */
    public static ArrayList<LayoutItem> parseLayout(String feedString) {

        ArrayList<LayoutItem> updatedLayout = new ArrayList<LayoutItem>();
        if (feedString != null) {
            try {
                JSONObject responseObject = new JSONObject(feedString);
                // Expects a top-level object; a missing "Layout" key throws and yields an empty
                // list.
                JSONArray layoutArray = responseObject
                        .getJSONArray("Layout");
                updatedLayout = DSJSONObjectMapping.parseLayoutJSONArray(layoutArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return updatedLayout;
    }

    /**
     * Extracts the raw Layout array of the first object in the feed
     *
     * @param feedString raw layout feed string
     * @return the Layout array as a String, empty if not found
     */
    public static synchronized String parseRawFollowingLayout(String feedString) {
        String splitRawLayout = "";
        if (feedString != null) {
            try {
                // Expects a top-level array and reads only its first element. An empty array or a
                // non-object first element returns "".
                JSONArray responseArray = new JSONArray(feedString);
                JSONObject jsonArranged = responseArray.optJSONObject(0);
                if (jsonArranged != null) {
                    splitRawLayout = jsonArranged
                            .getJSONArray(
                                    "Layout")
                            .toString();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return splitRawLayout;
    }

    /**
     * Parses a feed for section list items
     *
     * @param feedString the String of JSON data to parse
     * @return an updated ArrayList containing the newest SectionItems
     */
    public static synchronized ArrayList<SectionItem> parseFeedForSectionItemsArray(
            String feedString) {

        ArrayList<SectionItem> sectionItems = new ArrayList<SectionItem>();
        if (feedString != null) {
            try {
                // The feed must be a top-level array; an object feed throws and returns an empty
                // list.
                JSONArray responseArray = new JSONArray(feedString);
                sectionItems = DSJSONObjectMapping
                        .parseSectionsJSONArray(responseArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return sectionItems;
    }

    /**
     * Parses a single feed for content items
     *
     * @param feedString the String of JSON data to parse
     * @return an updated ArrayList containing the newest ContentItems
     */
    public static synchronized ArrayList<ContentItem> parseFeedForContentItemsArray(
            String feedString, String sectionId) {
        ArrayList<ContentItem> contentItems = new ArrayList<ContentItem>();
        if (feedString != null) {
            try {
                // This feed must be a single top-level object, unlike the array-based parsers in
                // this class.
                JSONObject jsonObject = new JSONObject(feedString);
                contentItems = DSJSONObjectMapping.parseContentJSONArray(
                        jsonObject, sectionId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return contentItems;
    }


    /**
     * Parses the content items of the first object in a following stories feed
     *
     * @param feedString the String of JSON data to parse
     * @param sectionId  sectionId to save for each new content item
     * @return ArrayList of the parsed ContentItems
     */
    public static synchronized ArrayList<ContentItem> parseFeedForFirstFollowingContentItemsArray(
            String feedString, String sectionId) {
        ArrayList<ContentItem> contentItems = new ArrayList<ContentItem>();
        if (feedString != null) {
            try {
                // Only the first element of a top-level array is parsed; a feed that is not an
                // array falls through to the single-object parse below.
                Object parsed = new JSONTokener(feedString).nextValue();
                JSONObject jsonObject = parsed instanceof JSONArray
                        ? ((JSONArray) parsed).optJSONObject(0) : null;
                if (jsonObject != null) {
                    contentItems = DSJSONObjectMapping.parseContentJSONArray(
                            jsonObject, sectionId);
                    // Returns as soon as the first element yields at least one item.
                    if (contentItems.size() > 0) {
                        return contentItems;
                    }
                }

                // if parsing does not succeed, try to parse without JSONArray.
                jsonObject = new JSONObject(feedString);
                contentItems = DSJSONObjectMapping.parseContentJSONArray(
                        jsonObject, sectionId);
                return contentItems;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return contentItems;
    }

    /**
     * Parses a map of profile keys
     *
     * @param feedString the String of JSON data to parse
     * @return an HashMap containing the parsed profile keys
     */
    public static synchronized HashMap<String, String> parseFeedForProfileMetaItemsArray(
            String feedString) {
        HashMap<String, String> profileMetaItems = new HashMap<String, String>();
        if (feedString != null) {
            try {
                JSONObject responseObject = new JSONObject(feedString);
                profileMetaItems = DSJSONObjectMapping
                        .parseProfileKeys(responseObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return profileMetaItems;
    }

    /**
     * Parses the feed for layout items and returns them as an ArrayList
     *
     * @param feedString the JSON String to parse
     * @return an ArrayList of all the LayoutItems
     */
    public static synchronized ArrayList<LayoutItem> parseFeedForLayoutArray(
            String feedString) {
        ArrayList<LayoutItem> layoutItems = new ArrayList<LayoutItem>();
        if (feedString != null) {
            try {
                // The feed must be a top-level array; any other shape returns an empty list.
                JSONArray responseArray = new JSONArray(feedString);
                layoutItems = DSJSONObjectMapping
                        .parseLayoutJSONArray(responseArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return layoutItems;
    }

    /**
     * Parses feed and returns its associated ContentItem
     *
     * @param feedString the JSON String fo data received
     * @param sectionId  the sectionId to save for each new content item
     * @return the ContentItem inside the feedString, NULL on error
     */
    public static synchronized ContentItem parseSingleContentItem(
            String feedString, String sectionId) {
        // Stays null on null or malformed input, so callers must null-check the result.
        ContentItem contentItem = null;
        if (feedString != null) {
            try {
                JSONObject responseObject = new JSONObject(feedString);
                contentItem = DSJSONObjectMapping.parseContentItem(
                        responseObject, sectionId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return contentItem;
    }
}
