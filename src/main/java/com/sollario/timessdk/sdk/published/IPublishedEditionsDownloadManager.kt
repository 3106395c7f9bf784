/*
 * Contract for the component that downloads edition lists and single published editions, keeps one
 * current download, accepts editions through enqueDownload and sends progress, stage completion
 * and failure to listeners registered per published GUID. Progress reports carry stage numbers.
 * First-stage completion carries the parsed content model, and second-stage completion names the
 * downloader class used.
 */
package com.sollario.timessdk.sdk.published

import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.Feed
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.data.parser.published.PublishedEditionsParser
import com.sollario.timessdk.util.IPublishedEditionListener
import com.sollario.timessdk.util.PublishedEditionsListener

interface IPublishedEditionsDownloadManager {
	fun setPublishedEditionsListener(
		applicationGUIDValue: String?,
		listener: PublishedEditionsListener
	): Boolean
	/**
	 * All three arguments default to null, so callers may omit any of them.
	 */
	fun downloadPublishedEditions(
		url: String? = null,
		accountGUID: String? = null,
		applicationGUID: String? = null
	): Boolean
	fun isDownloadInProgress(publishedGuid: String?): Boolean
	/**
	 * freeB4 defaults to false, while downloadNotify has no default and must always be supplied.
	 */
	fun cancelDownload(
		publishedEdition: PublishedEdition,
		downloadNotify: Boolean,
		freeB4 : Boolean = false
	): Boolean// Single edition
	fun cleanUp(applicationGUID: String?): Unit
	fun downloadPublishedEdition(
		publishedEdition: PublishedEdition,
		stateChangeListener: IPublishedEditionListener?,
		isFromReader : Boolean): Boolean

	fun setDownloadOnWifiOnly(setOnlyDownloadOnWifi: Boolean): Unit

	fun notifyDownloadedFileList(
		publishedGuid: String,
		publishedEditionContentModel: PublishedEditionContentModel
	): Boolean

	fun getCurrentDownload(): PublishedEdition?

	fun isDownloadInProgress(): Boolean

	fun addListener(
		publishedGuid: String,
		publishedEditionListener: IPublishedEditionListener
	): Boolean

	fun removeListener(
		publishedGuid: String,
		publishedEditionListener: IPublishedEditionListener
	): Boolean

	fun enqueDownload(currentDownload: PublishedEdition): Unit

	/**
	 * Carries two counter pairs: which stage out of how many, and progress within that stage as
	 * current out of total.
	 */
	fun notifyProgressUpdate(
		publishedEditionGUID: String,
		stageNumberCurrent: Int,
		stageNumberTotal: Int,
		current: Int,
		total: Int
	): Boolean

	/* when a first stage download and content parse completes without issue*/
	fun notifyFirstStateComplete(
		publishedEditionGUID: String,
		editionContentModel: PublishedEditionContentModel?
	): Boolean

	/**
	 * Takes the downloader as a Class bounded by IPublishedEditionDownloader, the same bound used
	 * by setDownloaderClass and getPublishedDownloaderClass.
	 */
	fun notifySecondStageComplete(
		publishedEditionGUID: String,
		publishedEdition: PublishedEdition,
		publishedDownloaderClass: Class<out IPublishedEditionDownloader>
	): Boolean

	fun notifyFailed(title: String, failedRequest: ContentException?): Boolean
	fun parseListPublishedEditions(publishedGuid: String?, feed: Feed?): Boolean
	fun setDownloaderClass(publishedDownloaderClass: Class<out IPublishedEditionDownloader>)
	fun getPublishedEditionsListParser(parseGuid: String?): PublishedEditionsParser?
	fun setReadOnTheFlyDownloaderClass(readOnTheFlyDownloaderClass: Class<out IPublishedEditionDownloader>)
	fun getPublishedDownloaderClass(): Class<out IPublishedEditionDownloader>?
}
