package com.cyvarix.next.data;

import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.EmbeddedContent;
import com.cyvarix.next.data.dataobjects.LayoutItem;
import com.cyvarix.next.data.dataobjects.Metadata;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.data.dataobjects.Taxonomy;
import com.cyvarix.next.data.dataobjects.TaxonomyItem;
import com.cyvarix.next.data.dataobjects.TaxonomyType;
import com.cyvarix.next.util.JSONUtilities;
import com.cyvarix.next.util.TextUtil;
import com.cyvarix.next.util.TimeUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to provide simple helper methods to parse JSON data objects into our
 * DataObjects
 */
public final class DSJSONObjectMapping {

	/**
	 * Simple method to create a new ContentItem object from a LayoutItem
	 * instance
	 * 
	 * @param layoutItem
	 *            the layoutItem to use for the creation of the content item
	 * @return the content item with basic fields set, but no children, MetaData
	 *         etc. It is marked as incomplete.
	 */
	public static ContentItem createContentItemFromLayoutItem(LayoutItem layoutItem) {
		// Only the fields carried by the layout are copied, and the item is flagged incomplete
		// until its full content is parsed.
		ContentItem newItem = new ContentItem();
		newItem.setIs_incomplete(true);
		newItem.set_last_modified(layoutItem.last_modified);
		newItem.set_type(ContentItem.getTypeForString(layoutItem.type));
		newItem.set_title(layoutItem.title);
		newItem.set_content_id(layoutItem.id);
		newItem.set_brief(layoutItem.description);
		return newItem;
	}

	/**
	 * accept an ArrayList of layout items and return a arraylist of resulting
	 * content items
	 * 
	 * @param layoutItems
	 * @param parentId
	 * @return
	 */
	public static ArrayList<ContentItem> createContentItemsFromLayoutItems(
			ArrayList<LayoutItem> layoutItems, String parentId) {
		ArrayList<ContentItem> newItems = new ArrayList<ContentItem>();
		int loop = 0;
		for (LayoutItem li : layoutItems) {
			ContentItem ci = createContentItemFromLayoutItem(li);
			// The sequence is the 0-based position in the layout list. For example, the third
			// layout item gets 2.
			ci.setSequence(loop);
			ci.setParent_id(parentId);
			newItems.add(ci);
			loop++;
		}
		return newItems;
	}

	/**
	 * accepts a parents layout item array, and its current child content items,
	 * and creates
	 * an array of content items from the layout, and merges current items where
	 * the ID's and timestamps match.
	 * 
	 * @param layoutItems
	 * @param childItems
	 * @param parentId
	 * @return
	 */
	public static synchronized ArrayList<ContentItem> createIncompletesAndMergeContentItems(
			ArrayList<LayoutItem> layoutItems, ArrayList<ContentItem> childItems, String parentId) {
		int numLayout = layoutItems.size();
		int numChildren = childItems.size();
		ArrayList<ContentItem> newItems = new ArrayList<ContentItem>();
		for (int loop = 0; loop < numLayout; loop++) {
			LayoutItem li = layoutItems.get(loop);
			ContentItem ci = createContentItemFromLayoutItem(li);
			// With no current children there is nothing to reuse, so every item stays incomplete.
			if (numChildren > 0) {
				ContentItem existing = getExistingItem(childItems, ci.get_content_id());
				// The existing instance is reused only when both the content id and the
				// last-modified timestamp match. Otherwise the fresh, incomplete item from the
				// layout replaces it. A reused item keeps its loaded data, but its sequence and
				// parent id are overwritten in place below.
				if (existing != null && ci.get_last_modified() == existing.get_last_modified()) {
					// unchanged item, keep the existing one
					ci = existing;
				}
			}
			ci.setSequence(loop);
			ci.setParent_id(parentId);
			newItems.add(ci);
		}
		return newItems;
	}

	private static ContentItem getExistingItem(ArrayList<ContentItem> exItems, String id) {
		ContentItem result = null;
		for (ContentItem ce : exItems) {
			// A linear scan where the first match wins. Returns null when no child has this id.
			if (ce.get_content_id().equals(id)) {
				result = ce;
				break;
			}
		}
		return result;
	}

