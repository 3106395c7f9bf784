/*
 * Converts the archive array of a JSON configuration into Archive models. Each archive's "items"
 * array is passed to parseArchiveItems, and its "supplementgroupguids" array to
 * parseSupplementGroupGuids. Every method catches any Throwable, reports it through ReaderManager
 * as a ContentException, and returns null, so a failure in a nested list leaves only that field
 * null.
 */
package com.sollario.configlib.parser.config

import com.sollario.configlib.ConfigInstance
import com.sollario.configlib.model.Archive
import com.sollario.configlib.model.Item
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import org.json.JSONArray

class ArchiveConfigParser(protected val configInstance: ConfigInstance) :
        IArchiveConfigParser
{

    // Returns one Archive per object element, skipping non-object elements. A null or empty array
    // gives null.
    override fun parseArchive(node: JSONArray?): List<Archive>?
    {
        try {
            if (node?.length() != null && node.length() > 0) {
                val archives = ArrayList<Archive>()
                var archive: Archive
                for (i in 0 until node.length()) {
                    // dateSelectorStartDate uses an explicit null fallback, so an absent key gives
                    // null instead of the empty string the other string fields get. archiveLimit
                    // and id default to 0.
                    node.optJSONObject(i)?.let { item ->

                        archive = Archive(
                            archiveLimit = item.optInt("archivelimit"),
                            id = item.optInt("id"),
                            items = parseArchiveItems(item.optJSONArray("items")),
                            layout = item.optString("layout"),
                            name = item.optString("name"),
                            supplementGroupGuids = parseSupplementGroupGuids(item.optJSONArray("supplementgroupguids")),
                            dateSelectorStartDate = item.optString("dateselectorstartdate", null)
                        )

                        archives.add(archive)
                    }
                }
                archives.trimToSize()
                return archives
            }
        } catch (t: Throwable) {
            // Report to log library
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    t
                )
            )
        }
        return null
    }

    // Builds an Item from each object element of an archive's "items" array. A null or empty array
    // gives null.
    override fun parseArchiveItems(node: JSONArray?): List<Item>?
    {
        try {
            if (node?.length() != null && node.length() > 0) {
                val items = ArrayList<Item>()
                var item: Item
                for (i in 0 until node.length()) {
                    // Both "isLocked" and "islocked" are read, into separate fields, so either
                    // spelling in the JSON is captured. Each defaults to false when absent.
                    node.optJSONObject(i)?.let { node ->

                        item = Item(
                            applicationGUID = node.optString("applicationGUID"),
                            defaultLockstate = node.optBoolean("defaultlockstate"),
                            guid = node.optString("guid"),
                            isLocked = node.optBoolean("isLocked"),
                            isLockedOld = node.optBoolean("islocked"),
                            name = node.optString("name"),
                            type = node.optString("type"),
                            domain = node.optString("publishedJsonDomain"),
                            datePicker = node.optBoolean("datepicker"),
                            logo = node.optString("logo"),
                            trackingName = node.optString("trackingName"),
                            nameOverride = node.optString("nameoverride"),
                            coverType = node.optString("covertype"),
                        )

                        items.add(item)
                    }
                }
                items.trimToSize()
                return items
            }
        } catch (t: Throwable) {
            // Report to log library
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    t
                )
            )
        }
        return null
    }

    // Reads every element as a string, so the list length matches the array length. A null or
    // empty array gives null.
    override fun parseSupplementGroupGuids(node: JSONArray?): List<String>?
    {
        try {
            if (node?.length() != null && node.length() > 0) {
                val groupIds = ArrayList<String>()
                for (i in 0 until node.length()) {
                    groupIds.add(node.optString(i))
                }
                groupIds.trimToSize()
                return groupIds
            }
        } catch (t: Throwable) {
            // Report to log library
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    t
                )
            )
        }
        return null
    }
}
