/*
 * Turns the portal settings JSON into PortalSettings one level at a time. parsePortalSettings
 * hands "edition" to parseEdition and "edition2replica" to parseEdition2Replicae, which passes
 * "replicaPublications" to parseReplicaPublications, which in turn sends each entry's
 * "customisations" to parseCustomisations. Every method returns null for a null node, and on any
 * Throwable it reports a ContentException, tagged with the runtime class name, through
 * ReaderManager and then returns null. Inner failures are caught where they happen, so a bad child
 * becomes a null field and the parent is still built.
 */
package com.sollario.configlib.parser.config

import com.sollario.configlib.ConfigInstance
import com.sollario.configlib.model.Customisations
import com.sollario.configlib.model.Edition2replica
import com.sollario.configlib.model.EditionX
import com.sollario.configlib.model.PortalSettings
import com.sollario.configlib.model.ReplicaPublication
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import org.json.JSONArray
import org.json.JSONObject

open class PortalSettingsConfigParser(protected val configInstance: ConfigInstance) : IPortalSettingsConfigParser {
    override fun parsePortalSettings(node: JSONObject?): PortalSettings? {
        node?.let {
            try {
                return PortalSettings(parseEdition(it.optJSONObject("edition")),
                        parseEdition2Replicae(it.optJSONObject("edition2replica")))
            } catch (ex: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
            }
        }
        return null
    }

    override fun parseEdition(node: JSONObject?): EditionX? {
        node?.let {
            try {
                // A missing or non-numeric "defaultplatform" gives optInt's 0, not an exception.
                return EditionX(it.optInt("defaultplatform"))
            } catch (ex: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
            }
        }
        return null
    }

    override fun parseEdition2Replicae(node: JSONObject?): Edition2replica? {
        node?.let {
            try {
                return Edition2replica(parseReplicaPublications(it.optJSONArray("replicaPublications")))
            } catch (ex: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
            }
        }
        return null
    }

    override fun parseReplicaPublications(node: JSONArray?): List<ReplicaPublication>? {
        node?.let {
            try {
                val count = it.length()
                // An empty array returns null, the same as a missing one, not an empty list.
                if (count > 0) {
                    val mutArray = ArrayList<ReplicaPublication>()
                    for (i in 0..count - 1) {
                        val item = it.optJSONObject(i)
                        // Entries that are not JSON objects are skipped, so [obj, 5, obj] yields
                        // two publications.
                        item?.let {
                            mutArray.add(ReplicaPublication(parseCustomisations(item.optJSONObject("customisations")),
                                    item.optString("guid"),
                                    item.optString("name")
                            ))
                        }
                    }
                    mutArray.trimToSize()
                    return mutArray
                }
            } catch (ex: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
            }
        }
        return null
    }

    override fun parseCustomisations(node: JSONObject?): Customisations? {
        // This class always returns null here, so every ReplicaPublication built above gets null
        // customisations unless a subclass overrides this method.
        return null
    }
}
