/*
 * Reads the archive array, its items and the supplement group GUIDs, each from a nullable JSON
 * array.
 */
package com.sollario.configlib.parser.config

import com.sollario.configlib.model.Archive
import com.sollario.configlib.model.Item
import org.json.JSONArray

interface IArchiveConfigParser {
    fun parseArchive(node: JSONArray?): List<Archive>?
    fun parseArchiveItems(node: JSONArray?): List<Item>?
    fun parseSupplementGroupGuids(node: JSONArray?): List<String>?
}
