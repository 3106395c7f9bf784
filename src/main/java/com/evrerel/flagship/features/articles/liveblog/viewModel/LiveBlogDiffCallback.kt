/*
 * Tells DiffUtil how old and new live blog entry lists differ, comparing only each entry's
 * lastUpdateTimestamp.
 */
package com.evrerel.flagship.features.articles.liveblog.viewModel

import androidx.recyclerview.widget.DiffUtil

import com.evrerel.flagship.features.articles.liveblog.model.LiveBlogEntryModel

class LiveBlogDiffCallback(
    private val oldLiveBlogEntries: List<LiveBlogEntryModel>,
    private val newLiveBlogEntries: List<LiveBlogEntryModel>
) : DiffUtil.Callback() {


    override fun getOldListSize() = oldLiveBlogEntries.size

    override fun getNewListSize() = newLiveBlogEntries.size

    /**
     * An entry whose timestamp changes counts as removed and reinserted, and entries sharing a
     * timestamp match.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldLiveBlogEntries[oldItemPosition].lastUpdateTimestamp == newLiveBlogEntries[newItemPosition].lastUpdateTimestamp

    /**
     * Identical to areItemsTheSame, so matched entries never count as changed.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldLiveBlogEntries[oldItemPosition].lastUpdateTimestamp == newLiveBlogEntries[newItemPosition].lastUpdateTimestamp

}
