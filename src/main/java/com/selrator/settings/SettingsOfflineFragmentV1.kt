/*
 * Older framework-preference version of the offline settings screen. onCreate inflates the static
 * settings_offline_preferences XML, then adds one persistent, initially checked switch per
 * configured section to the "prefCatOfflineSections" category. Sections come from the sections bar
 * config when present, and otherwise from the site service config.
 */
package com.selrator.settings

import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceCategory
import android.preference.PreferenceFragment
import com.selrator.IMainApp
import com.selrator.config.Section
import com.selrator.config.SiteServiceConfig
import com.selrator.maincontroller.R
import kotlin.jvm.JvmStatic

/**
 * A simple [Fragment] subclass.
 * Use the [SettingsOfflineFragmentV1.newInstance] factory method to
 * create an instance of this fragment.
 */
class SettingsOfflineFragmentV1 : PreferenceFragment() {


    private fun prepareOfflineCacheSettingsPreference() {
        // This hard cast throws if the category is missing from the XML or is not a
        // PreferenceCategory.
        val pCat = findPreference("prefCatOfflineSections") as PreferenceCategory
        val configManager = (activity?.getApplicationContext() as IMainApp).configManager
        val config = if ((configManager?.getSectionsBarConfig() != null)) configManager.getSectionsBarConfig() else configManager?.getSiteServiceConfig()
        (config as SiteServiceConfig).sections.forEach { section: Section ->
            var sectionSetting = WlSwitchPreferenceV1(pCat.context, null)
            // Keying by sectionId gives each section its own stored value. The title uses
            // sectionNavName, falling back to sectionName.
            sectionSetting.key = section.sectionId
            sectionSetting.title = section.sectionNavName
                    ?: section.sectionName
            sectionSetting.isPersistent = true
            sectionSetting.isChecked  = true
            pCat.addPreference(sectionSetting)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The XML must be inflated first so the category exists when the sections are added.
        addPreferencesFromResource(R.xml.settings_offline_preferences)
        prepareOfflineCacheSettingsPreference()
    }

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment SettingsOfflineFragmentV1.
         */
        @JvmStatic
        fun newInstance(): SettingsOfflineFragmentV1 {
            return SettingsOfflineFragmentV1()
        }
    }
}
