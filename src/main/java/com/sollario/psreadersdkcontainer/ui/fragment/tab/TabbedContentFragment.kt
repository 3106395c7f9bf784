/*
 * A base fragment for screens with a TabLayout of content selectors above a content container,
 * where subclasses override updateContent to swap what is shown and call super to record the
 * selected index. The index is saved both in the instance bundle and in ReaderPreferences'
 * internal prefs under the class's simple name plus "lastSelectedTag". setupComponents reads the
 * preference back and reselects that tab. Only setupViews finds the tab layout, so the selection
 * in setupComponents has no effect unless setupViews ran first. Optional colour strings are
 * converted, passed through the styling manager and applied to the tabs in setupViews and again on
 * every doOnPostResume.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.tab

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.core.content.res.ResourcesCompat

import com.google.android.material.tabs.TabLayout
import com.sollario.psreadersdkcontainer.R
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.readerui.component.NewsstandManager
import com.sollario.utilities.ColourUtils

abstract class TabbedContentFragment : BaseFragment() {

    /**
     * Content Selector Tabs
     */
    open var mContentSelectorTabs : TabLayout? = null

    /**
     * Container for the tab content
     */
    protected open var mFragmentContainer : ViewGroup? = null

    /**
     * Store the tab we last selected
     */
    protected open var mLastSelected  = -1

    /**
     * Tab Typeface
     */
    var mTabFontFace : Typeface? = null

    /**
     * Optional branding colour to easily style tabs
     */
    var brandColour : String? = null

    /**
     * Optional branding colour to easily style tabs active text
     */
    var tabTextColour : String? = null

    /**
     * Optional branding colour to easily style tabs inactive text
     */
    var inactiveTabTextColour : String? = null

    /**
     * Tab container colour
     */
    var tabContainerColour : String? = null

    /**
     * Set when the state was restored from a saved instance
     */
    protected open var mIgnoreFirstSet = false

    /**
     * The bundle is read before super.onCreate. Bundle.getInt returns 0 for a missing key, so a
     * restored bundle without the key gives 0 rather than -1. mIgnoreFirstSet is set only here and
     * is not read in this class.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        //Get the previous selected tab
        if (savedInstanceState != null) {
            try {
                mLastSelected =
                    savedInstanceState.getInt(javaClass.simpleName + "lastSelectedTag")
                mIgnoreFirstSet = true
            } catch (err: Throwable) {
                err.printStackTrace()
            }
        }
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(javaClass.simpleName + "lastSelectedTag", mLastSelected)
        // commit writes synchronously, so the index is already on disk before the state save
        // carries on.
        ReaderPreferences.getInternalPrefs().edit().putInt(javaClass.simpleName + "lastSelectedTag", mLastSelected).commit()
        super.onSaveInstanceState(outState)
    }

    override fun doOnPostResume(isInitialized: Boolean) {
        super.doOnPostResume(isInitialized)
        try {
            //Ensure the color scheme is applied to all tabs
            applyColourScheme()
        } catch (err : Throwable){
            err.printStackTrace()
        }
    }

    override fun setupComponents() {
        super.setupComponents()
        try {
            // The stored preference wins over the bundle value, and the current value is the
            // default. For example, a bundle value of 2 with no preference stays 2, while a stored
            // preference of 1 turns it into 1.
            mLastSelected = ReaderPreferences.getInternalPrefs().getInt(javaClass.simpleName + "lastSelectedTag", mLastSelected)
            if(mLastSelected != -1){
                // Selecting a different tab fires onTabSelected, which calls updateContent. If the
                // tab is already selected, only onTabReselected fires, so the explicit
                // updateContent call below is still needed.
                mContentSelectorTabs?.getTabAt(mLastSelected)?.select()
            }
            updateContent()
        } catch (err : Throwable){
            err.printStackTrace()
        }
    }

    override fun setupViews(root: View?) {
        super.setupViews(root)
        if (root != null) {
            try {
                mFragmentContainer = root.findViewById(R.id.sollaRio_contentTarget)
                mContentSelectorTabs = root.findViewById(R.id.sollaRio_contentSelectorTabs)
                // Only the selected tab's text is bold; unselecting a tab resets its text to
                // normal weight.
                mContentSelectorTabs?.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener{
                    override fun onTabReselected(tab: TabLayout.Tab?) {
                    }

                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        val text = findTextView(tab?.view)
                        if (text != null) {
                            text.setTypeface(mTabFontFace, Typeface.BOLD)
                        }
                        // Content is swapped on every real selection change; reselecting the same
                        // tab is ignored.
                        updateContent()
                    }
                    override fun onTabUnselected(tab: TabLayout.Tab?) {
                        val text = findTextView(tab?.view)
                        if(text != null) {
                            text.setTypeface(mTabFontFace, Typeface.NORMAL)
                        }
                    }
                })
                applyColourScheme()
            } catch (err : Throwable){
                err.printStackTrace()
            }
        }
    }

    protected open fun updateContent(){
        // Falls back to 0 when the tab layout is null. TabLayout reports -1 when no tab is
        // selected, and that -1 is stored as is.
        mLastSelected = mContentSelectorTabs?.selectedTabPosition ?: 0
    }

    /**
     * Ensure all tabs use the same colour scheme
     */
    @Suppress("DEPRECATION")
    protected open fun applyColourScheme(){
        // Each styling step is optional. The container colour is applied only when set, and the
        // indicator colour only when brandColour is set. Each converted colour is passed to
        // stylingManager.getColor together with a key, and the returned value is what gets
        // applied.
        try {
            val stylingManager = ReaderManagerInstance.getInstance().stylingManager
            if (!TextUtils.isEmpty(tabContainerColour)) {
                val tabContainer = ColourUtils.convertRgbToColour(tabContainerColour)
                stylingManager?.applyBackgroundColor(mRootView, "reader_primary", tabContainer)
                stylingManager?.applyBackgroundColor(mContentSelectorTabs, "reader_primary", tabContainer)
            }
            if (mContentSelectorTabs != null) {
                if (!TextUtils.isEmpty(brandColour)) {
                    val primary = ColourUtils.convertRgbToColour(brandColour)
                    val primaryColour = stylingManager?.getColor("reader_icon_primary", primary)

                    primaryColour?.let {
                        mContentSelectorTabs?.setSelectedTabIndicatorColor(it)
                    }
                }
                // Text colours are applied before the per-tab loop, which then only sets
                // backgrounds and typefaces.
                setTabTextColour()
                //Generate a drawable per tab and update Typefaces selected from Config
                val tabs = mContentSelectorTabs
                if (tabs != null) {
                    for (i in 0 until tabs.tabCount) {
                        val tab = tabs.getTabAt(i)
                        // createTabBackground loads a fresh drawable on each call, so every tab
                        // gets its own background instance; if that call fails, the tab's
                        // background becomes null.
                        tab?.view?.background = createTabBackground()
                        val tabText = findTextView(tab?.view)
                        tabText?.let {
                            if(tab?.isSelected == true){
                                tabText.setTypeface(mTabFontFace, android.graphics.Typeface.BOLD)
                            } else {
                                // Unselected tabs use the typeface's default style, so the bold
                                // set by the listener is reset here too.
                                tabText.setTypeface(mTabFontFace)
                            }
                        }
                    }
                }
            }
        } catch (err : Throwable){
            err.printStackTrace()
        }
    }

    protected open fun setTabTextColour(){
        try {
            // Both text colour strings must be set, otherwise nothing changes.
            if (!TextUtils.isEmpty(tabTextColour) && !TextUtils.isEmpty(inactiveTabTextColour)) {
                val stylingManager = ReaderManagerInstance.getInstance().stylingManager
                stylingManager?.let {
                    @ColorInt val unselected = ColourUtils.convertRgbToColour(inactiveTabTextColour)
                    @ColorInt val selected = ColourUtils.convertRgbToColour(tabTextColour)

                    // The active colour is passed to getColor under the "reader_text_primary" key,
                    // and the result becomes the selected-state colour in setTabTextColors(normal,
                    // selected).
                    val unselectedColour = stylingManager.getColor("reader_text_primary", selected)
                    // A value of 0 (fully transparent) on either side skips the update, so the
                    // existing tab text colours are kept.
                    if (unselectedColour != 0 && unselected != 0) {
                        mContentSelectorTabs?.setTabTextColors(unselected, unselectedColour)
                    }
                }
            }
        } catch(err : Throwable){
            err.printStackTrace()
        }
    }

    /**
     * Create tab background tinted with the brand colour
     *
     * @return
     */
    @Suppress("DEPRECATION")
    protected open fun createTabBackground(): android.graphics.drawable.Drawable? {
        try {
            // Only the selected-state drawable of the state list is tinted; the other states keep
            // the resource's own look. A drawable that is not a StateListDrawable is returned
            // untinted.
            val defaultTabBackground = ResourcesCompat.getDrawable(resources, R.drawable.ps_tab_button_default, null)
            var primaryColour = ColourUtils.convertRgbToColour(brandColour)
            val stylingManager = ReaderManagerInstance.getInstance().stylingManager
            stylingManager?.let {
                primaryColour = stylingManager.getColor("reader_icon_primary", primaryColour)
            }
            if (defaultTabBackground is StateListDrawable) {
                val stateList = defaultTabBackground
                // From API 29 the state lookup uses public methods; on older versions the same two
                // methods are looked up and invoked through reflection, and any failure there
                // falls into the catch block.
                val selectedTab = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    stateList.getStateDrawable(stateList.findStateDrawableIndex(intArrayOf(android.R.attr.state_selected)))
                } else {
                    val getStateList = StateListDrawable::class.java.getMethod(
                        "getStateDrawableIndex",
                        IntArray::class.java
                    )
                    val getSelectedTab = StateListDrawable::class.java.getMethod(
                        "getStateDrawable",
                        Int::class.java
                    )
                    getSelectedTab.invoke(
                        stateList,
                        getStateList.invoke(stateList, intArrayOf(android.R.attr.state_selected)) as Int
                    ) as android.graphics.drawable.Drawable
                }
                // mutate gives this drawable its own state, so the colour filter does not spread
                // to other drawables loaded from the same resource.
                val mutateSelectedTab = selectedTab?.mutate()
                // SRC_ATOP paints the brand colour only over the drawable's non-transparent
                // pixels.
                mutateSelectedTab?.colorFilter = PorterDuffColorFilter(primaryColour, PorterDuff.Mode.SRC_ATOP)
            }
            return defaultTabBackground

        } catch (err: Throwable){
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, err))
            // On failure the error is reported and null is returned, which clears the tab's
            // background.
            return null
        }
    }

    /**
     * Find the first TextView within the given tab view
     *
     * @param tab
     * @return TextView
     */
    protected open fun findTextView(tab: View?): TextView? {
        // Searches depth-first in child order and returns the first TextView it finds. If there is
        // none, or the search throws, the result is null.
        try{
            if (tab is ViewGroup) {
                for (i in 0 until tab.childCount) {
                    val textView = findTextView(tab.getChildAt(i))
                    if (textView is TextView) {
                        return textView
                    }
                }
            } else if (tab is TextView) {
                //Found the correct TextView
                return tab
            }
        } catch (err: Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, err))
        }
        return null
    }
}
