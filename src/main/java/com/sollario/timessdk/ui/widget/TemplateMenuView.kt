package com.sollario.timessdk.ui.widget

import android.content.Context
import android.util.AttributeSet

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

import com.sollario.configlib.model.Settings
import com.sollario.reader_sdk.component.menu.PSMenuView
import com.sollario.reader_sdk.component.`object`.config.IConfigMenu
import com.sollario.timessdk.R
import com.sollario.timessdk.ui.adapter.SettingsPagerAdapter
import com.sollario.timessdk.ui.fragment.reader.menu.SettingsMenuFragment

/**
 * Same as PSMenuView apart from the layout resource it inflates, and a settings menu: a page of
 * rows for each of its item groups (SettingsPagerAdapter), titled by the group's name.
 */
class TemplateMenuView : PSMenuView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context,attrs: AttributeSet?) : super(context, attrs)

    //Override for custom layout
    override fun getLayout(): Int {
        return R.layout.menu_templates_layout
    }

    override fun setMenu(menu: IConfigMenu?) {
        if (menu is Settings) {
            // the pages are child fragments of the reader screen holding this view
            val adapter = SettingsPagerAdapter(FragmentManager.findFragment<Fragment>(this).childFragmentManager)
            adapter.mItemGroups = menu.itemGroups
            findViewById<ViewPager>(R.id.settings_menu_pager).adapter = adapter
        } else super.setMenu(menu)
    }

    /** Back in the shown page: from a sub-menu to the list it was opened from. */
    override fun onBackPressed(): Boolean {
        val pager = findViewById<ViewPager>(R.id.settings_menu_pager)
        // the tag FragmentPagerAdapter gives the page's fragment
        val page = FragmentManager.findFragment<Fragment>(this).childFragmentManager
            .findFragmentByTag("android:switcher:" + pager.id + ":" + pager.currentItem)
        return (page as? SettingsMenuFragment)?.showPreviousItems() ?: super.onBackPressed()
    }
}
