/*
 * Turns parsed JSON items of an article body into the reader's model items. Each mapper object
 * builds a new model and copies the item's fields onto it, most of them starting with the header
 * flag. The live blog mapper walks the blog's entries and sends each entry's items through the
 * mapper of their kind, dropping kinds it has no case for. The UrlResolver passed in is only
 * handed on to the image mapper. The mappers keep no state, so they can be called in any order.
 */
package com.evrerel.flagship.json.mapper

import com.evrerel.flagship.ArticleModelItem
import com.evrerel.flagship.features.articles.liveblog.model.LiveBlogEntryModel
import com.evrerel.flagship.features.articles.liveblog.model.LiveBlogModel
import com.evrerel.flagship.features.articles.models.BylineModel
import com.evrerel.flagship.features.articles.models.DateModel
import com.evrerel.flagship.features.articles.models.EmbedModel
import com.evrerel.flagship.features.articles.models.PullQuoteItem
import com.evrerel.flagship.features.articles.models.QuoteItem
import com.evrerel.flagship.features.articles.models.TableCellModel
import com.evrerel.flagship.features.articles.models.TableModel
import com.evrerel.flagship.json.BylineItem
import com.evrerel.flagship.json.DateItem
import com.evrerel.flagship.json.EmbedItem
import com.evrerel.flagship.json.GenericImage
import com.evrerel.flagship.json.ListItem
import com.evrerel.flagship.json.LiveBlogItem
import com.evrerel.flagship.json.NativeContent
import com.evrerel.flagship.json.PullQuote
import com.evrerel.flagship.json.Quote
import com.evrerel.flagship.json.SanatizedHtmlItem
import com.evrerel.flagship.json.TableItem
import com.evrerel.flagship.json.TitleItem
import com.evrerel.flagship.json.VideoItem

object EmbedMapper {
    @JvmStatic
    fun getEmbed(entity: EmbedItem): EmbedModel = EmbedModel().apply {
        header = entity.isHeader
        content = entity.content
        mime = entity.mime
        subType = entity.subType
        type = entity.type
    }
}

object TableMapper {
    @JvmStatic
    fun getTable(entity: TableItem): TableModel = TableModel().apply {
        header = entity.isHeader
        mime = entity.mime
        subType = entity.subType
        type = entity.type
        // A missing header row stays null rather than becoming an empty list. Each cell gets its
        // own new TableCellModel, passed through toModel.
        headerRow = entity.headerRow?.map { TableCellModel().toModel(it) }
        // The nesting is kept: 2 rows of 3 cells give 2 lists of 3 cell models, and a null rows
        // list stays null.
        rows = entity.rows?.map { row -> row.map { TableCellModel().toModel(it) } }
    }
}

object BylineMapper {
    @JvmStatic
    fun getByline(entity: BylineItem): BylineModel = BylineModel().apply {
        header = entity.isHeader
        content = entity.content
    }
}

object DateMapper {
    @JvmStatic
    fun getDate(entity: DateItem): DateModel = DateModel().apply {
        header = entity.isHeader
        content = entity.content
        mime = entity.mime
        subtype = entity.subtype
    }
}

object PullQuoteMapper {
    @JvmStatic
    fun getPullQuote(entity: PullQuote): PullQuoteItem = PullQuoteItem(entity.placement).apply {
        header = entity.isHeader
        content = entity.content
        attribution = entity.attribution
    }
}

object QuoteMapper {
    @JvmStatic
    fun getQuote(entity: Quote): QuoteItem = QuoteItem(entity.placement).apply {
        header = entity.isHeader
        content = entity.content
        attribution = entity.attribution
        subType = entity.subType
    }
}

/** A live blog item of an article: its entries, newest first as the server sends them, with their items. */
object LiveBlogMapper {
    @JvmStatic
    fun getLiveBlog(entity: LiveBlogItem, nativeContent: NativeContent, imageUrlResolver: UrlResolver,
                    videoAdUrl: String?): LiveBlogModel {
        // Entries keep the order they arrive in. An item for which getEntryItem returns null is
        // left out, so an entry can hold fewer items than the server sent.
        val entries = entity.entries.map { entry ->
            LiveBlogEntryModel(
                entry.author,
                entry.items.mapNotNull { item -> getEntryItem(item, nativeContent, imageUrlResolver) },
                entry.lastUpdateTimestamp,
                entry.publishedTimestamp,
                entry.entryID
            )
        }
        // When the item has no type, the live blog's JSON name is used in its place.
        return LiveBlogModel(entries, entity.type ?: LiveBlogItem.JSON_NAME, entity.platforms).apply {
            header = entity.isHeader
        }
    }

    /**
     * The cases are tried from top to bottom and the first match wins. An item of a kind not
     * listed here gives null, and the caller drops it.
     */
    private fun getEntryItem(item: com.evrerel.flagship.json.Item, nativeContent: NativeContent,
                             imageUrlResolver: UrlResolver): ArticleModelItem? = when (item) {
        is TitleItem -> TextMapper.getTitleModel(item, nativeContent)
        is BylineItem -> BylineMapper.getByline(item)
        is SanatizedHtmlItem -> TextMapper.getText(item)
        is ListItem -> TextMapper.getTextList(item)
        is EmbedItem -> EmbedMapper.getEmbed(item)
        is GenericImage -> MediaMapper.getMediaItem(item, imageUrlResolver)
        is VideoItem -> MediaMapper.getPlayableMediaItem(item)
        else -> null
    }
}
