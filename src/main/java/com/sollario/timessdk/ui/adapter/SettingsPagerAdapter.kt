/*
 * Builds one SettingsMenuFragment page per ItemGroup, giving each the group's name as its title,
 * its items and the shared recycler listener. getItem copies both fields into the fragment when it
 * is created, so they should be set before the pager asks for pages.
 */
package com.sollario.timessdk.ui.adapter

import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.sollario.configlib.model.ItemGroup
import com.sollario.timessdk.ui.fragment.reader.menu.SettingsMenuFragment

open class SettingsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    open var mMenuRecyclerListener: MenuRecyclerListener? = null
    open var mItemGroups: List<ItemGroup>? = null
    override fun getCount(): Int {
        // Zero pages while mItemGroups is null.
        return if (mItemGroups != null) mItemGroups!!.size else 0
    }

    override fun getItem(position: Int): Fragment {
        val settingsFragment = SettingsMenuFragment()
        settingsFragment.mMenuRecyclerListener = mMenuRecyclerListener
        settingsFragment.mTitle = getPageTitle(position)?.toString()
        settingsFragment.mItems =
            if (mItemGroups != null && mItemGroups!![position] != null) mItemGroups!![position].items else null
        return settingsFragment
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Falls back to an empty title when there are no groups.
        return if (mItemGroups != null && mItemGroups!![position] != null) mItemGroups!![position].name else ""
    }

    interface MenuRecyclerListener {
        fun recyclerCreated(name: String?, view: View?)
    }
}
