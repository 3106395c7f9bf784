/*
 * Caches responses as files in an images directory, with one SQLite row of metadata per key and a
 * second table of key-to-key references. put writes the entry's bytes to a file, or copies the
 * file named by a location header, then upserts the row. get reads the row back and returns either
 * the file's bytes or, for image content types, the file's path plus a location header.
 * markRefreshNeeded adds a key to a shared set so that the next get misses once. cleanUp drops
 * expired rows that no reference points at, then deletes files that no row points at.
 */
package com.selrator.cache

import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.lorvalor.android.volley.Cache
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader
import java.io.Reader
import java.util.Collections

class DbCacheManager @JvmOverloads constructor(
        private val context: Context,
        private val imagesDir: File,
        private val dbHelper: SQLiteOpenHelper = DbHelper(context, Name, Version)) : CacheManager, Cache {

    companion object {

        const val Name = "ContentDb"
        const val Version = 3

        private val ContentTypeHdr = "Content-Type"
        private val VolleyLocationHeader = "Volley-Location"

        /**
         * Keeps only the media type before the first ";", so "image/png; q=1" gives "image/png";
         * the lookup needs the exact key "Content-Type", and a missing header gives null.
         */
        private fun extractContentType(headers: Map<String, String>) = headers[ContentTypeHdr]?.split(";")?.get(0)

        /**
         * Lowercasing makes "Image/PNG" count as an image; a null content type is not an image.
         */
        private fun isImage(contentType: String?) = contentType?.lowercase()?.startsWith("image/") ?: false
    }

    /**
     * Keys marked by markRefreshNeeded; get and put remove them, and the synchronized wrapper
     * keeps adds and removes from different threads from interleaving.
     */
    private val ignoredCacheValues = Collections.synchronizedSet(mutableSetOf<String?>())

    private fun getCacheEntry(key: String): CacheEntry? {
        return transaction {
            // The limit of "1" reads at most one row, and a key with no row gives null.
            query(CacheEntry.TableName, CacheEntry.Columns,
                    "${CacheEntry.UrlColumn} = ?",
                    arrayOf(key),
                    null, null, null,
                    "1").use {
                return@transaction if (it.moveToFirst()) CacheEntry.fromCursor(it) else null
            }
        }
    }

    private fun getDb() = dbHelper.writableDatabase

    private fun getImagesDir(): File {
        if (!imagesDir.exists()) {
            imagesDir.mkdirs()
        }

        return imagesDir
    }

    /**
     * setTransactionSuccessful runs only if the action returns normally, so a throw, or a
     * non-local return from the inline lambda as in put, makes endTransaction roll everything
     * back.
     */
    private inline fun <R> transaction(action: SQLiteDatabase.() -> R): R {
        getDb().beginTransaction()
        try {
            val result = getDb().action()
            getDb().setTransactionSuccessful()
            return result
        } finally {
            getDb().endTransaction()
        }
    }

    override fun addReferences(fromKey: String, toKeys: List<String>) {
        transaction {
            toKeys.forEach {
                // Reference's primary key is the (from, to) pair, so CONFLICT_IGNORE silently
                // skips pairs that are already stored.
                insertWithOnConflict(Reference.TableName, null, Reference(fromKey, it).getContentValues(),
                        SQLiteDatabase.CONFLICT_IGNORE)
            }
        }
    }

    override fun cleanUp() {
        transaction {
            // Removes rows whose ttl, compared as epoch milliseconds, has passed, unless some
            // reference still targets their url.
            execSQL("""
                    |DELETE FROM ${CacheEntry.TableName}
                    |   WHERE
                    |       ${CacheEntry.TtlColumn} < ${System.currentTimeMillis()}
                    |       AND ${CacheEntry.UrlColumn} NOT IN (
                    |		    SELECT DISTINCT ${Reference.ToColumn} FROM ${Reference.TableName}
                    |	    )
                    |""".trimMargin())
        }

        // This second pass deletes orphaned files; it compares exact path strings, and put stores
        // absolutePath, so a file survives only when its listed path equals that stored form.
        getImagesDir().listFiles()?.forEach { file ->
            transaction {
                query(CacheEntry.TableName, CacheEntry.Columns,
                        "${CacheEntry.PathColumn}=${DatabaseUtils.sqlEscapeString(file.path)}",
                        null, null, null, null, null)
                        .use {
                            if (it.count == 0) {
                                file.delete()
                            }
                            it.close()
                        }
            }
        }
    }

    override fun clear() {}

    override fun get(key: String?): Cache.Entry? {
        if (key == null) {
            return null
        }

        // remove returns true only when the key was present, so a marked key misses exactly once
        // and is then unmarked.
        if (ignoredCacheValues.remove(key)) {
            return null
        }

        val cacheEntry = getCacheEntry(key) ?: return null
        val file = File(cacheEntry.path)
        // A row whose file is gone, or is a directory, counts as a miss.
        if (!file.exists() || file.isDirectory) {
            return null
        }
        return Cache.Entry().apply {
            softTtl = cacheEntry.softTtl
            ttl = cacheEntry.ttl
            serverDate = cacheEntry.modified
            etag = cacheEntry.eTag

            // Copying the headers keeps the added location header out of cacheEntry's own map.
            val headers = HashMap(cacheEntry.headers)
            // For images, data holds the bytes of the path string, e.g. "/dir/2p", not the image;
            // put recognises this through the location header and copies from that path.
            data = if (isImage(extractContentType(headers))) {
                headers[VolleyLocationHeader] = file.path
                file.path.toByteArray()
            } else {
                file.inputStream().use { it.readBytes() }
            }

            responseHeaders = headers
        }
    }

    override fun getReferences(fromKey: String): List<String> {
        return transaction {
            // Ordering by rowid returns the targets in insertion order.
            query(Reference.TableName, Reference.Columns,
                    "${Reference.FromColumn} = ?",
                    arrayOf(fromKey),
                    null, null, Reference.RowId).use {
                val references = ArrayList<String>()
                while (it.moveToNext()) {
                    references.add(Reference.fromCursor(it).to)
                }
                references
            }
        }
    }

    override fun hasCache(key: String?): Boolean {
        if (key == null) {
            return false
        }

        // This checks only the row and its ttl; unlike get, it ignores the marked keys and whether
        // the file exists.
        return transaction {
            query(CacheEntry.TableName, arrayOf(CacheEntry.UrlColumn),
                    "${CacheEntry.UrlColumn} = ? AND ${CacheEntry.TtlColumn} > ${System.currentTimeMillis()}",
                    arrayOf(key),
                    null, null, null,
                    "1").use { it.moveToFirst() }
        }
    }

    override fun initialize() {
    }

    override fun invalidate(key: String?, fullExpire: Boolean) {
    }

    fun makeFile(url: String): File {
        // The name is the key's hashCode in base 36, e.g. "a" (97) becomes "2p"; a negative hash
        // gives a leading "-".
        return File(getImagesDir(), url.hashCode().toString(36))
    }

    override fun markRefreshNeeded(url: String?) {
        ignoredCacheValues.add(url)
    }

    @Throws(FileNotFoundException::class)
    override fun put(key: String?, entry: Cache.Entry?) {
        if (key == null || entry == null) {
            return
        }

        // Entries without data are not stored.
        val entryData = entry.data ?: return

        val file = makeFile(key)

        transaction {
            // With a location header the data holds the path of a file to copy, unless it is already the target
            val src = if (entry.responseHeaders.containsKey(VolleyLocationHeader)) {
                val src = File(String(entryData))
                // When the location already names the target file, src is null, nothing is copied
                // and only the row is written.
                if (file != src) {
                    src.inputStream()
                } else null
            } else {
                ByteArrayInputStream(entryData)
            }

            try {
                src?.use { source->
                    file.outputStream().use { source.copyTo(it) }
                }

            } catch (e: Exception) {
                // This returns from put itself, so the transaction rolls back, no row is written
                // and any refresh mark stays.
                return
            }

            ignoredCacheValues.remove(key)

            // A conflicting row for the key is replaced, so re-putting a key overwrites its
            // metadata.
            insertWithOnConflict(
                    CacheEntry.TableName,
                    null,
                    CacheEntry(key,
                            file.absolutePath,
                            entry.softTtl,
                            entry.ttl,
                            entry.serverDate,
                            entry.etag,
                            entry.responseHeaders).getContentValues(),
                    SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    /**
     * Opens the stored file as a UTF-8 reader that the caller must close; a missing file throws
     * FileNotFoundException, and a key with no row gives null.
     */
    @Throws(IOException::class)
    override fun read(url: String): Reader? {
        return transaction {
            query(CacheEntry.TableName,
                    CacheEntry.Columns,
                    "${CacheEntry.UrlColumn}=?",
                    arrayOf(url),
                    null, null, null,
                    "1").use { cursor ->
                if (cursor.moveToFirst()) {
                    CacheEntry.fromCursor(cursor).let { entry ->
                        InputStreamReader(FileInputStream(entry.path), "UTF-8")
                    }
                } else null
            }
        }
    }

    override fun remove(key: String?) {
    }

    override fun removeReference(fromKey: String, toKey: String) {
        transaction {
            // Deletes the single (from, to) pair; removeReferences below deletes every pair for a
            // source key.
            delete(Reference.TableName,
                    "${Reference.FromColumn} = ? AND ${Reference.ToColumn} = ?",
                    arrayOf(fromKey, toKey))
        }
    }

    override fun removeReferences(fromKey: String) {
        transaction {
            delete(Reference.TableName,
                    "${Reference.FromColumn} = ?",
                    arrayOf(fromKey))
        }
    }
}