	/**
	 * Keys are matched case-insensitively, and unknown keys are ignored. If the same key appears
	 * twice, the later entry overwrites the earlier one. The item is updated in place and also
	 * returned.
	 */
	public static ContentItem handleMetadataParse(ContentItem item, Metadata meta) {
		if (meta.getKey().equalsIgnoreCase("LastModifiedTime")) {
			item.set_last_modified(TimeUtilities.getTimestampFromISO8601String((meta.getValue())));
		} else if (meta.getKey().equalsIgnoreCase("CreateTime")) {
			item.set_created_on(TimeUtilities.getTimestampFromISO8601String(meta.getValue()));
		} else if (meta.getKey().equalsIgnoreCase("Url")) {
			item.set_url(meta.getValue());
		} else if (meta.getKey().equalsIgnoreCase("AlternateThumbnailUrl")) {
			item.setAlternate_thumbnail_url(meta.getValue());
		} else if (meta.getKey().equalsIgnoreCase("ThumbnailUrl")) {
			item.setThumbnail_url(meta.getValue());
		} else if (meta.getKey().equalsIgnoreCase("Publication")) {
			item.setPublication(meta.getValue());
		} else if (meta.getKey().equalsIgnoreCase("SourceType")) {
			item.setSource_type(meta.getValue());
		} else if (meta.getKey().equalsIgnoreCase("SubscriptionType")) {
			item.setSubscription_type(meta.getValue());
		} else if (meta.getKey().equalsIgnoreCase("WebUrl")) {
			item.setWeb_url(meta.getValue());
		} else if (meta.getKey().equalsIgnoreCase("Body")) {
			item.set_body(TextUtil.curlQuotes(meta.getValue()));
		} else if (meta.getKey().equalsIgnoreCase("KickerText")) {
			item.setKicker_text(meta.getValue());
		} else if (meta.getKey().equalsIgnoreCase("PhotoServiceImageUrl")) {
			item.setPhotoservice_url(meta.getValue());
		} else if (meta.getKey().equalsIgnoreCase("Dateline")) {
			item.set_dateline(meta.getValue());
		}
		return item;
	}

	/**
	 * parse a content item into the internal domain object
	 * 
	 * @param jsonObject
	 *            a JSONObject containing content item information
	 * @param parentId
	 * 
	 * @return the new ContentItem object
	 */
	public static ContentItem parseContentItem(JSONObject jsonObject, String parentId) {
		return parseGenericContentItem(jsonObject, parentId);
	}

	/**
	 * parse a JSON content array into the internal domain object
	 * 
	 * @param resultObject
	 * @param parentId
	 * @return the new ContentItem array
	 */
	public static ArrayList<ContentItem> parseContentJSONArray(JSONObject resultObject,
			String parentId) {
		// Static synchronized methods lock this same class object. The nested call below therefore
		// re-enters the lock already held instead of blocking.
		synchronized (DSJSONObjectMapping.class) {
			// only one thread at a time should go into this block, to avoid
			// conflicts with higher level merge methods
			return parseContentJSONArray(resultObject, parentId, null);
		}
	}

