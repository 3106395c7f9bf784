/*
 * Builds the offline-reading settings screen from configuration. onCreatePreferences reads three
 * text-appearance style ids from the theme, creates an empty preference screen, then passes each
 * configured Setting to createSetting. createSetting maps the setting's type to a preference
 * class, styles its title and summary, copies optional flags, attaches it to the screen or to a
 * parent category, and recurses into category children. Afterwards
 * prepareOfflineCacheSettingsPreference appends one persistent switch per configured section into
 * the "prefCatOfflineSections" category. The style ids and mPreferenceScreen must be set before
 * createSetting runs, because it reads both.
 */
package com.selrator.settings

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.TypedValue
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import com.selrator.IMainApp
import com.selrator.config.Section
import com.selrator.config.Setting
import com.selrator.config.SiteServiceConfig
import com.selrator.maincontroller.R
import com.evrerel.text.FontSizeDialog
import com.evrerel.text.WpTextAppearanceSpan
import java.text.SimpleDateFormat
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.JvmStatic
import rx.Subscription

/**
 * A simple [Fragment] subclass.
 * Use the [SettingsOfflineFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class SettingsOfflineFragment : PreferenceFragmentCompat() {

    /**
     * Style resource ids read in onCreatePreferences; they stay 0 until then, so createSetting
     * depends on that call coming first.
     */
    internal var itemStyle: Int = 0
    internal var itemSummaryStyle: Int = 0
    internal var itemCategoryStyle: Int = 0
    private lateinit var mPreferenceScreen: PreferenceScreen
    /**
     * Assigned only when the host implements FragmentInteraction; because it is lateinit, reading
     * it before that throws.
     */
    protected lateinit var listener: BaseSettingsFragment.FragmentInteraction
    private var syncStatusSubscription: Subscription? = null
    private var fontSizeDialog: FontSizeDialog? = null
    private var mCounter = AtomicInteger()
    private val handler = Handler()
    /**
     * Running this replaces mCounter with a new counter at zero instead of resetting the old one,
     * so code still holding the previous instance keeps its count.
     */
    private val mRunnable = Runnable { mCounter = AtomicInteger() }

    /**
     * Returns null for a null title. Otherwise the title is uppercased when the style sets
     * textAllCaps, so "Sections" becomes "SECTIONS". toString returns plain text, so the result
     * carries no span, and createSetting applies the style afterwards through applyStyle.
     */
    private fun formatTitle(title: String?, textAppearanceAttr: Int): String? {
        var title: String? = title
        if (title != null) {
            val context: Context = requireActivity().getApplicationContext()
            if (isAllCaps(context, textAppearanceAttr)) {
                title = title.uppercase()
            }

            val builder = SpannableStringBuilder(title)
            builder.setSpan(WpTextAppearanceSpan(activity, textAppearanceAttr), 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            title = builder.toString()
        }
        return title
    }

    /**
     * Wraps the whole text in a single span of the given style and returns the builder as the
     * Spanned value.
     */
    private fun applyStyle(context: Context, title: String?, styleResId: Int): Spanned {
        val builder = SpannableStringBuilder(title)
        builder.setSpan(WpTextAppearanceSpan(context, styleResId), 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }

    /**
     * Reads textAllCaps from the style, defaulting to false, and recycles the TypedArray even when
     * the read throws.
     */
    private fun isAllCaps(context: Context, textAppearanceAttr: Int): Boolean {
        val a = context.obtainStyledAttributes(textAppearanceAttr, intArrayOf(android.R.attr.textAllCaps))
        try {
            return a.getBoolean(0, false)
        } finally {
            a.recycle()
        }
    }

    /**
     * Both onAttach overloads keep the host as listener only if it implements FragmentInteraction;
     * otherwise listener stays unset.
     */
    override fun onAttach(context: Activity) {
        super.onAttach(context)
        if (context is BaseSettingsFragment.FragmentInteraction) {
            listener = context
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BaseSettingsFragment.FragmentInteraction) {
            listener = context
        }
    }

    /**
     * Search if the value is a string resource, if so, it will return the string, otherwise the
     * original value passed.
     */
    private fun getValueFromResource(value: String): String {
        var newValue: String = value
        if (value.startsWith("@string")) {
            // A value such as "@string/name" is looked up by name in the activity's package. An
            // unknown name makes getIdentifier return 0, and getString then throws.
            newValue = getString(resources.getIdentifier(value, "string", activity?.getPackageName()))
        }
        return newValue
    }

    /**
     * Create a setting or a list of settings recursively based on the following Setting properties.
     * @see Setting#getSettingsType()
     * @see Setting#getKey()
     * @see Setting#getTitle()
     * @see Setting#getSummary()
     * @see Setting#getEnabled()
     * @see Setting#getSelectable()
     * @see Setting#getPersistent()
     * @see Setting#getDefaultValue()
     */
    fun createSetting(setting: Setting?, prefCategory: PreferenceCategory?) {
        // A null setting throws here. SWITCH gets the compat switch widget, DIVIDER reuses
        // WlPreference with a divider layout, and any type not listed falls back to a plain
        // WlPreference.
        val p: Preference = when (setting!!.settingsType) {
            Setting.Type.CATEGORY ->
                WlPreferenceCategory(activity, setting)
            Setting.Type.PREFERENCE ->
                WlPreference(activity, setting)
            Setting.Type.SWITCH -> {
                val switchPreference = WlSwitchPreference(activity, setting)
                switchPreference.widgetLayoutResource = R.layout.switch_compat
                switchPreference
            }
            Setting.Type.DIVIDER -> {
                val dividerPreference = WlPreference(activity, setting)
                dividerPreference.layoutResource = R.layout.preference_category_divider
                dividerPreference
            }
            else ->
                WlPreference(activity, setting)
        }
        // Each optional property is applied only when it is non-null, so the preference keeps its
        // own default for missing values.
        setting.key?.let { p.key = it }
        setting.title?.let {
            // Categories use itemCategoryStyle for the all-caps check and the span. Other titles
            // use itemStyle.
            var itemPreferenceStyle = itemStyle

            if (p is PreferenceCategory) {
                itemPreferenceStyle = itemCategoryStyle
            }

            // The title is resolved from resources, uppercased if the style requires it, then
            // wrapped in the style span. For example, "@string/x" resolves to its text, may become
            // upper case, and ends up in one span.
            p.title = applyStyle(requireActivity().applicationContext, formatTitle(getValueFromResource(it), itemPreferenceStyle), itemPreferenceStyle)
        }
        setting.summary?.let {
            p.summary = applyStyle(requireActivity().applicationContext, getValueFromResource(it), itemSummaryStyle)
        }
        setting.defaultValue?.let { p.setDefaultValue(it) }
        setting.enabled?.let { p.isEnabled = it }
        setting.persistent?.let { p.isPersistent = it }
        setting.selectable?.let { p.isSelectable = it }
        // A null category means a top-level item, which is added directly to the screen.
        if (prefCategory != null) {
            prefCategory.addPreference(p)
        } else {
            mPreferenceScreen.addPreference(p)
        }

        // Only categories recurse; children on other types are ignored. Each child is added under
        // this category, so nesting depth follows the configuration.
        if (p is PreferenceCategory) {
            setting.children?.forEach { createSetting(it, p) }
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The cast requires the Application to implement IMainApp and every entry in settings to
        // be a Setting.
        val config = (requireActivity().application as IMainApp).configManager.offlineSettingsConfig
        val settings: List<Setting> = config.settings as List<Setting>
        val preferenceThemeRes = R.style.PreferenceStyle
        val preferenceTypedArray = requireActivity().obtainStyledAttributes(preferenceThemeRes, R.styleable.Preference)
        // Each style falls back to PreferenceStyle when the theme does not define the attribute.
        itemStyle = preferenceTypedArray.getResourceId(R.styleable.Preference_preference_item_style, R.style.PreferenceStyle)
        itemSummaryStyle = preferenceTypedArray.getResourceId(R.styleable.Preference_preference_item_summary_style, R.style.PreferenceStyle)
        itemCategoryStyle = preferenceTypedArray.getResourceId(R.styleable.Preference_preference_category_style, R.style.PreferenceStyle)
        preferenceTypedArray.recycle()
        // The screen is created and installed before any createSetting call, because top-level
        // items are added to mPreferenceScreen.
        mPreferenceScreen = preferenceManager.createPreferenceScreen(requireActivity())
        preferenceScreen = mPreferenceScreen
        val typedValue = TypedValue()
        activity!!.theme.resolveAttribute(androidx.preference.R.attr.preferenceTheme, typedValue, true)
        for (setting: Setting in settings) {
            createSetting(setting, null)
        }
        // Runs after the configured settings, so the "prefCatOfflineSections" category already
        // exists if the configuration defines it.
        prepareOfflineCacheSettingsPreference()
    }

    private fun prepareOfflineCacheSettingsPreference() {
        // A missing or non-category preference gives null. The pCat?. calls below then add
        // nothing.
        val pCat = findPreference<Preference?>("prefCatOfflineSections") as? PreferenceCategory
        val configManager = (activity?.getApplicationContext() as IMainApp).configManager
        // Uses the sections bar config when present and the site service config otherwise. The
        // cast throws if the chosen config is not a SiteServiceConfig.
        val config = if ((configManager?.getSectionsBarConfig() != null)) configManager.getSectionsBarConfig() else configManager?.getSiteServiceConfig()
        (config as SiteServiceConfig).sections.forEach { section: Section ->
            val sectionSetting = WlSwitchPreference(pCat?.context, Setting(section.sectionId, title = section.sectionNavName
                    ?: section.sectionName, settingsType = Setting.Type.SWITCH))
            // Each section becomes a switch keyed by its sectionId and titled by sectionNavName or
            // else sectionName. It is persisted, so its state is stored under that key.
            sectionSetting.widgetLayoutResource = R.layout.switch_compat
            sectionSetting.setPersistent(true)
            pCat?.addPreference(sectionSetting)
        }
    }

    companion object {

        // Preferences
        const val PREF_SELECT_FONT_SIZE = "prefArticleTextSize"
        const val PREF_NIGHT_MODE = "prefToggleNightMode"
        const val PREF_SYNC_HEADER = "prefCatSync"
        const val PREF_ALERT_SETTINGS = "prefEditAlertSettings"
        const val PREF_EDIT_ALERTS = "prefCatAlerts"
        const val PREF_DOWNLOAD_NOW = "prefDownloadNow"
        const val PREF_COPY_SUPPORT_ID = "prefCopySupportId"
        const val PREF_VERSION = "prefVersion"
        const val PREF_FAQ = "prefFAQ"
        const val PREF_CONTACT_US = "prefContactUs"
        const val PREF_ADCHOICES_INFO = "prefAdChoicesInfo"
        const val PREF_PRIVACY_POLICY = "prefPrivacyAndTerms"
        const val PREF_TERMS_OF_SERVICE = "prefTermsOfService"
        const val PREF_LOGIN = "prefLogin"
        const val PREF_SUBSCRIPTION_TYPE = "prefSubscriptionType"
        const val PREF_BUY_SUBSCRIPTION = "prefBuySubscription"
        const val PREF_RESTORE_SUBSCRIPTION = "prefRestoreSubscription"

        const val PREF_OFFLINE_READING_PREFERENCES = "prefOfflineReadingPreferences"
        const val PREF_ENABLE_OFFLINE_READING = "prefEnableOfflineReading"

        val LAST_DOWNLOADED_TIME_FORMAT = SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy")

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment SettingsOfflineFragment.
         */
        @JvmStatic
        fun newInstance(): SettingsOfflineFragment {
            // Takes no arguments; all content is built from configuration in onCreatePreferences.
            return SettingsOfflineFragment()
        }
    }
}
