/*
 * Converts between database rows and the app's data objects for three record kinds: content items,
 * sections and taxonomy items. Each kind has a reader that builds one object from the cursor's
 * current row by column name, a list reader that walks every row and calls the single-row reader,
 * and a writer that turns an object into ContentValues keyed by the same column names. Content
 * items and sections also keep JSON text columns: readers store the raw string and parse it
 * through DSJSONObjectMapping, while writers put back only the raw string. The reader and writer
 * of each kind must use identical column names, spelled exactly as they appear here.
 */
package com.cyvarix.next.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.data.dataobjects.TaxonomyItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so no state is shared between calls.
 */
public final class DSContentObjectToDatabaseMapping {

    // Content Item

    public static ContentItem getContentItemFromCursor(Cursor cursor) {
        // Reads the row the cursor currently points at, so the caller must position it first.
        // Every column is looked up by name, so the query must select each column named here;
        // getColumnIndex returns -1 for a column the cursor lacks, and the typed getters cannot
        // read index -1.
        ContentItem contentItem = new ContentItem();

        // The integer _id row key becomes the item's string id; the separate text id column is
        // read into the content id further down, so the two ids are never the same field.
        contentItem.set_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
        contentItem.set_title(cursor.getString(cursor.getColumnIndex("title")));
        contentItem.set_body(cursor.getString(cursor.getColumnIndex("body")));
        contentItem.set_dateline(cursor.getString(cursor.getColumnIndex("dateline")));
        contentItem.setKicker_text(cursor.getString(cursor.getColumnIndex("kicker_text")));
        // Times are read as longs, and the writer puts the same long values back, so no conversion
        // happens in either direction.
        contentItem.set_last_modified(cursor.getLong(cursor.getColumnIndex("date_modified")));
        contentItem.set_created_on(cursor.getLong(cursor.getColumnIndex("create_time")));
        contentItem.set_content_id(cursor.getString(cursor.getColumnIndex("id")));
        contentItem.set_brief(cursor.getString(cursor.getColumnIndex("description")));
        contentItem.set_credit(cursor.getString(cursor.getColumnIndex("credit")));
        contentItem.set_pub_date(cursor.getLong(cursor.getColumnIndex("display_time")));
        contentItem.set_type(cursor.getInt(cursor.getColumnIndex("type")));
        contentItem.setParent_context(cursor.getInt(cursor.getColumnIndex("parent_context")));
        contentItem.setMime_type(cursor.getString(cursor.getColumnIndex("mime_type")));
        contentItem.setImg_url(cursor.getString(cursor.getColumnIndex("image_path")));
        // Flags are stored as integers and only a stored 1 reads as true; 0 or any other value
        // reads as false.
        contentItem.setIs_incomplete(cursor.getInt(cursor.getColumnIndex("is_incomplete")) == 1);
        contentItem.setChild_count(cursor.getInt(cursor.getColumnIndex("child_count")));
        contentItem.setRelated_count(cursor.getInt(cursor.getColumnIndex("related_count")));
        // The column is named thumnail_path, and the writer uses the same spelling, so renaming it
        // means changing both methods and the table together.
        contentItem.setThumbnail_url(cursor.getString(cursor.getColumnIndex("thumnail_path")));
        contentItem.setAlternate_thumbnail_url(cursor.getString(cursor.getColumnIndex("alt_thumbnail_path")));
        contentItem.setPhotoservice_url(cursor.getString(cursor.getColumnIndex("photo_service_url")));
        contentItem.setExtra_img2(cursor.getString(cursor.getColumnIndex("extra_img_2")));
        contentItem.setExtra_img3(cursor.getString(cursor.getColumnIndex("extra_img_3")));
        contentItem.setPublication(cursor.getString(cursor.getColumnIndex("publication")));
        contentItem.setSource_type(cursor.getString(cursor.getColumnIndex("source_type")));
        contentItem.setSubscription_type(cursor.getString(cursor.getColumnIndex("subscription_type")));
        contentItem.set_slug(cursor.getString(cursor.getColumnIndex("slug")));
        contentItem.setWeb_url(cursor.getString(cursor.getColumnIndex("web_url")));
        contentItem.set_url(cursor.getString(cursor.getColumnIndex("url")));
        contentItem.setIs_graphic(cursor.getInt(cursor.getColumnIndex("is_graphic")) == 1);
        contentItem.setVideo_id(cursor.getString(cursor.getColumnIndex("video_id")));
        contentItem.setColumnist_bio(cursor.getString(cursor.getColumnIndex("columnist_bio")));
        contentItem.setColumnist_email(cursor.getString(cursor.getColumnIndex("columnist_email")));
        contentItem.setColumnist_facebook(cursor.getString(cursor.getColumnIndex("columnist_facebook")));
        contentItem.setColumnist_name(cursor.getString(cursor.getColumnIndex("columnist_name")));
        // The column is named columnist_twiter while the setter says twitter; the writer uses the
        // same column spelling.
        contentItem.setColumnist_twitter(cursor.getString(cursor.getColumnIndex("columnist_twiter")));
        contentItem.setColumnist_thumbnail(cursor.getString(cursor.getColumnIndex("columnist_thumbnail")));
        contentItem.setColumnist_alternate_thumbnail(cursor.getString(cursor.getColumnIndex("columnist_alt_thumbnail")));
        contentItem.setChild_photo_count(cursor.getInt(cursor.getColumnIndex("child_photo_count")));
        contentItem.setChild_video_count(cursor.getInt(cursor.getColumnIndex("child_video_count")));
        contentItem.setIs_opinion_editorial(cursor.getInt(cursor.getColumnIndex("is_opinion_editorial")) == 1);
        contentItem.setComments_count(cursor.getInt(cursor.getColumnIndex("comments_count")));
        contentItem.setGeocodes_count(cursor.getInt(cursor.getColumnIndex("geocodes_count")));
        contentItem.setSequence(cursor.getInt(cursor.getColumnIndex("sequence")));
        contentItem.setParent_id(cursor.getString(cursor.getColumnIndex("parent_id")));
        contentItem.setSection_path(cursor.getString(cursor.getColumnIndex("section_path")));
        contentItem.setProductAffiliateCode(cursor.getString(cursor.getColumnIndex("product_affiliate_code")));

        // geoCode
        contentItem.setGeo_code_description(cursor.getString(cursor.getColumnIndex("geo_description")));
        // Latitude and longitude are read as doubles, matching the double getters the writer puts
        // back.
        contentItem.setGeo_code_lat(cursor.getDouble(cursor.getColumnIndex("geo_latitude")));
        contentItem.setGeo_code_lon(cursor.getDouble(cursor.getColumnIndex("geo_longitude")));

        // Taxonomy
        String tax = cursor.getString(cursor.getColumnIndex("taxonomy"));
        // Null or empty text leaves both the raw and parsed taxonomy unset. The raw string is
        // stored before parsing, so it is kept even when the JSON is malformed and the parsed
        // taxonomy stays unset; the writer saves only this raw text.
        if (tax != null && !tax.isEmpty()) {
            try {
                contentItem.setRaw_taxonomy(tax);
                // The taxonomy column must hold a single JSON object; text that is a JSON array
                // throws here and is caught below.
                JSONObject tj = new JSONObject(tax);
                com.cyvarix.next.data.dataobjects.Taxonomy taxonomyItems = DSJSONObjectMapping.parseTaxonomy(tj);
                contentItem.setTaxonomy(taxonomyItems);
            } catch (JSONException e) {
                // Parse errors are only printed, and the item is still returned with whatever was
                // set.
                e.printStackTrace();
            }
        }

        // embedded content
        String attachedContent = cursor.getString(cursor.getColumnIndex("embedded_content"));
        // As with taxonomy, the raw text is stored outside the try, so a parse failure still keeps
        // it for the writer.
        if (attachedContent != null && !attachedContent.isEmpty()) {
            // create a content item list from the attached content
            contentItem.setRaw_embedded(attachedContent);
            try {
                JSONObject ac = new JSONObject(attachedContent);
                // Parsing receives the content id read earlier from the id column, so that column
                // must be read before this step.
                com.cyvarix.next.data.dataobjects.EmbeddedContent ec = DSJSONObjectMapping.parseEmbeddedContent(ac, contentItem.get_content_id());
                contentItem.setEmbeddedContent(ec);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return contentItem;
    }

    /**
     * Moves to each position from 0 to getCount() - 1 in order, so the list keeps the cursor's row
     * order and the cursor is left on its last row; it is not closed here. A null or empty cursor
     * gives an empty list.
     */
    public static ArrayList<ContentItem> getContentItemsFromCursor(Cursor cursor) {
        ArrayList<ContentItem> results = new ArrayList<>();
        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                ContentItem ci = getContentItemFromCursor(cursor);
                results.add(ci);
            }
        }
        return results;
    }