	/**
	 * overloaded version of parseContentJSONArray that returns items, and in a
	 * single sync
	 * block passes in the parent object as well to update the childCount in a
	 * single block
	 * too
	 * 
	 * @param resultObject
	 * @param parentId
	 * @param parent
	 * @return
	 */
	public static synchronized ArrayList<ContentItem> parseContentJSONArray(JSONObject resultObject,
			String parentId, ContentItem parent) {
		ArrayList<ContentItem> items = new ArrayList<ContentItem>();

		try {
			if (parent != null) {
				// The child count is set from TotalCount even when Items is absent, so it can be
				// non-zero with no items returned.
				parent.setChild_count(JSONUtilities.getIntegerElement(resultObject, "TotalCount"));
			}

			// this may be null, handled below
			JSONArray jsonArray = resultObject.optJSONArray("Items");
			if (jsonArray != null) {
				for (int loop = 0; loop < jsonArray.length(); loop++) {
					JSONObject current = jsonArray.getJSONObject(loop);
					ContentItem item = parseContentItem(current, parentId);
					items.add(item);

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// return whatever was parsed before the exception was thrown
		}
		return items;
	}

	/**
	 * create an EmbeddedContent object from the embedded object contained
	 * within the JSON for a singular ContentItem
	 * 
	 * @param embedded
	 * @param parentId
	 * @return
	 */
	public static EmbeddedContent parseEmbeddedContent(JSONObject embedded, String parentId) {
		EmbeddedContent ec = new EmbeddedContent();
		// items are mandatory
		JSONArray items = JSONUtilities.getJsonArray(embedded, "Items");
		// parse items
		ContentItem[] itemsArray = new ContentItem[items.length()];
		for (int loop = 0; loop < items.length(); loop++) {
			ContentItem item = parseContentItem(
					JSONUtilities.getJsonObjectFromArray(items, loop), parentId);

			itemsArray[loop] = item;
		}
		JSONArray layout = JSONUtilities.getJsonArray(embedded, "Layout");
		// Layout entries lacking Id or Type are dropped, so this array can be shorter than the
		// JSON Layout array.
		ArrayList<LayoutItem> llayout = layout != null ? parseLayoutJSONArray(layout)
				: new ArrayList<LayoutItem>();
		LayoutItem[] layoutArray = llayout.toArray(new LayoutItem[llayout.size()]);
		ec.setEmbeddedContentItems(itemsArray);
		ec.setLayoutItems(layoutArray);
		ec.setTimestamped(JSONUtilities.getTimestampFromStringElement(embedded, "Timestamped"));
		return ec;
	}

	/**
	 * utility method to update a contentItem instance with the parsed embedded
	 * content object (if present). This will create a full complex
	 * EmbeddedContent object and set it into the passed in ContentItem
	 * 
	 * @param ci
	 *            the content item to update
	 * @param source
	 *            the raw JSONObject with the embedded content in it
	 * @return the updated ContentItem object
	 */
	private static ContentItem parseEmbeddedContentForContentItem(ContentItem ci, JSONObject source) {
		JSONObject embedded = JSONUtilities.getJsonObject(source, "EmbeddedContent");
		if (embedded != null) {
			EmbeddedContent ec = DSJSONObjectMapping.parseEmbeddedContent(embedded,
					ci.get_content_id());
			// The raw JSON is stored alongside the parsed object.
			ci.setRaw_embedded(embedded.toString());
			ci.setEmbeddedContent(ec);
		}
		return ci;

	}

	/**
	 * The order of these steps matters. Metadata is applied first because it sets the source type
	 * that the ChildContent block below reads. The content id is set before ChildContent is
	 * parsed, so the children get this item's id as their parent id.
	 */
	public static ContentItem parseGenericContentItem(JSONObject jsonObject, String parentId) {
		ContentItem item = new ContentItem();
		item.setParent_id(parentId);
		// parse the meta data and apply it to the item
		item = parseMetadataForContentItem(item, jsonObject);
		// parse embedded content if found
		item = parseEmbeddedContentForContentItem(item, jsonObject);
		// parse the taxonomy and apply it to the item
		item = parseTaxonomyForContentItem(item, jsonObject);
		// parse the section information and apply it to the item
		item = parseSectionForAffiliate(item, jsonObject);
		// get geocodes
		item = parseGeoCodes(item, jsonObject);

		item.set_type(ContentItem.getTypeForString(JSONUtilities.getStringElement(jsonObject,
				"Type")));
		item.setMime_type(JSONUtilities.getStringElement(jsonObject, "MimeType"));
		// The sequence comes from the JSON. parseContentJSONArray does not renumber items.
		item.setSequence(JSONUtilities.getIntegerElement(jsonObject, "Sequence"));
		// map down the root level data into the object
		item.set_brief(JSONUtilities.getStringElement(jsonObject, "Description"));
		item.set_title(JSONUtilities.getStringElement(jsonObject, "Title"));
		item.set_content_id(JSONUtilities.getStringElement(jsonObject, "Id"));
		item.set_credit(JSONUtilities.getStringElement(jsonObject, "Credit"));

		// set both timestamp and pub_date
		item.set_pub_date(JSONUtilities.getTimestampFromStringElement(jsonObject, "DisplayTime"));
		// The same DisplayTime value feeds both the pub date and the timestamp.
		item.set_timestamp(JSONUtilities.getTimestampFromStringElement(jsonObject, "DisplayTime"));

		// get child
		JSONObject childContentObject = JSONUtilities.getJsonObject(jsonObject, "ChildContent");
		if (childContentObject != null) {
			try {
				int childCount = Integer.parseInt(childContentObject.getString("TotalCount"));
				item.setChild_count(childCount);
				// The child count is copied into the photo or video count only for these two
				// source types. Any other source type sets only child_count.
				if (item.getSource_type() != null) {
					if (item.getSource_type().equalsIgnoreCase("photogallery")) {
						item.setChild_photo_count(item.getChild_count());
					} else if (item.getSource_type().equalsIgnoreCase("premiumvideoplaylist")) {
						item.setChild_video_count(item.getChild_count());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The Items array here is parsed even when TotalCount failed to parse. Each child goes
			// through parseGenericContentItem again, so nested ChildContent recurses as deep as
			// the JSON nests.
			ArrayList<ContentItem> children = parseContentJSONArray(childContentObject,
					item.get_content_id());
			// An empty child list leaves the child array unset instead of storing a zero-length
			// array.
			if (children.size() > 0) {
				item.set_childContentItems(children.toArray(new ContentItem[children.size()]));
			}
		}
		return item;
	}

	/**
	 * send in content item that is populated with other basic data, and get the
	 * Geocode data parsed and set (optional)
	 * 
	 * @param ci
	 * @param source
	 * @return
	 */
	private static ContentItem parseGeoCodes(ContentItem ci, JSONObject source) {
		// Only the first geocode is used, and any further entries are ignored.
		JSONArray array = JSONUtilities.getJsonArray(source, "Geocodes");
		if (array != null && array.length() > 0) {
			// for now, just get the top objects geocodes
			JSONObject gc = JSONUtilities.getJsonObjectFromArray(array, 0);
			ci.setGeo_code_description(JSONUtilities.getStringElement(gc, "Description"));
			ci.setGeo_code_lat(JSONUtilities.getDoubleElement(gc, "Lat"));
			ci.setGeo_code_lon(JSONUtilities.getDoubleElement(gc, "Lon"));
		}
		return ci;
	}

	private static LayoutItem parseLayoutItem(JSONObject source) {

		LayoutItem item = null;
		if (source != null) {

			// initializing pieces we are interested in to null
			String title = null;
			String description = null;
			String type = source.optString("Type", null);
			String id = source.optString("Id", null);
			long last_modified_time = TimeUtilities.getTimestampFromISO8601String(source.optString(
					"LastModifiedTime", null));

			// overrides are an array
			JSONArray overrides = source.optJSONArray("Overrides");
			if (overrides != null) {
				// this is an array of metadata objects (key, value)
				List<Metadata> metadata = DSJSONObjectMapping.parseMetadata(overrides);
				if (metadata != null) {
					// pull out overrides for title and description keys
					for (Metadata meta : metadata) {
						// For a repeated Title or Description key, the last override wins.
						if (meta.getKey().equalsIgnoreCase("Title")) {
							title = meta.getValue();
						} else if (meta.getKey().equalsIgnoreCase("Description")) {
							description = meta.getValue();
						}
					}// end for each loop to parse the metadata on a layout item
				}// end if(metadata exists)
			}// end if(overrides exists)

			// Returns null unless both Id and Type are present. parseLayoutItems skips these
			// nulls.
			if (id != null && type != null) {
				item = new LayoutItem(id, type, title, last_modified_time, description);
			}
		}// end if(the source Object is non-null)

		return item;
	}

	public static synchronized ArrayList<LayoutItem> parseLayoutItems(JSONArray items)
			throws JSONException {
		ArrayList<LayoutItem> layoutItemList = new ArrayList<LayoutItem>();
		for (int loop = 0; loop < items.length(); loop++) {
			JSONObject current = items.getJSONObject(loop);
			LayoutItem li = parseLayoutItem(current);
			if (li != null) {
				layoutItemList.add(li);
			}
		}

		return layoutItemList;

	}// end method to get all layout items for the internal data structure

	/**
	 * parses a JSON layout array into the internal representation of layout
	 * items
	 * 
	 * @param layout
	 * @return
	 */
	public static synchronized ArrayList<LayoutItem> parseLayoutJSONArray(JSONArray layout) {
		ArrayList<LayoutItem> items = new ArrayList<LayoutItem>();
		try {
			// If any layout entry is not a JSON object, the exception skips this assignment. The
			// result is then the empty list, and entries parsed before the bad one are discarded.
			items = parseLayoutItems(layout);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * given the dynamic ds spec that is a JSONObject and has keys of key and
	 * value, parse a new Metadata object representing that data, and return
	 * 
	 * @param metadata
	 * @return
	 */
	public static Metadata parseMetadata(JSONObject metadata) {
		Metadata newMetadata;
		if (metadata == null) {
			// exit, invalid data to parse
			newMetadata = null;
		} else {
			// A missing Key, Value or MimeType becomes an empty string. Such an entry never
			// matches a key in handleMetadataParse.
			String key = metadata.has("Key") ? JSONUtilities.getStringElement(metadata, "Key")
					: "";
			String value = metadata.has("Value") ? JSONUtilities.getStringElement(metadata, "Value")
					: "";
			String mimetype = metadata.has("MimeType") ? JSONUtilities.getStringElement(metadata,
					"MimeType") : "";
			newMetadata = new Metadata(key, value, mimetype);

		}
		return newMetadata;
	}

	/**
	 * takes in a JSONArray of metadata objects (raw JSON) , and return them as
	 * a List<Metadata> metadata parsed objects
	 * 
	 * @param metadataArray
	 * @return
	 */
	public static List<Metadata> parseMetadata(JSONArray metadataArray) {
		List<Metadata> metadatas;
		if (metadataArray == null) {
			metadatas = null;
		} else {

			// this is an array of metadata objects (key, value)
			metadatas = new ArrayList<Metadata>();

			// A single non-object entry sets the whole result to null rather than returning a
			// partial list. Callers treat null as no metadata.
			for (int loop = 0; loop < metadataArray.length(); loop++) {
				JSONObject current = null;
				try {
					current = metadataArray.getJSONObject(loop);
				} catch (JSONException e1) {
					e1.printStackTrace();
					// return null as this is a fatal error if it happens
					metadatas = null;
					break;
				}
				if (current != null) {
					// if the object was fetched above, continue
					Metadata newMetadata = parseMetadata(current);
					if (newMetadata != null)
						// if the metadata was parsed and not null, append it to
						// the array
						metadatas.add(newMetadata);
				}
			}
		}

		return metadatas;

	}

	public static List<Metadata> parseMetadata(JSONObject source, String fieldKey) {
		List<Metadata> metadata = null;
		if (source != null && fieldKey != null) {
			if (source.has(fieldKey)) {

				JSONArray metadataArray = null;
				try {
					// A field that exists but is not an array gives null, the same as a missing
					// field.
					metadataArray = source.getJSONArray(fieldKey);
				} catch (JSONException e1) {
					e1.printStackTrace();
					// value assigned above is returned on exit case
					return metadata;
				}

				metadata = parseMetadata(metadataArray);

			}// end if source json has fieldKey to look for
		}// end if source json and fieldKey were non-null
		return metadata;
	}

	/**
	 * given an object, parse the meta data out of it, and update a ContentItem
	 * object, return the updated object
	 * 
	 * @param item
	 * @param source
	 * @return
	 */
	private static ContentItem parseMetadataForContentItem(ContentItem item, JSONObject source) {
		// this is an array of metadata objects (key, value)
		List<Metadata> meta = parseMetadata(source, "MetaData");
		if (meta != null) {
			for (Metadata m : meta) {
				item = handleMetadataParse(item, m);
			}

		}

		// These thumbnail sizes are always fixed at 100 by 100, whatever the metadata holds.
		item.set_thumbnail_width(100);
		item.set_thumbnail_height(100);
		item.set_lead_thumbnail_width(100);
		item.set_lead_thumbnail_height(100);

		return item;

	}// end method to parse metadata

	/**
	 * simple parse method to iterate a element, parsing out all values from the
	 * Key and Value fields, returning a HashMap<String, String> containing all
	 * the found keypairs
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	public static HashMap<String, String> parseProfileKeys(JSONObject jsonObject)
			throws JSONException {
		HashMap<String, String> mappings = new HashMap<String, String>();
		JSONArray metas = jsonObject.getJSONArray("MetaData");
		for (int loop = 0; loop < metas.length(); loop++) {
			JSONObject o = metas.getJSONObject(loop);
			// Throws if an entry lacks Key or Value. A repeated key keeps the last value.
			mappings.put(o.getString("Key"), o.getString("Value"));
		}
		return mappings;
	}

	private static ContentItem parseSectionForAffiliate(ContentItem item, JSONObject source) {
		JSONObject section = JSONUtilities.getJsonObject(source, "Section");
		// if section == null then the String/Number will be null too
		item.setSection_path(JSONUtilities.getStringElement(section, "Path"));
		item.setProductAffiliateCode(JSONUtilities.getStringElement(section,
				"ProductAffiliateCode"));
		return item;
	}

	public static SectionItem parseSectionItem(JSONObject section) {
		SectionItem item = new SectionItem();
		item.setAdzone(JSONUtilities.getStringElement(section, "AdZone"));
		item.setChildCount(JSONUtilities.getIntegerElement(section, "ChildCount"));
		item.setHidden(JSONUtilities.getBooleanElement(section, "Hidden"));
		item.setId(JSONUtilities.getIntegerElement(section, "Id"));
		item.setMarketId(JSONUtilities.getIntegerElement(section, "MarketId"));
		item.setName(JSONUtilities.getStringElement(section, "Name"));
		item.setParentId(JSONUtilities.getIntegerElement(section, "ParentId"));
		item.setPath(JSONUtilities.getStringElement(section, "Path"));
		item.setSequence(JSONUtilities.getIntegerElement(section, "Sequence"));
		item.setUserOrder(item.getSequence());
		item.setActive(true);

		JSONArray metaData = JSONUtilities.getJsonArray(section, "MetaData");
		if (metaData != null) {
			item.setRawMetadata(metaData.toString());
			List<Metadata> meta = parseMetadata(metaData);
			if (meta != null) {
				for (Metadata m : meta) {
					item.addMetadata(m);
				}
			}
		}
		return item;
	}

	public static ArrayList<SectionItem> parseSectionsJSONArray(JSONArray items)
			throws JSONException {
		ArrayList<SectionItem> theSections = new ArrayList<SectionItem>();
		for (int loop = 0; loop < items.length(); loop++) {
			JSONObject current = items.getJSONObject(loop);
			SectionItem section = parseSectionItem(current);
			// Sections whose id comes back as -1 are left out.
			if (section.getId() != -1) {
				theSections.add(section);
			}
		}
		return theSections;
	}

	/**
	 * parse the JSON data representing a taxonomy object and create a new
	 * domain Taxonomy object for it
	 * 
	 * @param source
	 * @return
	 */
	public static Taxonomy parseTaxonomy(JSONObject source) {
		Taxonomy tax = new Taxonomy();
		Iterator<String> keys = source.keys();
		// One slot per key. typeIndex advances once per key, so every slot is filled.
		TaxonomyType[] types = new TaxonomyType[source.length()];
		int typeIndex = 0;
		while (keys.hasNext()) {
			// create the Taxonomy item type
			String key = keys.next();
			TaxonomyType type = new TaxonomyType();
			types[typeIndex] = type;
			types[typeIndex].setTypeOfTaxonomy(key);
			// now we know the type, create an array of all those items
			JSONArray typesArray = JSONUtilities.getJsonArray(source, key);
			// Each taxonomy key maps to an array of items, and every item also records its key as
			// its type.
			TaxonomyItem[] items = new TaxonomyItem[typesArray.length()];
			for (int loop = 0; loop < typesArray.length(); loop++) {
				JSONObject ti = JSONUtilities.getJsonObjectFromArray(typesArray, loop);
				TaxonomyItem i = new TaxonomyItem();
				i.setId(JSONUtilities.getStringElement(ti, "Id"));
				i.setName(JSONUtilities.getStringElement(ti, "Name"));
				i.setWeight(JSONUtilities.getIntegerElement(ti, "Weight"));
				i.setType(key);
				items[loop] = i;
			}
			// tack on the taxonomy items to the type
			types[typeIndex].set_taxonomyItems(items);
			typeIndex++;
		}

		tax.set_taxonomyTypes(types);
		return tax;
	}

	/**
	 * takes the field "Taxonomy" and parses the Object within it
	 * 
	 * @param item
	 * @param source
	 * @return
	 */
	private static ContentItem parseTaxonomyForContentItem(ContentItem item, JSONObject source) {
		JSONObject taxonomy = JSONUtilities.getJsonObject(source, "Taxonomy");
		if (taxonomy != null) {
			Taxonomy tax = DSJSONObjectMapping.parseTaxonomy(taxonomy);
			item.setRaw_taxonomy(taxonomy.toString());
			item.setTaxonomy(tax);
		}
		return item;

	}

}
