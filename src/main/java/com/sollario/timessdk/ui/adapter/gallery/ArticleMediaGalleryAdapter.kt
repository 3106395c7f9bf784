package com.sollario.timessdk.ui.adapter.gallery

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.sollario.reader_sdk.adapter.FragmentPagerAdapter
import com.sollario.reader_sdk.component.`object`.content.IContent
import com.sollario.reader_sdk.component.`object`.content.template.TemplateVideo
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentArticleImage
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentBrightcovePlayer

/**
 * The media of an article in the popover gallery's pager: a video in the video player popover,
 * any other item in an image popover; each finds its files among those of the edition mEditionGuid.
 */
open class ArticleMediaGalleryAdapter(fm: FragmentManager, protected val mItems: List<IContent>) : FragmentPagerAdapter(fm) {
    var mEditionGuid: String? = null

    override fun getCount(): Int = mItems.size

    override fun makeFragment(position: Int): Fragment {
        val fragment: Fragment = if (mItems[position] is TemplateVideo) FragmentBrightcovePlayer() else FragmentArticleImage()
        fragment.arguments = Bundle().apply {
            putParcelable("arg_content", mItems[position] as? android.os.Parcelable)
            putString("arg_edition_id", mEditionGuid)
        }
        return fragment
    }
}
