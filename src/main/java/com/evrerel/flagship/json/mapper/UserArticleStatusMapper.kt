/*
 * Builds a flat UserArticleStatus from an ArticleModel by scanning its mixed item list for items
 * of particular types. Each helper handles one kind of item (byline, date, text or media) and
 * returns an empty string when nothing matches.
 */
package com.evrerel.flagship.json.mapper

import android.text.Html
import android.text.TextUtils
import com.evrerel.flagship.ArticleModelItem
import com.evrerel.flagship.features.articles.models.ArticleModel
import com.evrerel.flagship.features.articles.models.BylineModel
import com.evrerel.flagship.features.articles.models.DateModel
import com.evrerel.flagship.features.articles.models.KickerModel
import com.evrerel.flagship.features.articles.models.MediaItem
import com.evrerel.flagship.features.articles.models.TextItem
import com.evrerel.flagship.features.articles.models.UserArticleStatus
import java.text.DateFormatSymbols
import java.util.Calendar
import kotlin.jvm.JvmStatic

@Suppress("unused")
object UserArticleStatusMapper {
    @JvmStatic
    fun getUserArticleStatus(url: String, articleModel: ArticleModel): UserArticleStatus {
        val userArticleStatus = UserArticleStatus()
        userArticleStatus.articleUrl = url
        userArticleStatus.headline = articleModel.title
        userArticleStatus.byLine = UserArticleStatusMapper.getByline(articleModel)
        userArticleStatus.timeStamp = UserArticleStatusMapper.getTimestamp(articleModel)
        userArticleStatus.summary = UserArticleStatusMapper.getSummary(articleModel.items)
        userArticleStatus.imageUrl = UserArticleStatusMapper.getImageUrl(articleModel)
        userArticleStatus.timeStamp = UserArticleStatusMapper.getTimestamp(articleModel)
        // Type 1 marks an article with no image URL, including the helper's empty-string fallback,
        // and 0 one that has one.
        userArticleStatus.type = if (TextUtils.isEmpty(userArticleStatus.imageUrl)) 1 else 0
        return userArticleStatus
    }

    @JvmStatic
    fun getByline(articleModel: ArticleModel): String {
        val builder = StringBuilder()
        // Every byline item with non-empty content is kept in item order, stripped of HTML markup
        // and followed by a newline.
        val bylines = articleModel.items.filterIsInstance<BylineModel>().map { it.content }
                .filter { !TextUtils.isEmpty(it) }

        for (byline in bylines) {
            builder.append(Html.fromHtml(byline).toString() + "\n")
        }

        // Empty when no byline survived the filter; two bylines give "A\nB" once the final newline
        // is dropped.
        if (builder.isNotEmpty()) {
            // drop the trailing line break
            builder.delete(builder.length - 1, builder.length)
            return builder.toString()
        }

        return ""
    }

    @JvmStatic
    fun getTimestamp(articleModel: ArticleModel): String {
        val builder = StringBuilder()
        val dateModels = articleModel.items.filterIsInstance<DateModel>()
        val model = dateModels.firstOrNull()

        // Only the first date item counts, and a zero or negative millisecond value yields an
        // empty string.
        if (model != null && model.content > 0L) {
            dateToString(model.content, builder)
        }
        return builder.toString()
    }


    /**
     * Appends "<full month name> <day>, <year>" using the default time zone and locale, then
     * returns the builder's whole text. Calendar.MONTH is zero-based, which matches the months
     * array index.
     */
    fun dateToString(timestamp: Long, sb: StringBuilder): String {
        val cal = Calendar.getInstance()
        cal.timeInMillis = timestamp
        val symbols = DateFormatSymbols()
        val months = symbols.months
        val month = months[cal.get(Calendar.MONTH)]
        val date = "$month ${cal.get(Calendar.DAY_OF_MONTH)}, ${cal.get(Calendar.YEAR)}"
        sb.append(date)
        return sb.toString()
    }

    @JvmStatic
    fun getSummary(items: List<ArticleModelItem?>?): String {
        // Kicker items are excluded even though they are text items, and a null list also gives an
        // empty string.
        val textItems = items?.filterIsInstance<TextItem>()?.filter { it !is KickerModel }

        if (textItems != null && textItems.isNotEmpty()) {
            return textItems[0].content
        }
        return ""
    }

    @JvmStatic
    fun getImageUrl(articleModel: ArticleModel): String {
        val mediaItems = articleModel.items.filterIsInstance<MediaItem>()
        if (mediaItems.isEmpty()) {
            return ""
        }
        // Only the first media item is consulted, and a null surface URL becomes an empty string.
        return mediaItems.first().surfaceUrl ?: ""
    }
}
