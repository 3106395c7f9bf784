package com.sollario.timessdk.data.parser.published

import android.text.TextUtils
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.config.PSConfigEditionRules
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.parser.content.template.TemplateEditionParser
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads a published edition's JSON. A published edition names its files (templates, images,
 * logos) by their hash in the edition's file manifest, so every string of the JSON that is a
 * manifest hash is replaced by that file's url (the key its downloaded copy is cached under)
 * before the template edition is read. The extras give what the edition JSON leaves out: its url
 * ("url"), publication ("pub_guid"), download folder ("content_dir") and name ("name").
 */
open class PublishedEditionParser(editionRules: PSConfigEditionRules?) : TemplateEditionParser(editionRules) {

    protected var mContentModel: PublishedEditionContentModel? = null

    open fun setContentModel(contentModel: PublishedEditionContentModel?) {
        mContentModel = contentModel
    }

    override fun parse(rawData: Any?, position: Int): TemplateEdition? {
        try {
            val json = when (rawData) {
                is JSONObject -> rawData
                is ByteArray -> JSONObject(String(rawData, Charsets.UTF_8))
                null -> null
                else -> rawData.toString().trim().takeIf { it.startsWith("{") }?.let { JSONObject(it) }
            }
            val urls = mContentModel?.filter { !TextUtils.isEmpty(it.hash) }?.associate { it.hash to it.url } ?: emptyMap()
            val edition = super.parse(if (json != null && urls.isNotEmpty()) resolveHashes(json, urls) as JSONObject else json ?: rawData, position)
            edition?.let { applyExtras(it) }
            return edition
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
        return null
    }

    /**
     * A copy of the JSON with each string that is a manifest hash replaced by its url.
     */
    protected open fun resolveHashes(node: Any?, urls: Map<String, String>): Any? {
        return when (node) {
            is JSONObject -> JSONObject().also { copy ->
                node.keys().forEach { key -> copy.put(key, resolveHashes(node.opt(key), urls)) }
            }
            is JSONArray -> JSONArray().also { copy ->
                for (i in 0 until node.length()) copy.put(resolveHashes(node.opt(i), urls))
            }
            is String -> urls[node] ?: node
            else -> node
        }
    }

    protected open fun applyExtras(edition: TemplateEdition) {
        val extras = mExtras ?: return
        if (TextUtils.isEmpty(edition.url)) edition.url = extras.getString("url")
        if (TextUtils.isEmpty(edition.key)) edition.key = edition.url
        if (TextUtils.isEmpty(edition.publicationId)) edition.publicationId = extras.getString("pub_guid")
        if (TextUtils.isEmpty(edition.name)) edition.name = extras.getString("name")
        extras.getString("content_dir")?.let { dir ->
            edition.contentDir = dir
            edition.pages?.forEach { it?.contentDir = dir }
        }
    }
}
