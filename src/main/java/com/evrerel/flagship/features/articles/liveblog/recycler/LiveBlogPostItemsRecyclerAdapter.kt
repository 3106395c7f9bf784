/*
 * Renders the content items of one live blog post in a RecyclerView, choosing a view holder by
 * each item's runtime type. getItemViewType turns an item into a ViewType ordinal, and
 * onCreateViewHolder turns that ordinal back into an inflated holder. onBindViewHolder then feeds
 * the holder one of three things: the raw item, a pooled WebView, or text parsed from HTML. Embed
 * holders borrow WebViews from a pool that onViewRecycled refills. Playable media holders are
 * reset both before binding and when recycled.
 */
package com.evrerel.flagship.features.articles.liveblog.recycler

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.evrerel.flagship.ArticleModelItem
import com.evrerel.flagship.features.articles.WebViewPool
import com.evrerel.flagship.features.articles.models.BylineModel
import com.evrerel.flagship.features.articles.models.EmbedModel
import com.evrerel.flagship.features.articles.models.GalleryTitleModel
import com.evrerel.flagship.features.articles.models.MediaItem
import com.evrerel.flagship.features.articles.models.PlayableMediaItem
import com.evrerel.flagship.features.articles.models.PullQuoteItem
import com.evrerel.flagship.features.articles.models.QuoteItem
import com.evrerel.flagship.features.articles.models.TextItem
import com.evrerel.flagship.features.articles.models.TitleModel
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper
import com.evrerel.flagship.features.articles.recycler.holders.FullWidthMediaViewHolder
import com.evrerel.flagship.features.articles.recycler.holders.PlayableMediaViewHolder
import com.evrerel.flagship.features.articles.recycler.holders.TextContentViewHolder
import com.evrerel.flagship.features.articles.recycler.holders.WebContentViewHolder
import com.lorvalor.android.articles.R

class LiveBlogPostItemsRecyclerAdapter(
    private val items: List<ArticleModelItem>,
    view: View,
    val helper: RecyclerAdapterHelper
) : RecyclerView.Adapter<ArticleContentViewHolder>() {

    val context: Context = view.context
    val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * There is one pool per adapter; embed holders borrow from it on bind and give their WebView
     * back in onViewRecycled.
     */
    val webViewPool = WebViewPool(view.context)

    /**
     * Ordinals travel through RecyclerView as view type ints, so getItemViewType and
     * onCreateViewHolder both depend on this declaration order.
     */
    enum class ViewType {
        VIEW_TYPE_EMBED,
        VIEW_TYPE_TEXT,
        VIEW_TYPE_MEDIA_FULL_WIDTH,
        VIEW_TYPE_PLAYABLE_MEDIA_PLACEMENT,
        VIEW_TYPE_UNKNOWN,
    }

    private fun getItem(pos: Int): ArticleModelItem {
        return items[pos]
    }

    /**
     * Checks run top to bottom, so PlayableMediaItem is tested before MediaItem and wins for any
     * item matching both; anything unmatched becomes VIEW_TYPE_UNKNOWN.
     */
    private fun getViewType(item: Any): ViewType {
        return when {
            item is PlayableMediaItem -> ViewType.VIEW_TYPE_PLAYABLE_MEDIA_PLACEMENT

            item is MediaItem -> ViewType.VIEW_TYPE_MEDIA_FULL_WIDTH

            item is CharSequence -> ViewType.VIEW_TYPE_TEXT

            item is EmbedModel -> ViewType.VIEW_TYPE_EMBED

            else -> ViewType.VIEW_TYPE_UNKNOWN
        }
    }

    // Replaces emoji <img> tags with HTML character references built from the image's code point
    private fun replaceEmojiTags(string: String): String {
        // Group 1 captures the hex file name, so a matching tag whose src ends in 1f600.png
        // becomes " &#x1f600", and the final trim drops that space if the tag opened the string;
        // img tags that don't match are left for Html.fromHtml.
        return string.replace("<img[^>]+?src=[\"'][^\"'>]*?//s\\.w\\.org/images/core/emoji/72x72/([0-9a-f]+)\\.png[^>]*?>".toRegex()) { result -> result.groupValues[1].let { " &#x$it" } }.trim()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return getViewType(item).ordinal
    }

    override fun onBindViewHolder(holder: ArticleContentViewHolder, position: Int) {
        when (holder) {
            is PlayableMediaViewHolder -> {
                // Clears state left from the item this recycled holder showed before, so the new
                // bind starts fresh.
                holder.resetPlayableMediaState(helper)
                holder.bind(getItem(position), position, helper)
            }

            is WebContentViewHolder -> {
                // The pool is given the position and the whole item list; when it returns null,
                // the holder is not bound at all.
                val webView = webViewPool.getWebView(position, items)
                if (null != webView) {
                    holder.bind(getItem(position), position, helper, webView)
                }
            }

            is TextContentViewHolder -> {

                // Only these model types carry text, and any other item binds as an empty string.
                val content: String = when (val item = getItem(position)) {
                    is TextItem -> item.content
                    is PullQuoteItem -> item.content
                    is QuoteItem -> item.content
                    is BylineModel -> item.content
                    is GalleryTitleModel -> item.content
                    is TitleModel -> item.content
                    else -> ""
                }

                val spannableContent = replaceEmojiTags(content)
                // Emoji tags are rewritten before parsing so they come out as characters, and
                // compact mode separates block elements with single newlines.
                val spanned =  Html.fromHtml(spannableContent,  Html.FROM_HTML_MODE_COMPACT)

                // Parsed HTML can keep leading or trailing whitespace from block tags, so the
                // result is trimmed before binding.
                holder.bind(spanned.trim(), position, helper)

            }

            else -> {
                holder.bind(getItem(position), position, helper)

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleContentViewHolder {
        // entries[viewType] throws on an int outside the enum, which can only arrive here from
        // getItemViewType's ordinals.
        return when (ViewType.entries[viewType]) {
            ViewType.VIEW_TYPE_TEXT -> {
                val view = inflater.inflate(R.layout.fragment_article_text, parent, false)
                TextContentViewHolder(view)
            }

            ViewType.VIEW_TYPE_MEDIA_FULL_WIDTH -> {
                val view = inflater.inflate(R.layout.fragment_article_full_width_media, parent, false)
                FullWidthMediaViewHolder(view)
            }

            ViewType.VIEW_TYPE_EMBED -> {
                val view = inflater.inflate(R.layout.web_view_item, parent, false)
                WebContentViewHolder(view)
            }

            ViewType.VIEW_TYPE_PLAYABLE_MEDIA_PLACEMENT -> {
                val view = inflater.inflate(R.layout.fragment_article_full_width_video_tumbnail, parent, false)

                PlayableMediaViewHolder(view)

            }

            // Unknown items reuse the text layout and holder, so onBindViewHolder sends them down
            // the TextContentViewHolder branch.
            ViewType.VIEW_TYPE_UNKNOWN -> {
                val view = inflater.inflate(R.layout.fragment_article_text, parent, false)
                TextContentViewHolder(view)
            }
        }
    }

    override fun onViewRecycled(holder: ArticleContentViewHolder) {
        super.onViewRecycled(holder)
        if (holder is WebContentViewHolder) {
            // Returns the WebView to the pool so a later embed bind can reuse it.
            webViewPool.recycleWebView(holder.webView)
        }
        if (holder is PlayableMediaViewHolder) {
            // Unbinds first, then resets playback state through helper, mirroring the reset done
            // before each bind.
            holder.unbind()
            holder.resetPlayableMediaState(helper)
        }
    }

}
