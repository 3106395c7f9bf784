/*
 * Shows a hierarchical sections menu inside a SectionsActivity and routes taps on its items. On
 * resume it takes the activity's sections menu manager, zips its menu sections with its recent
 * sections and hands each pair to the menu view on the main thread; on pause that subscription is
 * dropped. A tap is resolved to a Section by searching the app's config tree, tracked in analytics
 * for two named sections, then opened by the activity either as a regular section, which is also
 * recorded as recent, or as a custom section.
 */
package com.selrator.mainmenu

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.selrator.IMainApp
import com.selrator.SectionsActivity
import com.selrator.config.Section
import com.selrator.config.SiteServiceConfig
import com.selrator.maincontroller.R
import com.ixtania.android_google_analytics.AnalyticsUtils
import com.evrerel.android.commons.config.BaseConfig
import com.evrerel.view.menu.HierarchyMenuView
import com.evrerel.view.menu.MenuItem
import com.evrerel.view.menu.SectionClickListener
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class SectionsMenuFragment : Fragment() {
    private var subscription: Subscription? = null
    private lateinit var menu: HierarchyMenuView
    private lateinit var analytics: AnalyticsUtils
    /**
     * Menu item id of the saved entry; taps on it open as a regular section even when no config
     * section matches.
     */
    val SAVED_SECTION_ID = "/saved"

    // Depth-first search for the section whose path matches the menu item id
    private fun findSectionInSections(item: MenuItem, sections: List<Section?>?): Section? {
        sections?.let {
            for (s in sections) {
                // A parent is checked before its children and the first match in list order wins;
                // null entries and null child lists just yield no match.
                val section = if (s?.sectionPath == item.id) s else findSectionInSections(item, s?.sections)
                section?.let { return section }
            }
        }
        return null
    }

    private fun findSectionOf(item: MenuItem): Section? {
        val app = context?.applicationContext as? IMainApp
        val configManager = app?.configManager ?: return null
        // The site service config is preferred and the sections menu config is the fallback; if
        // both are null no section is found.
        val siteServiceConfig: BaseConfig = configManager.siteServiceConfig ?: configManager.sectionsMenuConfig ?: return null
        return findSectionInSections(item, (siteServiceConfig as SiteServiceConfig).sections)
    }

    private val sectionMenuManager: SectionsMenuManager
        get() {
            // The context is the host activity, so this throws unless the activity also implements
            // the provider interface.
            if (context !is SectionsMenuManagerProvider) {
                throw IllegalStateException("Activity must implement SectionMenuManagerProvider")
            }
            return (context as SectionsMenuManagerProvider).sectionsMenuManager
        }

    private fun openCustomSection(section: Section) {
        (activity as? SectionsActivity)?.openCustomSection(section)
    }

    private fun openRegularSection(item: MenuItem) {
        (activity as? SectionsActivity)?.openSection(item.id, item.name.toString())
        // Records the item as recent; an error from addRecentSection ends the chain silently, so
        // opening the section is not affected.
        Observable.just(sectionMenuManager)
                .filter { sectionsMenuManager -> sectionsMenuManager != null }
                .take(1)
                .flatMap { sectionsMenuManager -> sectionsMenuManager?.addRecentSection(item) }
                .onErrorResumeNext(Observable.empty())
                .subscribe()
    }

    private fun trackSection(section: Section?) {
        try {
            section?.let {
                // Only sections named "Crossword" and "Games" are tracked; other names do nothing,
                // and any exception is logged rather than thrown.
                when (section.sectionName) {
                    "Crossword" -> {
                        analytics.trackSection("Games", "CrosswordTap")
                    }

                    "Games" -> {
                        analytics.trackSection("Games", "GamesTap")
                    }
                }
            }
        } catch (e : Exception){
            Log.e("trackSectionException", e.stackTraceToString())
        }
    }
    override fun onAttach(activity: Activity) {
        // Checked before super so that attaching to any other host fails at once.
        if (activity !is SectionsActivity) {
            throw IllegalStateException(SectionsActivity::class.toString() + " instance is expected")
        }
        super.onAttach(activity)
    }

    override fun onAttach(context: Context) {
        if (context !is SectionsActivity) {
            throw IllegalStateException(SectionsActivity::class.toString() + " instance is expected")
        }
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_sections_menu, container, false)
    }

    override fun onPause() {
        super.onPause()
        // Stops menu updates while paused; onResume builds a new subscription.
        subscription?.unsubscribe()
        subscription = null
    }

    override fun onResume() {
        super.onResume()

        subscription = Observable.just(sectionMenuManager)
                .filter { sectionsMenuManager -> sectionsMenuManager != null }
                .take(1)
                .flatMap { sectionsMenuManager ->
                    Observable.zip(
                            sectionsMenuManager.menuSections,
                            sectionsMenuManager.recentSections
                    ) { menuSections, recentSections -> Pair(menuSections, recentSections) }
                }
                .onBackpressureBuffer()
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(Observable.empty())
                .subscribe { pair -> menu.setItems(pair.first, pair.second) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both lateinit fields are set here, before onResume first uses the menu.
        analytics = AnalyticsUtils(requireContext())
        menu = view.findViewById(R.id.menu)
        menu.sectionClickListener = object : SectionClickListener {
            override fun onSectionClick(item: MenuItem, position: Int) {
                val section: Section? = findSectionOf(item)
                trackSection(section)

                // Handled before the null-section check because the saved entry needs no config
                // section.
                if(item.id == SAVED_SECTION_ID) {
                    openRegularSection(item)
                    return
                }

                section ?: return
                // For example, a section with a non-null link type other than PAGE_BUILDER opens
                // as custom, while null or PAGE_BUILDER opens as regular.
                if (section.sectionId == "games-landing") {
                    openCustomSection(section)
                } else if (section.linkType == null) {
                    openRegularSection(item)
                } else if (section.linkType === Section.Type.PAGE_BUILDER) {
                    openRegularSection(item)
                } else {
                    openCustomSection(section)
                }
            }
        }
    }
}
