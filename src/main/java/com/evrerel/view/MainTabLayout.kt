package com.evrerel.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView
import com.google.android.material.tabs.TabLayout

/**
 * The app's tab bar: tabs made from titles. setTabs keeps the selected tab when its title is still there, and
 * does nothing when the titles are the same.
 */
class MainTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    TabLayout(context, attrs, defStyleAttr) {

    private var titles: List<String> = emptyList()

    fun setTabs(tabs: Collection<String>) = setTabs(tabs, false, 0)

    /** Sets the tabs; with bold, the titles are bold and in the given colour (e.g. the trending bar's title). */
    fun setTabs(tabs: Collection<String>, bold: Boolean, textColor: Int) {
        val newTitles = tabs.toList()
        if (newTitles == titles && tabCount == newTitles.size && !bold) {
            return
        }
        val selected = getTabAt(selectedTabPosition)?.text?.toString()
        titles = newTitles
        removeAllTabs()
        for (title in newTitles) {
            val tab = newTab().setText(title)
            addTab(tab, false)
        }
        val index = newTitles.indexOf(selected)
        if (newTitles.isNotEmpty()) {
            getTabAt(if (index >= 0) index else 0)?.select()
        }
        if (bold) {
            setTabViews(Typeface.BOLD, textColor)
        }
    }

    /** Gives each tab a view of its own (a text view with the tab's title), so the tabs can be styled. */
    fun setTabViews() = setTabViews(Typeface.NORMAL, 0)

    private fun setTabViews(style: Int, textColor: Int) {
        for (i in 0 until tabCount) {
            val tab = getTabAt(i) ?: continue
            val view = (tab.customView as? TextView) ?: TextView(context).also { tab.customView = it }
            view.text = tab.text
            view.setTypeface(view.typeface, style)
            if (textColor != 0) {
                view.setTextColor(textColor)
            }
        }
    }
}
