/*
 * Pages through a list of PublicationModel entries and titles each page with the entry's pubName.
 * Each page gets a new SinglePublicationFragment that is handed its entry. contents is indexed
 * directly by position, so positions must be within its range.
 */
package com.sollario.readerui.component.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.sollario.reader_sdk.adapter.BasePagerAdapter
import com.sollario.readerui.component.model.PublicationModel
import com.sollario.readerui.fragment.SinglePublicationFragment

open class PublicationPagerAdapter(fragmentManager: FragmentManager) : BasePagerAdapter<PublicationModel, ArrayList<PublicationModel>>(fragmentManager) {

    override fun getPageTitle(position: Int): CharSequence? {
        return contents[position].pubName
    }

    override fun makeFragment(position: Int): Fragment {
        val fragment = SinglePublicationFragment()
        fragment.setPublicationModel(contents[position])
        return fragment
    }

}
