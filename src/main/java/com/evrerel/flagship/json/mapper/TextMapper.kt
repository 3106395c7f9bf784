/*
 * Maps parsed text entities (kickers, HTML text, lists and titles) into article view models,
 * mostly by copying the header flag, content, mime and subtype. Only getText derives a value: it
 * switches mime to "text/html" when the content looks like it contains a tag. getTitleModel takes
 * its directory from the NativeContent analytics block.
 */
package com.evrerel.flagship.json.mapper

import com.evrerel.flagship.features.articles.models.KickerModel
import com.evrerel.flagship.features.articles.models.TextItem
import com.evrerel.flagship.features.articles.models.TextList
import com.evrerel.flagship.features.articles.models.TitleModel
import com.evrerel.flagship.json.KickerItem
import com.evrerel.flagship.json.ListItem
import com.evrerel.flagship.json.NativeContent
import com.evrerel.flagship.json.SanatizedHtmlItem
import com.evrerel.flagship.json.TitleItem

object TextMapper {
    /**
     * The pattern matches "<", then any run of quoted strings or characters other than quotes and
     * ">", then ">". For example, "a < b" does not match, "<p class='x>'>" matches, and so does "1
     * <2> 3". Empty input and any exception give false.
     */
    private fun containsHtmlTags(content: String): Boolean {
        if (!content.isNullOrEmpty()) {
            return try {
                val pattern = "<(\"[^\"]*\"|'[^']*'|[^'\">])*>".toRegex()
                pattern.containsMatchIn(content)
            } catch (e: Exception) {
                false
            }
        }
        return false
    }

    @JvmStatic
    fun getKickerModel(entity: KickerItem): KickerModel {
        val item = KickerModel()
        item.isHeader = entity.isHeader
        item.content = entity.content
        item.storyType = entity.storyType
        item.mime = entity.mime
        return item
    }

    @JvmStatic
    fun getText(entity: SanatizedHtmlItem): TextItem {
        val item = TextItem()
        item.header = entity.isHeader
        item.content = entity.content
        val content = entity.content
        // For example, content "<b>Hi</b>" with mime "text/plain" becomes "text/html", while
        // tagless text keeps the entity's mime.
        item.mime = if (containsHtmlTags(content)) "text/html" else entity.mime
        item.subType = entity.subType
        return item
    }

    @JvmStatic
    fun getTextList(entity: ListItem): TextList {
        val item = TextList()
        item.header = entity.isHeader
        item.content = entity.content
        item.subType = entity.subType
        item.mime = entity.mime
        return item
    }

    @JvmStatic
    fun getTitleModel(entity: TitleItem, nativeContent: NativeContent): TitleModel {
        val item = TitleModel()
        item.isHeader = entity.isHeader
        item.content = entity.content
        // The directory is null when omniture is absent.
        item.directory = nativeContent.omniture?.directory
        return item
    }
}
