/*
 * Fills article image metadata for a template page from the reader's disk cache and resolves
 * section logos from a published edition's content model. downloadArticleImage appends one JSON
 * object per image to mImageArray, then adds its size and processed URL asynchronously. The shared
 * counter mImagesLoading is decremented on every cache success or failure, and whichever callback
 * brings it to zero finishes the article. Popup web views are created as
 * PublishedTemplateWebViewFragment, so their resources come from the edition's cache directories.
 */
package com.sollario.timessdk.ui.fragment.reader.content

import android.graphics.BitmapFactory
import android.util.Log

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.downloads2.cache.CachedObject
import com.sollario.reader_sdk.component.downloads2.cache.ICacheManager
import com.sollario.reader_sdk.component.listener.TemplateGenerationListener
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.fragment.page.popup.PopupPageFragment
import com.sollario.reader_sdk.fragment.page.popup.PopupWebViewFragment
import com.sollario.timessdk.SdkManagerInstance

import org.json.JSONObject

open class SdkPublishedTemplatePageFragment : SdkTemplatePageFragment() {

    override fun downloadArticleImage(
        imageUrl: String?,
        imageCaption: String?,
        imageCredit: String?,
        link: String?,
        isAdvert: Boolean,
        isVideoThumbnail: Boolean,
        contents: JSONObject,
        listener: TemplateGenerationListener?
    ) {

        try {
            // The object goes into the array before the lookup, so the array keeps call order even
            // if callbacks return in another order; width, height and url are added to this same
            // object later.
            val imageObj = JSONObject()
            imageObj.put("caption", imageCaption)
            imageObj.put("credit", imageCredit)
            imageObj.put("isAdvert", isAdvert)
            imageObj.put("link", link ?: "")
            imageObj.put("hasVideoIcon", isVideoThumbnail)
            mImageArray.put(imageObj)

            if (imageUrl != null) {
                // The lookup is asynchronous, so the counter and the finish call are handled in
                // the callbacks rather than here.
                mReaderManager?.cacheManager?.getCachedObjectByUrl(imageUrl, object : ICacheManager.CacheDaoListener {
                    override fun success(cachedObject: CachedObject?) {
                        try {
                            // The counter drops before the bytes are processed, so a throw while
                            // decoding still counts this image as done.
                            mImagesLoading--
                            cachedObject?.let {
                                try {
                                    val bytes = mReaderManager?.cacheManager?.getCachedBytesFromDisk(it)
                                    bytes?.let {
                                        val options = BitmapFactory.Options()
                                        // Only the header is read, giving the dimensions without
                                        // allocating a bitmap; bytes that do not decode leave -1
                                        // for both.
                                        options.inJustDecodeBounds = true
                                        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
                                        imageObj.put("width", options.outWidth)
                                        imageObj.put("height", options.outHeight)

                                        // If processImage returns null, the object gets no "url"
                                        // key.
                                        processImage(bytes)?.let {
                                            imageObj.put("url", it)
                                        }
                                    }
                                } catch (throwable: Throwable) {
                                    ReaderManager.reportError(ContentException(
                                        ContentException.Reason.EXCEPTION, PopupPageFragment.TAG, throwable))
                                }
                            }

                            // A null cached object still counts as loaded, so the article can
                            // finish without that image.
                            if (mImagesLoading == 0) {
                                finishArticleLoading(listener, contents)
                            }

                        } catch (throwable: Throwable) {
                            throwable.printStackTrace()
                            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, throwable))
                        }
                    }

                    // A failed lookup also counts as done, so one missing image does not hold up
                    // the article; its object stays in the array without size or url.
                    override fun failure(key: String?, contentException: ContentException?) {
                        Log.e("Simon", "Failed: $key")
                        mImagesLoading--

                        if (mImagesLoading == 0) {
                            finishArticleLoading(listener, contents)
                        }
                    }
                })
            } else {
                // This branch neither changes the counter nor fetches anything; the parent decides
                // how to handle an image without a URL.
                super.downloadArticleImage(imageUrl, imageCaption, imageCredit, link, isAdvert, isVideoThumbnail, contents, listener)
            }

        } catch (throwable: Throwable) {
            // After the error is reported, the parent implementation runs with the same arguments.
            throwable.printStackTrace()
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, throwable))

            //Fall back to the base implementation
            super.downloadArticleImage(imageUrl, imageCaption, imageCredit, link, isAdvert, isVideoThumbnail, contents, listener)
        }
    }

    /**
     * Compares the logo URL with each content item's hash, ignoring case, and returns that item's
     * URL; for example, "ABC" matches hash "abc". The result is null when the manager, model or
     * match is missing, and the parent is used only if the lookup throws.
     */
    override fun getSectionLogo(logoUrl: String?): String? {
        return try {
            SdkManagerInstance.getInstance()
                ?.publishedEditionsManager
                ?.getPublishedEditionsContentModel(mEditionGuid)?.let {
                    it.find { item -> item.hash != null && logoUrl?.equals(item.hash, true) == true }?.url
                }

        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    throwable
                )
            )
            super.getSectionLogo(logoUrl)
        }
    }

    /**
     * Popup pages get the published variant, which reads missing resources from this edition's
     * cache directories.
     */
    override fun getWebViewFragment(): PopupWebViewFragment = PublishedTemplateWebViewFragment()

    /**
     * The observer is removed after the parent's teardown; a failure is reported rather than
     * thrown, so destruction still completes.
     */
    override fun onDestroy() {
        super.onDestroy()

        try {
            ReaderManagerInstance.getInstance().actionManager.removeObserver(this)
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
