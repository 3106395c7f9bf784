/*
 * Read-only content provider that serves files from the app's cache directory. onCreate maps any
 * single-segment path under an authority equal to the package name to code 1. openFile resolves
 * that segment against the cache directory and returns a read-only descriptor. Every other URI
 * falls through to the default openFile. Query, insert, update and delete do nothing and return
 * null or 0.
 */
package com.sollario.timessdk.util

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.FileNotFoundException

open class CachedFileProvider : ContentProvider(){
    private var uriMatcher: UriMatcher? = null

    override fun delete(p0: Uri, p1: String?, p2: Array<out String>?): Int = 0

    override fun getType(p0: Uri): String? = null

    override fun insert(p0: Uri, p1: ContentValues?): Uri? = null

    override fun onCreate(): Boolean {
        setUriMatcher(UriMatcher(UriMatcher.NO_MATCH))
        getUriMatcher()?.apply {
            addURI(context?.packageName, "*", 1)
        }
        return true
    }

    override fun query(
        p0: Uri,
        p1: Array<out String>?,
        p2: String?,
        p3: Array<out String>?,
        p4: String?
    ): Cursor? = null

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor?{
        return when(getUriMatcher()?.match(uri)){
            1 -> {
                // lastPathSegment is decoded, so an encoded segment can contain separators or
                // "..".
                val file = File(context?.cacheDir.toString() + File.separator + uri.lastPathSegment)
                val cacheDir = context?.cacheDir
                // Reject names that resolve outside the cache directory
                if (cacheDir != null && !file.canonicalPath.startsWith(cacheDir.canonicalPath + File.separator)) {
                    // If the segment is "../files/x", it canonicalizes to a sibling of the cache
                    // directory and fails here. The appended separator also rejects a sibling
                    // directory such as "cache2".
                    throw FileNotFoundException(uri.toString())
                }
                // The requested mode is ignored, so write modes still get a read-only descriptor.
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
            }
            else -> {
                // This branch is also taken when onCreate has not set the matcher, because the
                // match result is then null.
                super.openFile(uri, mode)
            }
        }
    }

    protected open fun getUriMatcher(): UriMatcher? {
        return uriMatcher
    }

    protected open fun setUriMatcher(uriMatcher: UriMatcher?) {
        this.uriMatcher = uriMatcher
    }

    override fun update(
        p0: Uri,
        p1: ContentValues?,
        p2: String?,
        p3: Array<out String>?
    ): Int = 0
}
