/*
 * Shows a row of tab views inside a LinearLayout, one inflated child per Tab, and relies on child
 * i and tabs[i] describing the same tab. addTab inflates the layout, wires a shared click listener
 * and stacks a BadgeDrawable over the icon. bindTab later reads that stack back by layer ids 0 and
 * 1 to tint the icon, color the text and set the badge count. setActiveTabId and state restore
 * both go through onTabChanged, and only setActiveTabId notifies the OnTabSelectedListener. Clicks
 * only reach TabClickListener and do not change the selection themselves.
 */
package com.selrator

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.selrator.maincontroller.R
import com.selrator.views.BadgeDrawable
import com.evrerel.text.WpTextAppearanceSpan

class NavigationPanelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    class Tab(val tabId: Int, var text: String?, var imageResId: Int, var layoutResId: Int,
              var textStyleResId:Int, var activeTintColorResId:Int, var defaultTintColorResId:Int = 0,
              var isSelectable:Boolean = true)
    {
        /**
         * Starts at -1 and is handed to the tab's BadgeDrawable on every bindTab; setBadge is the
         * only method here that changes it.
         */
        var count: Int = -1
    }

    interface OnTabSelectedListener {
        fun onTabSelected(tab:Tab)
    }

    interface TabClickListener {
        fun onTabClicked(tab: Tab)
    }

    /* List of tabs to draw */
    val tabs: MutableList<Tab> = mutableListOf()

    /* Raw input from onRestore and onSave instance state */
    private var activeTabId: Int = -1

    /** Restore tab selection after rotation/dimming/any weirdness */
    override fun onRestoreInstanceState(state: Parcelable?) {
        // A state of another type is ignored entirely, so the superclass state is not restored
        // either and activeTabId keeps its current value.
        if (state !is SavedState) {
            return
        }
        super.onRestoreInstanceState(state.superState)
        activeTabId = state.activeTabId
        // notify is false, so restoring redraws the selection without firing onTabSelected.
        onTabChanged(activeTabId, false)
    }

    /* onRestore and onSave related */
    override fun onSaveInstanceState(): SavedState {
        return NavigationPanelView.SavedState(activeTabId, super.onSaveInstanceState())
    }

    /** Internal click listeners */
    private val tabClickListenerInternal = OnClickListener {
        // Maps the clicked view to its tab by child position; a view that is not a direct child
        // yields no callback.
        var clickedTab:Tab? = null
        for (i in 0 .. childCount-1) {
            if (getChildAt(i) == it) {
                clickedTab = tabs[i]
                break
            }
        }
        if (clickedTab != null) {
            tabClickListener?.onTabClicked(clickedTab)
        }
    }

    /* Public stuff */

    /** Adds a tab, inflating its layout into the nav panel */
    fun addTab(tab:Tab)
    {
        tabs.add(tab)
        // Inflating with this panel as root attaches the new layout as the last child, which is
        // why the tab view is then fetched with getChildAt(childCount-1).
        inflate(context, tab.layoutResId, this)

        // The lookup searches the whole panel rather than only the new child, so it throws only
        // when no child view carries the ids.
        assertTabViewIds()

        val tabView = getChildAt(childCount-1)
        tabView.setOnClickListener(tabClickListenerInternal)
        // setupTab has to run before bindTab, because bindTab casts the icon's drawable to the
        // LayerDrawable built here; passing false draws the new tab as inactive.
        setupTab(tabView, tab)
        bindTab(tabView, tab, false)
    }

    fun getActiveTabId():Int {
        return activeTabId
    }

    fun getOnTabSelectedListener(): OnTabSelectedListener? {
        return onTabSelectedListener
    }

    fun setOnTabSelectedListener(onTabSelectedListener: OnTabSelectedListener?) {
        this.onTabSelectedListener = onTabSelectedListener
    }

    /** Fetches the index in the list of a given tab. Fetches by Id */
    fun indexOf(tabId: Int): Int? {
        // Returns the index of the first tab with a matching id, or -1 when none matches; it never
        // returns null.
        tabs.forEachIndexed { index, tab ->
            if (tab.tabId == tabId) {
                return index
            }
        }
        return -1
    }

    /** Select a specific tab. Notifies listener */
    fun setActiveTabId(tabId: Int) {
        // The id is stored even when no tab has it, in which case onTabChanged changes no views
        // and notifies nobody.
        activeTabId = tabId
        onTabChanged(tabId, true)
    }

    /** Listener notified when a tab view is clicked */
    fun getTabClickListener(): TabClickListener? {
        return tabClickListener
    }

    /** Listener notified when a tab view is clicked */
    fun setTabClickListener(tabClickListener: TabClickListener?) {
        this.tabClickListener = tabClickListener
    }

    /** Set the badge count shown on the tab with the given id */
    fun setBadge(count:Int, tabId: Int)
    {
        // When ids repeat, only the first matching tab gets the new count.
        val tab = tabs.firstOrNull { it.tabId == tabId }

        if (tab != null) {
            tab.count = count

            val tabIndex = tabs.indexOf(tab)
            val tabView = getChildAt(tabIndex)

            // isActive is left null, so only text, content description and badge are refreshed and
            // the current tint stays.
            bindTab(tabView, tab)
        }

    }

    private fun assertTabViewIds() {
        (findViewById<View?>(R.id.mc_tab_icon) as? ImageView)
                ?: throw IllegalStateException("NavigationPanelView.Tab layout must have ImageView for tabs with id=\"@id/tab_icon\"")
        (findViewById<View?>(R.id.mc_tab_text) as? TextView)
                ?: throw IllegalStateException("NavigationPanelView.Tab layout must have TextView for tabs with id=\"@id/tab_text\"")
    }

    private fun setupTab(layout:View, tab: Tab) {
        val text = layout.findViewById<TextView>(R.id.mc_tab_text)
        setText(tab, text)

        val img = layout.findViewById<ImageView>(R.id.mc_tab_icon)
        val tabIcon = ContextCompat.getDrawable(context, tab.imageResId)
        val badge = BadgeDrawable(context)
        // This count is replaced by tab.count as soon as addTab calls bindTab.
        badge.setCount(1)
        val iconLayerList = LayerDrawable(arrayOf(tabIcon, badge))
        // These ids are the ones bindTab looks up: 0 is the icon and 1 is the badge.
        iconLayerList.setId(0, 0)
        iconLayerList.setId(1, 1)
        img.setImageDrawable(iconLayerList)
    }

    private fun bindTab(tabView: View, tab: Tab, isActive:Boolean? = null) {
        val text = tabView.findViewById<TextView>(R.id.mc_tab_text)
        val img = tabView.findViewById<ImageView>(R.id.mc_tab_icon)

        setText(tab, text)

        tabView.contentDescription = tab.text

        val tabIconWithBadge: LayerDrawable = img.drawable as LayerDrawable
        val tabIcon = tabIconWithBadge.findDrawableByLayerId(0)
        val badge = tabIconWithBadge.findDrawableByLayerId(1) as BadgeDrawable
        badge.setCount(tab.count)

        // With null, the selection colors are left exactly as they were.
        if (isActive != null) {
            if (isActive == true) {
                tint(tabIcon, ContextCompat.getColor(context, tab.activeTintColorResId))
                text.setTextColor(ContextCompat.getColor(context, com.lorvalor.android.sections.R.color.bottom_nav_selected_text_color))
            } else {
                // A defaultTintColorResId of 0 means the tab has no inactive tint, so any earlier
                // filter is cleared instead.
                if (tab.defaultTintColorResId != 0) {
                    tint(tabIcon, ContextCompat.getColor(context, tab.defaultTintColorResId))
                } else {
                    tabIcon?.clearColorFilter()
                }
                text.setTextColor(ContextCompat.getColor(context, com.lorvalor.android.sections.R.color.bottom_nav_deselected_text_color))
            }
            img.setImageDrawable(tabIconWithBadge)
        }
    }

    private fun setText(tab: Tab, text: TextView) {
        var spannableString: CharSequence? = null
        // Null or empty text leaves the TextView blank; otherwise one appearance span covers the
        // whole label.
        if (!TextUtils.isEmpty(tab.text)) {
            spannableString = SpannableStringBuilder(tab.text).also {
                it.setSpan(WpTextAppearanceSpan(context, tab.textStyleResId), 0, it.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        text.text = spannableString
    }

    private fun onTabChanged(tabId: Int, notify: Boolean) {
        val newTab = tabs.firstOrNull { it.tabId == tabId }
        val selectedIndex = if (newTab == null) -1 else tabs.indexOf(newTab)

        // When a tab is not selectable, the previous highlight stays on screen, yet the listener
        // below is still notified.
        if (newTab != null && newTab.isSelectable) {
            for (index in 0 .. childCount-1){
                val tabView = getChildAt(index)
                bindTab(tabView, tabs[index], index == selectedIndex)
            }
        }
        if (notify && newTab != null) {
            onTabSelectedListener?.onTabSelected(newTab)
        }
    }

    private fun tint(icon: Drawable?, color: Int) {
        // mutate keeps the color filter from leaking into other drawables that share this icon's
        // constant state; SRC_IN paints the color over the icon's opaque pixels.
        icon?.mutate()
        val filter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        icon?.setColorFilter(filter)
    }

    /** Listener data members */
    private var onTabSelectedListener: OnTabSelectedListener? = null
    private var tabClickListener: TabClickListener? = null

    /** NavigationPanelView state data included in bundle */
    class SavedState : BaseSavedState {
        val activeTabId: Int

        constructor(activeTab: Int, parcelable: Parcelable?) : super(parcelable) {
            activeTabId = activeTab
        }

        private constructor(parcel: Parcel) : super(parcel) {
            activeTabId = parcel.readInt()
        }

        /**
         * The write order (superclass state, then the int) must match the read order in the Parcel
         * constructor.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeInt(activeTabId)
        }

        /**
         * Naming the companion CREATOR gives SavedState the static CREATOR field that Parcelable
         * unparceling looks up.
         */
        companion object CREATOR : Parcelable.Creator<SavedState> {
            override fun createFromParcel(source: Parcel): SavedState {
                return SavedState(source)
            }
            override fun newArray(size: Int): Array<SavedState?> {
                return arrayOfNulls(size)
            }
        }
    }
}
