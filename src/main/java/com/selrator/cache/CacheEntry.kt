/*
 * Maps a cached response's metadata to and from one row of the Content table. fromCursor reads a
 * row, getContentValues writes one, and DbHelper runs the companion's create and drop statements.
 * Headers share a single column as JSON object text; every other field has a column of its own.
 */
package com.selrator.cache

import android.content.ContentValues
import android.database.Cursor
import org.json.JSONObject

/**
 * One row of the Content table: where a cached body lives and its HTTP metadata.
 */
class CacheEntry(val url: String,
                 val path: String,
                 val softTtl: Long,
                 val ttl: Long,
                 val modified: Long,
                 val eTag: String?,
                 val headers: Map<String, String>) {

    companion object : Table<CacheEntry> {
        val TableName = "Content"
        val UrlColumn = "url"
        val PathColumn = "path"
        val SoftTtlColumn = "softTtl"
        val TtlColumn = "ttl"
        val ModifiedColumn = "modified"
        val ETagColumn = "eTag"
        val HeadersColumn = "headers"

        val Columns = arrayOf(UrlColumn, PathColumn, SoftTtlColumn, TtlColumn, ModifiedColumn, ETagColumn, HeadersColumn)

        /**
         * Columns are found by name, so the query must select all seven or getColumnIndexOrThrow
         * throws. A null headers column gives an empty map, while {"Content-Type":"text/html"}
         * gives one entry.
         */
        override fun fromCursor(cursor: Cursor): CacheEntry {
            val headers = HashMap<String, String>()
            val json = cursor.getString(cursor.getColumnIndexOrThrow(HeadersColumn))
            if (json != null) {
                val headersJson = JSONObject(json)
                // getString turns each JSON value into text, so the map holds only strings.
                headersJson.keys().forEach { headers[it] = headersJson.getString(it) }
            }
            return CacheEntry(
                    cursor.getString(cursor.getColumnIndexOrThrow(UrlColumn)),
                    cursor.getString(cursor.getColumnIndexOrThrow(PathColumn)),
                    cursor.getLong(cursor.getColumnIndexOrThrow(SoftTtlColumn)),
                    cursor.getLong(cursor.getColumnIndexOrThrow(TtlColumn)),
                    cursor.getLong(cursor.getColumnIndexOrThrow(ModifiedColumn)),
                    cursor.getString(cursor.getColumnIndexOrThrow(ETagColumn)),
                    headers)
        }

        /**
         * url and path may not be null, and url, as the primary key, is unique; the other columns
         * may be null.
         */
        override fun getCreateStatements() = listOf("""CREATE TABLE $TableName (
                    |   $UrlColumn TEXT PRIMARY KEY NOT NULL,
                    |   $PathColumn TEXT NOT NULL,
                    |   $SoftTtlColumn INTEGER,
                    |   $TtlColumn INTEGER,
                    |   $ModifiedColumn INTEGER,
                    |   $ETagColumn TEXT,
                    |   $HeadersColumn TEXT
                    |)""".trimMargin())

        override fun getDropStatements() = listOf("DROP TABLE IF EXISTS $TableName")
    }

    /**
     * Fills the given ContentValues, or a new one sized for the seven columns, and returns it, so
     * callers can reuse one object across rows. Keys already in a passed object are overwritten.
     */
    fun getContentValues(contentValues: ContentValues? = null) = (contentValues ?: ContentValues(7)).apply {
        put(UrlColumn, url)
        put(PathColumn, path)
        put(SoftTtlColumn, softTtl)
        put(TtlColumn, ttl)
        put(ModifiedColumn, modified)
        put(ETagColumn, eTag)
        // Written as JSON text, the form fromCursor parses back; an empty map becomes {}.
        put(HeadersColumn, JSONObject(headers as Map<*, *>).toString())
    }
}
