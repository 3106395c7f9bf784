/*
 * Serves WebView resource requests for a published edition from files on disk when the parent
 * fragment cannot supply them. setupArguments resolves the edition from the fragment arguments and
 * derives two directories: an edition-specific "updated" one and an account-wide "shared" one.
 * getResponse picks one by matching the URL against the edition's GUIDs, and makeResponse builds
 * the response from the cached file. The cache manager, edition and both directories are fields
 * set in setupArguments, so before that call no directory is known and the parent's result is
 * returned unchanged.
 */
package com.sollario.timessdk.ui.fragment.reader.content

import android.os.Bundle
import android.util.Log
import android.webkit.WebResourceResponse

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.downloads2.cache.ICacheManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.util.containsAnyOf

import java.io.ByteArrayInputStream
import java.io.File
import java.net.HttpURLConnection
import java.util.HashMap

open class PublishedTemplateWebViewFragment : TemplateWebViewFragment() {

    /**
     * Hashes URLs into file names and reads cached bytes; once onDestroy clears it, makeResponse
     * finds no hashed name and returns null.
     */
    protected var mCacheManager: ICacheManager? = null
    protected var publishedEdition: PublishedEdition? = null
    protected var mSharedCacheDir: String? = null
    protected var mUpdatedCacheDir: String? = null

    /**
     * The parent's response always wins; the disk lookup runs only when the parent returns null
     * and the content type is not "webview". Example: a URL holding the edition GUID is looked up
     * in the updated directory; any other URL goes to the shared directory and, if it is missing
     * there, is tried again in the updated one. Any throwable is reported, and whatever response
     * was already found is returned.
     */
    override fun getResponse(url: String?): WebResourceResponse? {
        var response: WebResourceResponse? = super.getResponse(url)

        url?.let {
            try {
                if (response == null && "webview" != mContentType) {
                    val cacheDirName =
                        if (it.containsAnyOf(publishedEdition?.publicationGUID, publishedEdition?.editionGUID, publishedEdition?.publishedGUID)) {
                            mUpdatedCacheDir
                        } else {
                            mSharedCacheDir
                        }

                    // Null or empty when setupArguments never ran or found no edition, so no file
                    // lookup happens.
                    if (!cacheDirName.isNullOrEmpty()) {
                        response = makeResponse(it, cacheDirName)

                        if (mUpdatedCacheDir != null && response == null) {
                            // Only a miss in the shared directory gets a second try; a miss in the
                            // updated directory is just logged.
                            if (cacheDirName == mSharedCacheDir) {
                                // Fall back to see if the file exists in the updated cache
                                response = makeResponse(it, mUpdatedCacheDir!!)

                            } else {
                                Log.e("Simon", "File not exists: $it")
                            }
                        }
                    } else {
                        Log.e("Simon", "Cache dir name empty: $it")
                    }

                }
            } catch (throwable: Throwable) {
                ReaderManager.reportError(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        this.javaClass.simpleName,
                        throwable
                    )
                )
            }
        }

        return response
    }

    /**
     * Returns null when there is no cache manager, the URL hashes to nothing, the file is absent
     * or reading throws.
     */
    protected fun makeResponse(url: String, cacheDir: String) : WebResourceResponse? {
        try {
            val hashedName = mCacheManager?.getHashedName(url)
            if (!hashedName.isNullOrEmpty()) {
                // The directory and hashed name are joined with no separator, so cacheDir must
                // already end with one.
                val cache = File(cacheDir + hashedName)
                if(cache.exists()) {
                    // Only the URL suffix decides the type: ".js" and ".css" get their text types,
                    // and everything else is sent as a generic binary stream.
                    val mimeType = when {
                        url.endsWith(".js") -> "application/javascript"
                        url.endsWith(".css") -> "text/css"
                        else -> "application/octet-stream"
                    }

                    return WebResourceResponse(
                        mimeType,
                        "UTF-8",
                        HttpURLConnection.HTTP_OK,
                        "OK",
                        HashMap<String, String>().apply { this["Access-Control-Allow-Origin"] = "*" },
                        ByteArrayInputStream(mCacheManager?.getCachedBytesFromDisk(cache.absolutePath,false))
                    )
                }
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    throwable
                )
            )
        }
        return null
    }

    override fun onDestroy() {
        mCacheManager = null

        super.onDestroy()
    }

    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)
        if (args != null) {
            try {
                mCacheManager = SdkManagerInstance.getInstance()?.readerManager?.cacheManager
                mEditionGuid = args.get("arg_edition_id") as? String
                // Without an edition id both directories stay null; with an id whose edition is
                // not found, both become empty strings. Either way getResponse skips disk lookups.
                mEditionGuid?.let {
                    publishedEdition =
                        SdkManagerInstance.getInstance()?.publishedEditionsManager?.findPublishedEdition(
                            it
                        )
                    val edition = publishedEdition
                    mUpdatedCacheDir = if (edition != null) {
                        // The updated directory is keyed by the publication, edition and published
                        // GUIDs, and the shared one by the account GUID alone, so every edition of
                        // an account resolves to the same shared directory.
                        SdkManagerInstance.getInstance()?.readerManager?.pathManager?.getPersistentDirFor(
                            edition.publicationGUID,
                            edition.editionGUID,
                            edition.publishedGUID
                        )
                    } else {
                        ""
                    }

                    mSharedCacheDir = if (edition != null) {
                        SdkManagerInstance.getInstance()?.readerManager?.pathManager?.getPersistentDirFor(
                            edition.accountGUID
                        )
                    } else {
                        ""
                    }
                }
            } catch (throwable: Throwable) {
                ReaderManager.reportError(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        this.javaClass.simpleName,
                        throwable
                    )
                )
            }
        }
    }
}
