/*
 * Backs a ViewPager with fragment/title pairs kept in insertion order. A page position indexes the
 * same list for both the fragment and its title, and getCount is simply the list size.
 */
package com.evrerel.flagship.features.pagebuilder.scoreboards.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class ViewPagerAdapter(mManager: FragmentManager) : FragmentStatePagerAdapter(mManager) {

    private val mList: MutableList<Pair<Fragment, String>> = mutableListOf()

    /**
     * Does not call notifyDataSetChanged, so pages added after the pager has read the count appear
     * only after a later notify.
     */
    fun addFragment(fragment: Fragment, title: String) {
        mList.add(Pair(fragment,title))
    }

    override fun getCount(): Int {
        return mList.size
    }

    override fun getItem(position: Int): Fragment {
        return mList[position].first
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mList[position].second
    }

    fun removeAllFragments() {
        // Clearing first and then notifying makes getCount return 0 when the pager refreshes its
        // pages.
        mList.clear()
        notifyDataSetChanged()
    }
}
