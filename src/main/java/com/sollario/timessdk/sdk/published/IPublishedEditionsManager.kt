/*
 * Contract for the edition manager: it refreshes the edition list, downloads, loads and builds
 * editions, stores and looks up single editions by GUID, deletes one or all downloaded editions,
 * and schedules background downloads. It exposes its IPublishedEditionsDownloadManager through
 * getDownloadsManager. Many methods take default arguments, so callers can name only what they
 * need.
 */
package com.sollario.timessdk.sdk.published

import android.app.Application
import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.util.IPublishedEditionListener
import com.sollario.timessdk.util.ITemplateEditionListener
import com.sollario.timessdk.util.PublishedEditionsListener
import com.sollario.utilities.Listeners

interface IPublishedEditionsManager {

	/**
	 * Overload that deletes by PageCollection; the one further down deletes by edition GUID.
	 */
	fun deleteEdition(
		context: Context?,
		pageCollection: PageCollection,
		listener: Listeners.CompleteFailedListener?
	): Unit
	
	/**
	 * When the argument is omitted, the default model comes from calling getPublishedEditions()
	 * with its own null defaults, once per call.
	 */
	fun findPublishedEdition(editionGuid: String, publishedEditionsModel: PublishedEditionsModel? = getPublishedEditions()): PublishedEdition?
	fun loadPublishedEditionContents(
		publishedEdition: PublishedEdition?,
		success: ((model: PublishedEditionContentModel?) -> Unit)?
	)
	fun deletePublishedEdition(editionGUID: String, publishedEdition: PublishedEdition?)
	fun bumpExistingDownload(publishedEdition: PublishedEdition?)
	fun getPublishedEditions(applicationGUID: String? = null, editionGUID: String? = null): PublishedEditionsModel?
	fun getPublishedEditionsContentModel(publishedEditionGUID: String): PublishedEditionContentModel?
	fun updateDownloadedEditions(applicationGUID: String, listener: PublishedEditionsListener?)
	fun refreshEditionList(
		applicationGUID: String? = null,
		accountGUID: String? = null,
		publishedEditionsListener: PublishedEditionsListener?,
		editionGUID: String?,
		ignoreCache: Boolean = false,
		clearDownloaded: Boolean = false
	): Boolean
	/**
	 * options defaults to a fresh ContentOptions on each call, while null can still be passed
	 * explicitly.
	 */
	fun downloadPublishedEditions(
		url: String? = null,
		accountGUID: String? = null,
		applicationGUID: String? = null,
		options: ContentOptions? = ContentOptions(),
		listener: PublishedEditionsListener?
	): Boolean
	/**
	 * Both listeners default to null and isFromReader to false; stopListeningForEditionDownload
	 * takes the same listener pair to detach them.
	 */
	fun downloadPublishedEdition(
			publishedEdition: PublishedEdition,
			listener: IPublishedEditionListener? = null,
			onFirstStageComplete: ITemplateEditionListener? = null,
			isFromReader : Boolean=false
	): Boolean

	fun loadDownloadedPublishedEdition(
		publishedEdition: PublishedEdition?,
		listener: ITemplateEditionListener?
	): Boolean
	fun createPublishedEdition(
		publishedEdition: PublishedEdition?,
		model: PublishedEditionContentModel?,
		listener: ITemplateEditionListener?
	): Boolean
	/**
	 * Returns downloaded editions as PageCollections keyed by String, or null.
	 */
	fun getDownloadedEditions(): HashMap<String, PageCollection>?
	fun getDownloadsManager(): IPublishedEditionsDownloadManager?
	fun setDownloadOnWifiOnly(wifiOnly: Boolean)
	/**
	 * savePublishedEdition and loadPublishedEdition form a pair keyed by editionGUID.
	 */
	fun savePublishedEdition(publishedEdition: PublishedEdition, editionGUID: String)
	fun loadPublishedEdition(editionGUID: String): PublishedEdition?
	fun isEditionDownloaded(editionGUID: String?): TemplateEdition?
	fun scheduleBackgroundDownload(
		application: Application,
		editionGUID: String? = null,
		requiredHour: Int = -1,
		requiredMinute: Int = -1
	): Unit

	fun deleteEdition(
		context: Context?,
		editionGUID: String?,
		listener: Listeners.CompleteFailedListener?
	): Unit

	/**
	 * Unlike the single deleteEdition overloads, this needs an AppCompatActivity rather than any
	 * Context.
	 */
	fun deleteEverything(context: AppCompatActivity, listener: Listeners.CompleteFailedListener?): Unit

	fun stopListeningForEditionDownload(publishedEdition: PublishedEdition?, listener: IPublishedEditionListener?, onFirstStageComplete: ITemplateEditionListener?)
	fun doBackgroundDownload(
		context: Context,
		applicationGUID: String? = null
	): Unit
}
