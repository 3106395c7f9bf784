/*
 * Builds a Replica from one JSON object. It returns null for a null node, and after reporting any
 * Throwable through ReaderManager it also returns null.
 */
package com.sollario.configlib.parser.config

import com.sollario.configlib.ConfigInstance
import com.sollario.configlib.model.Replica
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import org.json.JSONObject

open class ReplicaConfigParser(protected val configInstance: ConfigInstance): IReplicaConfigParser {
    /**
    * Parses the replica settings from Config
    *
    * @param node JSONObject containing the replica settings
    *
    * @return [Replica] or Null
    */
    override fun parseReplica(node: JSONObject?): Replica? {
        node?.let {
            try {
                // The arguments are positional, so their order must match the Replica constructor;
                // "isLocked" and "islocked" are read as two separate keys, and each is false when
                // absent.
                return Replica(
                        it.optBoolean("hidefittowidthbuttonphone"),
                        it.optInt("imagewidth"),
                        it.optInt("imagewidthlow"),
                        it.optBoolean("isLocked"),
                        it.optBoolean("islocked"),
                        it.optString("name"),
                        it.optString("pubguid"))
            } catch (ex: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
            }
        }
        return null
    }
}
