/*
 * Reads PortalSettings and the EditionX, Edition2replica, ReplicaPublication and Customisations
 * values. Only the publications are read from a JSON array and returned as a list. Every result
 * may be null.
 */
package com.sollario.configlib.parser.config

import com.sollario.configlib.model.Customisations
import com.sollario.configlib.model.Edition2replica
import com.sollario.configlib.model.EditionX
import com.sollario.configlib.model.PortalSettings
import com.sollario.configlib.model.ReplicaPublication
import org.json.JSONArray
import org.json.JSONObject

interface IPortalSettingsConfigParser {
    fun parsePortalSettings(node: JSONObject?): PortalSettings?
    fun parseEdition(node: JSONObject?): EditionX?
    fun parseEdition2Replicae(node: JSONObject?): Edition2replica?
    fun parseReplicaPublications(node: JSONArray?): List<ReplicaPublication>?
    fun parseCustomisations(node: JSONObject?): Customisations?
}