    /**
     * Builds the values for an insert or update from the object's getters. _id is left out, so the
     * string id set by the reader is never written back. Flags become 1 or 0 to match the readers'
     * == 1 test. Taxonomy and embedded content are written only from their raw strings; the parsed
     * objects are not turned back into JSON, so an item whose raw text is null writes null for
     * those columns.
     */
    public static ContentValues getDBValuesForContentItem(ContentItem contentItem) {
        ContentValues cv = new ContentValues();
        cv.put("title", contentItem.get_title());
        cv.put("body", contentItem.get_body());
        cv.put("dateline", contentItem.get_dateline());
        cv.put("kicker_text", contentItem.getKicker_text());
        cv.put("date_modified", contentItem.get_last_modified());
        cv.put("create_time", contentItem.get_created_on());
        cv.put("id", contentItem.get_content_id());
        cv.put("description", contentItem.get_brief());
        cv.put("credit", contentItem.get_credit());
        cv.put("display_time", contentItem.get_pub_date());
        cv.put("type", contentItem.get_type());
        cv.put("parent_context", contentItem.getParent_context());
        cv.put("mime_type", contentItem.getMime_type());
        cv.put("image_path", contentItem.getImg_url());
        cv.put("is_incomplete", contentItem.isIncomplete() ? 1 : 0);
        cv.put("child_count", contentItem.getChild_count());
        cv.put("related_count", contentItem.getRelated_count());
        cv.put("thumnail_path", contentItem.getThumbnail_url());
        cv.put("alt_thumbnail_path", contentItem.getAlternate_thumbnail_url());
        cv.put("photo_service_url", contentItem.getPhotoservice_url());
        cv.put("extra_img_2", contentItem.getExtra_img2());
        cv.put("extra_img_3", contentItem.getExtra_img3());
        cv.put("publication", contentItem.getPublication());
        cv.put("slug", contentItem.get_slug());
        cv.put("web_url", contentItem.getWeb_url());
        cv.put("url", contentItem.get_url());
        cv.put("source_type", contentItem.getSource_type());
        cv.put("subscription_type", contentItem.getSubscription_type());
        cv.put("is_graphic", contentItem.getIs_graphic() ? 1 : 0);
        cv.put("video_id", contentItem.getVideo_id());
        cv.put("columnist_bio", contentItem.getColumnist_bio());
        cv.put("columnist_email", contentItem.getColumnist_email());
        cv.put("columnist_facebook", contentItem.getColumnist_facebook());
        cv.put("columnist_name", contentItem.getColumnist_name());
        cv.put("columnist_twiter", contentItem.getColumnist_twitter());
        cv.put("columnist_thumbnail", contentItem.getColumnist_thumbnail());
        cv.put("columnist_alt_thumbnail", contentItem.getColumnist_alternate_thumbnail());
        cv.put("child_photo_count", contentItem.getChild_photo_count());
        cv.put("child_video_count", contentItem.getChild_video_count());
        cv.put("is_opinion_editorial", contentItem.getIs_opinion_editorial() ? 1 : 0);
        cv.put("comments_count", contentItem.getComments_count());
        cv.put("geocodes_count", contentItem.getGeocodes_count());
        cv.put("sequence", contentItem.getSequence());
        cv.put("parent_id", contentItem.getParent_id());
        cv.put("section_path", contentItem.getSection_path());
        cv.put("product_affiliate_code", contentItem.getProductAffiliateCode());

        // geoCode
        cv.put("geo_description", contentItem.getGeo_code_description());
        // Doubles are stored as given; a reader on the same row reads them back with getDouble.
        cv.put("geo_latitude", contentItem.getGeo_code_lat());
        cv.put("geo_longitude", contentItem.getGeo_code_lon());

        // Taxonomy
        cv.put("taxonomy", contentItem.getRaw_taxonomy());

        // embedded content
        cv.put("embedded_content", contentItem.getRaw_embedded());

        return cv;
    }


