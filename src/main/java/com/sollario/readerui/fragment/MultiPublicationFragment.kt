/*
 * Shows a set of publications as pages in a ViewPager with a linked TabLayout, styles the tabs
 * from colour strings and styling-manager keys, and remembers the last selected tab. setupViews
 * finds the views, creates the adapter, wires the page and tab listeners, starts the reader
 * manager and applies colours, then fills the adapter if a list is already set.
 * setPublicationsList and updateAdapter hand mPublications to the adapter on the pager's queue,
 * restoring mLastSelected. Every selection change reruns updateTabFonts, which rebuilds the tab
 * backgrounds and text appearances. mLastSelected is saved to internal preferences in
 * onSaveInstanceState and read back only while it is still negative.
 */
package com.sollario.readerui.fragment

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.activity.popups.PSPopupContainerActivity
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.reader_sdk.fragment.reader.PSPopupReader
import com.sollario.readerui.R
import com.sollario.readerui.activity.PSSearchActivity
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.NewsstandReaderManager
import com.sollario.readerui.component.adapter.PublicationPagerAdapter
import com.sollario.readerui.component.model.PublicationModel
import com.sollario.utilities.ColourUtils

open class MultiPublicationFragment @JvmOverloads constructor(open var mTabFontFace: Typeface? = null,
                                                              open var mSelectedTabFontFace: Typeface? = null,
                                                              open var mSecondaryTabFontFace: Typeface? = null,
                                                              open var mSecondarySelectedTabFontFace: Typeface? = null
) : BaseFragment() {
    protected open var mPager: ViewPager? = null
    protected open var mTabLayout: TabLayout? = null

    protected open var mAdapter : PublicationPagerAdapter? = null

    /**
     * Stays null until setPublicationsList runs. updateAdapter passes this same reference to the
     * adapter as its contents.
     */
    protected open var mPublications : ArrayList<PublicationModel>? = null

    /**
     * Tab Colour to be displayed when the tab is selected/active
     */
    open var tabTextColour : String? = null

    /**
     * Colour of the selected tab indicator and of the selected tab pill
     */
    open var brandColour : String? = null

    /**
     * Background colour for the tab container
     */
    open var tabContainerColour : String? = null

    /**
     * Text colours for all inactive tabs
     */
    open var inactiveTabTextColour : String? = null

    /**
     * Should the tabs use the secondary font text appearances
     */
    open var useSecondaryFont: Boolean = false

    /**
     * Should the tabs appear as "pills", in which the SELECTED tab's
     * pill shaped background is tinted based on the [brandColour]
     */
    open var applyPillStyleToTabs: Boolean = false

    /**
     * Passed to ReaderManagerInstance.init only when there is no initialized reader manager
     * instance yet.
     */
    open var mApiKey : String? = null

    /**
     * Called after a successful init, once the popup and search classes are registered. It is not
     * called if init reports failure or the class manager is null.
     */
    open var mReadyListener : (() -> Unit)? = null

    protected open var mIgnoreFirstSet : Boolean = false

    /**
     * -1 means no tab is chosen. It is set by page selection or loaded from preferences in
     * updateAdapter.
     */
    protected open var mLastSelected = -1

    /**
     * If the views are not set up yet, mPager is null and the posted update does nothing.
     * setupViews then calls updateAdapter itself because mPublications is no longer null.
     */
    fun setPublicationsList(groups: ArrayList<PublicationModel>) {
        mPublications = groups
        updateAdapter()
    }

    override fun setupViews(root: View?) {
        super.setupViews(root)
        try {
            root?.let {
                mPager = root.findViewById(R.id.ps_multiGroup_pager)
                mPager?.let {
                    // The adapter uses childFragmentManager, so the page fragments belong to this
                    // fragment.
                    mAdapter = createAdapter()

                    mPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                        override fun onPageSelected(position: Int) {
                            onViewPageSelected(position)
                        }

                        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                        }

                        override fun onPageScrollStateChanged(state: Int) {

                        }

                    })
                    // The adapter must be set before setupWithViewPager further down, which builds
                    // the tabs from the pager's adapter.
                    mPager?.adapter = mAdapter
                }

                mTabLayout = root.findViewById(R.id.ps_multiGroup_tabLayout)
                mTabLayout?.let {tabLayout ->
                    mTabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                        override fun onTabReselected(tab: TabLayout.Tab?) {

                        }

                        override fun onTabUnselected(tab: TabLayout.Tab?) {
                            updateTabFonts()
                        }

                        override fun onTabSelected(tab: TabLayout.Tab?) {
                            updateTabFonts()
                        }
                    })
                    // The indicator and margins are set only here. If applyPillStyleToTabs changes
                    // later, they stay as they are, although createTabBackground reads the flag on
                    // every call.
                    if (applyPillStyleToTabs) {
                        //Remove Indicator
                        mTabLayout?.setSelectedTabIndicator(null)

                        //Apply vertical margins
                        val lp = mTabLayout?.layoutParams
                        // Margins change only when the tab layout sits in a LinearLayout.
                        // Otherwise the same params are set back unchanged.
                        if (lp is LinearLayout.LayoutParams) {
                            lp.topMargin = resources.getDimensionPixelSize(R.dimen.padding_medium)
                            lp.bottomMargin = resources.getDimensionPixelSize(R.dimen.padding_medium)
                        }

                        mTabLayout?.layoutParams = lp
                    }
                    mTabLayout?.setupWithViewPager(mPager)
                }
            }

            //Initialize Manager
            initReaderManager()

            //Apply Override Brand Colours
            applyColourScheme()

            // Covers a list that was given before the views existed.
            if (mPublications != null) {
                updateAdapter()
            }
        } catch (e: Throwable) {
            // A failure anywhere in setup is reported, not thrown, so the fragment can still show
            // a partial view.
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    protected open fun updateAdapter() {
        try {
            // Preferences are read only while no selection is known, so the in-memory value wins
            // after the first page selection. With no stored value, the default -1 is kept and no
            // tab is forced.
            if (mLastSelected < 0) {
                // The key is the runtime class's simple name followed by lastSelectedTag, so each
                // subclass keeps its own stored tab.
                mLastSelected = ReaderPreferences.getInternalPrefs().getInt("${javaClass.simpleName}lastSelectedTag", mLastSelected)
            }
            // The work runs later on the pager's UI queue. If mPager is null, nothing is posted.
            mPager?.post {
                mAdapter?.contents = mPublications
                mAdapter?.notifyDataSetChanged()
                if (mLastSelected > -1) {
                    mPager?.currentItem = mLastSelected
                    // getTabAt returns null for an index outside the current tab count, and the
                    // safe call then skips the select.
                    mTabLayout?.getTabAt(mLastSelected)?.select()
                }
                updateTabFonts()
            }
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    protected open fun createAdapter() : PublicationPagerAdapter{
        return PublicationPagerAdapter(childFragmentManager)
    }

    /**
     * If an initialized instance already exists, doneListener runs at once. Otherwise init is
     * started with a new NewsstandReaderManager built from the activity's application, and its
     * result is forwarded to doneListener.
     */
    protected open fun initReaderManager() {
        try {
            val doneListener : (Boolean) -> Unit =  { success ->
                if (success) {
                    try {
                        val classManager = ReaderManagerInstance.getInstance()?.classManager
                        classManager?.let {
                            // The popup and search classes are registered again after each
                            // successful init, including the case where the manager was already
                            // running.
                            classManager.savedPopupsClass = PSPopupContainerActivity::class.java
                            classManager.popupActivityClass = PSPopupContainerActivity::class.java
                            classManager.popupsClass = PSPopupReader::class.java

                            classManager.searchClass = PSSearchActivity::class.java

                            mReadyListener?.invoke()
                        }
                    } catch (e: Throwable) {
                        NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
                    }
                }
            }

            // Stays false when the instance is null or not yet initialized, and either case leads
            // to init.
            var isInitialized = false
            if (ReaderManagerInstance.getInstance() != null) {
                if (ReaderManagerInstance.getInstance()?.isInitialized == true) {
                    isInitialized = true
                    doneListener.invoke(true)
                }
            }

            if (!isInitialized) {
                ReaderManagerInstance.init(NewsstandReaderManager(activity?.application), mApiKey) { success: Boolean ->
                    doneListener.invoke(success)
                }
            }
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    protected open fun onViewPageSelected(position: Int) {
        try {
            // Recording the position here lets onSaveInstanceState store the page the user last
            // saw.
            mLastSelected = position
            updateTabFonts()
        } catch (e : Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Every tab gets its own new background drawable, so tinting one never affects another. A null
     * background, which happens when pill style is off, leaves the tab's current background in
     * place.
     */
    protected open fun updateTabFonts() {
        try {
            if (mTabLayout != null) {
                for (t in 0 until mTabLayout!!.tabCount) {
                    val tab = mTabLayout!!.getTabAt(t)
                    val tabBackground = createTabBackground()
                    if (tabBackground != null) {
                        tab?.view?.background = tabBackground
                    }

                    val tv = findTextView(tab?.view)
                    if (tv != null) {
                        // Text appearance changes only when useSecondaryFont is true. Example with
                        // three tabs and tab 1 selected: tab 1 gets EditionTabBoldThemeSecondary,
                        // and tabs 0 and 2 get EditionTabThemeSecondary.
                        if (tab?.isSelected == true) {
                            if (useSecondaryFont) {
                                tv.setTextAppearance(tv.context, R.style.EditionTabBoldThemeSecondary)
                            }
                        } else {
                            if (useSecondaryFont) {
                                tv.setTextAppearance(tv.context, R.style.EditionTabThemeSecondary)
                            }
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // commit writes the preference at once, before the superclass saves its state.
        ReaderPreferences.getInternalPrefs().edit().putInt("${javaClass.simpleName}lastSelectedTag", mLastSelected).commit()
        super.onSaveInstanceState(outState)
    }

    override fun doOnPostResume(isInitialized: Boolean) {
        super.doOnPostResume(isInitialized)
        applyColourScheme()
    }

    /**
     * Each colour string that is null or empty is skipped. If the styling manager is null, nothing
     * is changed.
     */
    protected open fun applyColourScheme() {
        try {
            val mngr = ReaderManagerInstance.getInstance().stylingManager
            mngr?.let {
                if (!TextUtils.isEmpty(brandColour)) {
                    val storedColour = ColourUtils.convertRgbToColour(brandColour)
                    // The parsed brandColour is passed with the reader_icon_primary key to
                    // getColor, and the result tints the selected-tab indicator.
                    val resolvedColour = it.getColor("reader_icon_primary", storedColour)
                    mTabLayout?.setSelectedTabIndicatorColor(resolvedColour)
                }

                if (!TextUtils.isEmpty(tabContainerColour)) {
                    val storedColour = ColourUtils.convertRgbToColour(tabContainerColour)
                    // tabContainerColour is handed with the reader_primary_dark key to the styling
                    // manager, which applies the background to the tab layout.
                    it.applyBackgroundColor(mTabLayout, "reader_primary_dark", storedColour)
                }

                setTabTextColour()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Returns null when pill style is off or any step throws. Otherwise it returns a fresh copy of
     * ps_tab_button_default, and only its selected-state child is tinted.
     */
    protected open fun createTabBackground() : Drawable? {
        try {
            if (applyPillStyleToTabs) {
                //Create Pill Drawable
                val drawable = ResourcesCompat.getDrawable(resources, R.drawable.ps_tab_button_default, null)
                val pillColour = ColourUtils.convertRgbToColour(brandColour)
                val mngr = ReaderManagerInstance.getInstance().stylingManager
                var colour = pillColour
                if (mngr != null) {
                    colour = mngr.getColor("reader_icon_primary", pillColour)
                }

                // A drawable that is not a StateListDrawable is returned untinted.
                if (drawable is StateListDrawable) {
                    val selectedStateDrawableIndex : Int
                    val selectedStateDrawable : Drawable?
                    if (Build.VERSION.SDK_INT >= 29) {
                        selectedStateDrawableIndex = drawable.findStateDrawableIndex(intArrayOf(android.R.attr.state_selected))
                        selectedStateDrawable = drawable.getStateDrawable(selectedStateDrawableIndex)
                    } else {
                        // These methods are not public before API 29, so they are looked up by reflection
                        selectedStateDrawableIndex = StateListDrawable::class.java.getMethod("getStateDrawableIndex", IntArray::class.java).invoke(drawable, intArrayOf(android.R.attr.state_selected)) as Int
                        selectedStateDrawable = StateListDrawable::class.java.getMethod("getStateDrawable", Int::class.java).invoke(drawable, selectedStateDrawableIndex) as Drawable
                    }
                    // mutate keeps the tint from spreading to other drawables that share this
                    // resource's state. SRC_ATOP keeps the shape's outline and replaces its
                    // colour.
                    selectedStateDrawable?.mutate()?.colorFilter = PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_ATOP)
                }
                return drawable
            }
        } catch (t : Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, t))
        }

        return null
    }

    /**
     * Nothing happens unless tabTextColour is set. The unselected colour falls back to
     * inactiveTabTextColour when that is set, otherwise to tabTextColour. The selected colour uses
     * the reader_text_primary_dark key when pill style is on. Example: with inactiveTabTextColour
     * empty, both lookups get the same fallback colour.
     */
    protected open fun setTabTextColour() {
        try {
            val manager = ReaderManagerInstance.getInstance().stylingManager
            manager?.let {
                if (!TextUtils.isEmpty(tabTextColour)) {
                    val storedColour = ColourUtils.convertRgbToColour(tabTextColour)
                    val colorUnselected = it.getColor("reader_text_primary",
                        if (!TextUtils.isEmpty(inactiveTabTextColour)) {
                            ColourUtils.convertRgbToColour(inactiveTabTextColour)
                        } else {
                            storedColour
                        })
                    val colorSelected = it.getColor(if (applyPillStyleToTabs) "reader_text_primary_dark" else "reader_text_primary", storedColour)
                    // If either resolved colour is 0, the tabs keep their current text colours.
                    if (colorSelected != 0 && colorUnselected != 0) {
                        mTabLayout?.setTabTextColors(colorUnselected, colorSelected)
                    }
                }
            }
        } catch (e : Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Searches depth-first in child order and returns the first TextView it finds. It returns null
     * for a null view or when no TextView is found.
     */
    protected open fun findTextView(tab: View?): TextView? {
        try {
            when (tab) {
                is ViewGroup -> {
                    for (j in 0 until tab.childCount) {
                        val v = findTextView(tab.getChildAt(j))
                        if (v is TextView) {
                            return v
                        }
                    }
                }
                is TextView -> {
                    return tab
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }

        return null
    }

    /**
     * The layout must contain ps_multiGroup_pager and ps_multiGroup_tabLayout. If either is
     * missing, setupViews skips the parts that use it.
     */
    override fun getLayout(): Int {
        return R.layout.ps_fragment_multipublication
    }

    /**
     * Restarts the manager the same way setupViews does, so the class registration and
     * mReadyListener run again on success.
     */
    override fun onReaderManagerMissing() {
        super.onReaderManagerMissing()

        initReaderManager()
    }

}
