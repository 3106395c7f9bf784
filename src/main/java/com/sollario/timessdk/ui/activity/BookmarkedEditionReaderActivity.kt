package com.sollario.timessdk.ui.activity

import com.sollario.reader_sdk.activity.reader.PSReaderContainerActivity
import com.sollario.timessdk.ui.fragment.reader.bookmark.EditionBookmarksReader

/**
 * The activity that opens a bookmarked template page: the bookmark reader over the bookmarked
 * pages (with their editions), at the page of the extra "currentpageid".
 */
open class BookmarkedEditionReaderActivity : PSReaderContainerActivity() {

    override fun defaultFragmentClass(): Class<*> = EditionBookmarksReader::class.java
}