    // Section Item

    public static SectionItem getSectionItemFromCursor(Cursor cursor) {
        // The section table's name column is capitalized as Name, unlike its other columns, and
        // the writer uses the same spelling.
        SectionItem si = new SectionItem();
        si.setName(cursor.getString(cursor.getColumnIndex("Name")));
        si.setId(cursor.getInt(cursor.getColumnIndex("id")));
        si.setMarketId(cursor.getInt(cursor.getColumnIndex("market_id")));
        si.setParentId(cursor.getInt(cursor.getColumnIndex("parent_id")));
        si.setPath(cursor.getString(cursor.getColumnIndex("path")));
        si.setChildCount(cursor.getInt(cursor.getColumnIndex("child_count")));
        si.setAdzone(cursor.getString(cursor.getColumnIndex("ad_zone")));
        // Hidden and prefetch read as true only when the stored integer is exactly 1.
        si.setHidden(cursor.getInt(cursor.getColumnIndex("hidden")) == 1);
        si.setSequence(cursor.getInt(cursor.getColumnIndex("sequence")));
        si.setPrefetch(cursor.getInt(cursor.getColumnIndex("prefetch")) == 1);
        // The raw metadata is kept even when null or empty, so a later write stores exactly what
        // was read.
        String m = cursor.getString(cursor.getColumnIndex("raw_metadata"));
        si.setRawMetadata(m);
        if (m != null && ! m.isEmpty()) {
            try {
                // Unlike the content taxonomy, section metadata must be a JSON array; an object
                // throws and is caught below.
                JSONArray ma = new JSONArray(m);
                si.setMetadata(DSJSONObjectMapping.parseMetadata(ma));
            } catch (JSONException e) {
                // On a parse error the section is still returned with its raw metadata but no
                // parsed metadata.
                e.printStackTrace();
            }
        }

        return si;
    }

