/*
 * Reads the replica object into a nullable Replica.
 */
package com.sollario.configlib.parser.config

import com.sollario.configlib.model.Replica
import org.json.JSONObject

interface IReplicaConfigParser {
    fun parseReplica(node: JSONObject?): Replica?
}
