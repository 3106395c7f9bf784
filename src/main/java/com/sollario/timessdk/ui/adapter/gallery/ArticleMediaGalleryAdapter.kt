package com.sollario.timessdk.ui.adapter.gallery

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.sollario.reader_sdk.adapter.FragmentPagerAdapter
import com.sollario.reader_sdk.component.`object`.content.IContent
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentArticleImage

/**
 * The media of an article in the popover gallery's pager: each item in an image popover, which
 * finds its file among the files of the edition mEditionGuid.
 */
open class ArticleMediaGalleryAdapter(fm: FragmentManager, protected val mItems: List<IContent>) : FragmentPagerAdapter(fm) {
    var mEditionGuid: String? = null

    override fun getCount(): Int = mItems.size

    override fun makeFragment(position: Int): Fragment {
        val fragment = FragmentArticleImage()
        fragment.arguments = Bundle().apply {
            putParcelable("arg_content", mItems[position] as? android.os.Parcelable)
            putString("arg_edition_id", mEditionGuid)
        }
        return fragment
    }
}