    /**
     * Same walk as the content list reader: rows in cursor order, a null cursor gives an empty
     * list, and the cursor is left on its last row.
     */
    public static ArrayList<SectionItem> getSectionItemArrayListFromCursor(Cursor cursor) {
        ArrayList<SectionItem> results = new ArrayList<>();
        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                results.add(getSectionItemFromCursor(cursor));
            }
        }
        return results;
    }

    /**
     * Unlike the content writer, this one includes the id column taken from the object.
     */
    public static ContentValues getDBValuesForSectionItem(SectionItem si) {
        ContentValues cv = new ContentValues();

        cv.put("Name", si.getName());
        cv.put("ad_zone", si.getAdzone());
        // last_updated is written here but the section reader does not read it, so a section
        // loaded from a cursor never has it set by this class.
        cv.put("last_updated", si.getLastUpdated());
        cv.put("path", si.getPath());
        cv.put("child_count", si.getChildCount());
        cv.put("market_id", si.getMarketId());
        cv.put("parent_id", si.getParentId());
        cv.put("id", si.getId());
        // Booleans are put directly; SQLite binding stores them as 1 or 0, which the reader's == 1
        // test turns back into true or false.
        cv.put("hidden", si.isHidden());
        cv.put("sequence", si.getSequence());
        cv.put("prefetch", si.isPrefetch());
        cv.put("raw_metadata", si.getRawMetadata());

        return cv;
    }
    // Taxonomy Item

    public static TaxonomyItem getTaxonomyItemFromCursor(Cursor cursor) {
        // The table has both _id, read as an integer, and Id, read as text; they are different
        // columns and go to different setters.
        TaxonomyItem ti = new TaxonomyItem();
        ti.set_Id(cursor.getInt(cursor.getColumnIndex("_id")));
        ti.setId(cursor.getString(cursor.getColumnIndex("Id")));
        ti.setName(cursor.getString(cursor.getColumnIndex("Name")));
        ti.setWeight(cursor.getInt(cursor.getColumnIndex("Weight")));
        ti.setType(cursor.getString(cursor.getColumnIndex("Type")));
        // Both dates are stored as longs, and the writer puts the same longs back.
        ti.setFirst_article_last_modified(cursor.getLong(cursor.getColumnIndex("first_article_date_modified")));
        ti.setTopic_date_followed(cursor.getLong(cursor.getColumnIndex("topic_date_followed")));

        return ti;
    }

    /**
     * Same walk as the other list readers: cursor order kept, a null cursor gives an empty list.
     */
    public static ArrayList<TaxonomyItem> getTaxonomyItemArrayListFromCursor(Cursor cursor) {
        ArrayList<TaxonomyItem> results = new ArrayList<>();
        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                results.add(getTaxonomyItemFromCursor(cursor));
            }
        }
        return results;
    }

    /**
     * The integer _id is left out; only the text Id and the other fields are written.
     */
    public static ContentValues getDBValuesForTaxonomyItem(TaxonomyItem ti) {
        ContentValues cv = new ContentValues();

        cv.put("Id", ti.getId());
        cv.put("Name", ti.getName());
        cv.put("Weight", ti.getWeight());
        cv.put("Type", ti.getType());
        cv.put("first_article_date_modified", ti.getFirst_article_last_modified());
        cv.put("topic_date_followed", ti.getTopic_date_followed());

        return cv;
    }
}
