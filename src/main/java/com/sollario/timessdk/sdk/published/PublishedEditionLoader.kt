/*
 * Fetches a published edition's content feed and parses it into a PublishedEditionContentModel.
 * downloadPublishedEditionContentFile picks the link and asks the content manager for the feed,
 * using a cache strategy chosen from the wifi-only flag. On delivery it hands the feed to
 * parsePublishedEditionContent, which reports the model or a failure to the listener.
 */
package com.sollario.timessdk.sdk.published

import android.content.Context
import android.text.TextUtils

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.Feed
import com.sollario.reader_sdk.component.parser.IParserManager
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.data.parser.published.PublishedEditionContentParser
import com.sollario.timessdk.util.PublishedEditionsContentListener
import com.sollario.utilities.NetworkUtils

open class PublishedEditionLoader: IPublishedEditionLoader {
	open var mDownloadOnWifiOnly = false

	override fun setDownloadOnWifiOnly(downloadOnWifiOnly: Boolean) {
		mDownloadOnWifiOnly = downloadOnWifiOnly
	}

	override fun downloadPublishedEditionContentFile(
		context: Context,
		editionHashmapsURLKey: String? ,
		publishedEdition: PublishedEdition?,
		listener: PublishedEditionsContentListener?,
		contentDownloader: IContentManager?,
		parserManager: IParserManager?
	): Boolean {
		try {
			// An explicit link wins. Only when it is null or empty is one taken from the edition:
			// the low-res link first, then hashmapsLink, otherwise none.
			var downloadLink: String? = editionHashmapsURLKey
			if (TextUtils.isEmpty(downloadLink)) {
				// Low-res is chosen only if the edition exists, the SDK instance exists and
				// answers true, and the low-res link is non-empty; that edition is then recorded
				// as low-res.
				if(publishedEdition!=null&&SdkManagerInstance.instance?.shouldUseLowResImages(publishedEdition.editionGUID) == true &&!TextUtils.isEmpty(publishedEdition.hashmapsLowResLink)) {
					downloadLink =publishedEdition.hashmapsLowResLink
					SdkManagerInstance.instance?.saveLowResEdition(publishedEdition.editionGUID)
				}
				else if (publishedEdition?.hashmapsLink?.isNotEmpty() == true) {
					downloadLink = publishedEdition.hashmapsLink
				}else{
					downloadLink = null
				}
			}
			// Without a link nothing is requested, and the method returns false without calling
			// the listener.
			if(!TextUtils.isEmpty(downloadLink)){
				val options = ContentOptions()
				// on a non-wifi connection only the cached copy is used when wifi-only downloads are enabled
				options.cacheStrategy =
					if (mDownloadOnWifiOnly&&NetworkUtils.isConnected(context) && !NetworkUtils.isConnectedWifi(context)) {
						"cache_only"
					} else {
						"prefer_network"
					}
				contentDownloader?.getFeed(
					downloadLink,options,
					object : IContentManager.IContentListener<Feed?> {
						override fun deliverContent(content: Feed?) {
							parsePublishedEditionContent(
								content,
								listener,
								parserManager
							)
						}

						override fun failed(error: ContentException?) {
							listener?.failed(error)
						}
					})
				// True means the request was started; the model or failure reaches the listener
				// later.
				return true
			}
		} catch (ex: Throwable) {
			ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,javaClass.simpleName,ex))
			listener?.failed(ContentException(ContentException.Reason.EXCEPTION,javaClass.simpleName,ex))
		}
		return false
	}


	override fun getPublishedEditionContentParser(): PublishedEditionContentParser {
		return PublishedEditionContentParser()
	}

	override fun parsePublishedEditionContent(
		feed: Feed?,
		listener: PublishedEditionsContentListener?,
		parserManager: IParserManager?
	): Boolean {
		if (feed != null) {
			try {
				// A null parserManager yields a null model and false; a parse result of another
				// type throws ClassCastException, which the catch below handles.
				val model: PublishedEditionContentModel? =
					parserManager?.parse(getPublishedEditionContentParser(), feed.content,null) as PublishedEditionContentModel?
				if (model != null) {
					listener?.publishedEditionContentObtained(model)
					return true
				}
			} catch (ex: Throwable) {
				ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,javaClass.simpleName,ex))
				listener?.failed(ContentException(ContentException.Reason.EXCEPTION,javaClass.simpleName,ex))
			}
		}
		return false
	}

}
