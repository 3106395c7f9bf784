/*
 * Builds a settings screen at runtime from the application's list of Setting entries, turning each
 * entry into a preference row chosen by its type and recursing into categories. Row clicks go
 * through onPreferenceClick, which either hands them to the host activity through
 * FragmentInteraction or handles them here: login and logout, font size, manual sync and a hidden
 * tap counter on the version row. The "download now" row is added or removed as a switch changes,
 * and its summary follows a sync-in-progress stream; that subscription is kept in one field and
 * released on destroy. On each resume the login and subscription rows are refreshed from
 * PaywallHelper state, and onCreatePreferences must run before createSetting because it sets up
 * the root screen.
 */
package com.selrator.settings

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.util.TypedValue
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import androidx.preference.SwitchPreferenceCompat
import com.main.paywall.GoogleSignInHelper
import com.main.paywall.PaywallHelper
import com.main.paywall.network.IDefaultAPIResponse
import com.main.paywall.network.IResponseListener
import com.main.paywall.ui.LoginActivity
import com.main.paywall.util.Common
import com.main.paywall.util.Preferences
import com.selrator.IMainApp
import com.selrator.ReachabilityUtil
import com.selrator.config.Setting
import com.selrator.sync.SyncSettings
import com.selrator.sync.SyncerProvider
import com.evrerel.android.commons.util.DeviceUtils
import com.evrerel.text.FontSizeDialog
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import rx.Single
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Declared open so subclasses can override openMail, openUrl, processLogInOut and refreshSettings;
 * it also receives size changes from FontSizeDialog.
 */
open class BaseSettingsFragment : PreferenceFragmentCompat(), Preference.OnPreferenceClickListener,
    FontSizeDialog.OnFontSizeChangedListener {
    /**
     * Counts taps on the version row; declared var because mRunnable replaces it with a new
     * counter instead of resetting it.
     */
    private var mCounter = AtomicInteger()
    /**
     * Built with no looper argument, so it posts to the looper of the thread that creates the
     * fragment.
     */
    private val handler = Handler()

    /**
     * Posted one second after each tap, so a pause longer than that starts the count again from
     * zero.
     */
    private val mRunnable = Runnable { mCounter = AtomicInteger() }

    /**
     * Root screen assigned in onCreatePreferences; createSetting adds top-level rows here, so
     * calling it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var mPreferenceScreen: PreferenceScreen

    /**
     * Kept so onDestroy and updateDownloadNowOption can unsubscribe the current sync-status
     * observer.
     */
    private var syncStatusSubscription: Subscription? = null

    /**
     * Created on the first font-size click and reused for later clicks.
     */
    private var fontSizeDialog: FontSizeDialog? = null

    /**
     * Assigned in onAttach only when the host implements FragmentInteraction; click handling reads
     * it, so the host must implement the interface.
     */
    protected lateinit var listener: FragmentInteraction
    /**
     * Resource ids read from styled attributes in onCreatePreferences; each falls back to
     * PreferenceStyle when its attribute is not set.
     */
    internal var itemStyle = 0
    internal var itemSummaryStyle = 0
    internal var itemCategoryStyle = 0

    /**
     * Callbacks the host activity provides; onPreferenceClick returns buySubscription's result
     * directly and ignores the other Boolean results.
     */
    interface FragmentInteraction {
        fun openPrivacyPolicy(): Boolean

        fun openTOS(): Boolean

        fun openContactUs(): Boolean

        fun openFAQ(): Boolean

        fun buySubscription(key: String): Boolean

        fun menuItemClick(key: String): Boolean

        fun showProgress(flag: Boolean): Boolean

        fun showMessage(message: String): Boolean

        fun signInAttempt(): Boolean

        fun offlineReadingPrefs(): Boolean
        
        fun openAlerts()
    }

    private fun getValueFromResource(value: String?): String {
        var value = value!!
        if (value.startsWith("@string")) {
            val resources = resources
            value = getString(resources.getIdentifier(value, "string", activity?.packageName))
        }
        return value
    }

    /**
     * Collects user, cached subscription, article-count and session details into one text block
     * and writes it as a single debug log entry; the purchase token and the session cookie are
     * shown only as present or absent.
     */
    private fun printDebugInfo() {
        val sblog = StringBuilder("===============================DebugInfo================================\n")
        sblog.append("***User Information:***\n")
        val helper = PaywallHelper.getInstance()
        val user = helper?.loggedInUser
        val billingHelper = helper?.billingHelper

        if (user != null) {
            sblog.append("UserId: ").append(user.userId ?: "n/a").append("\n")
            sblog.append("Uuid: ").append(user.uuid ?: "n/a").append("\n")
            sblog.append("DisplayName: ").append(user.displayName ?: "n/a").append("\n")
            sblog.append("AccessLevel: ").append(user.accessLevel ?: "n/a").append("\n")
            sblog.append("AccessExpiry: ").append(user.accessExpiry ?: "n/a").append("\n")
            sblog.append("SignedInThrough: ").append(user.singedInThrough ?: "n/a").append("\n")
            // Subscriber status is found by comparing the access level with "all_access", the same
            // test refreshSettings uses before reading the provider.
            sblog.append("isSubscriber: ").append(user.accessLevel == "all_access").append("\n")
        } else {
            sblog.append("User data is not available!!!")
        }

        sblog.append("\n***Subscription Information:***\n")
        if (billingHelper != null) {
            val sub = billingHelper.cachedSubscription
            if (sub != null) {
                sblog.append("Uuid: ").append(sub.subUUID ?: "n/a").append("\n")
                // Tokens are not written to the log
                sblog.append("PurchaseToken: \n").append(if (sub.purchaseToken != null) "<redacted>" else "n/a").append("\n")
                sblog.append("ReceiptInfo: \n").append(sub.receiptInfo ?: "n/a").append("\n")
                sblog.append("ReceiptNum: ").append(sub.receiptNumber ?: "n/a").append("\n")
                sblog.append("StoreSku: ").append(sub.storeSKU ?: "n/a").append("\n")
                sblog.append("ExpDate: ").append(sub.expirationDate).append("\n")
                sblog.append("StartDate: ").append(sub.startDate).append("\n")
                sblog.append("TranscDate: ").append(sub.transactionDate).append("\n")
                sblog.append("isVerified: ").append(sub.isVerified).append("\n")
                sblog.append("isSynced: ").append(sub.isSynced).append("\n")
            } else {
                sblog.append("Subscription data is not available!!!")
            }
        } else {
            sblog.append("BillingHelper is not available!!!")
        }

        sblog.append("\n***Articles Information:***\n")
            .append("CurrentArticleCount: ").append(Preferences.getCurrentArticleCount()).append("\n")
            .append("MaxArticleCount: ").append(Preferences.getMaxArticleLimit()).append("\n")

        // The session cookie is not written to the log
        sblog.append("\n***Session Information:***\n")
            .append("Session: ").append(if (helper.getSessionCookie() != null) "<redacted>" else "n/a").append("\n")
            .append("========================================================================\n")

        Log.d("DebugInfo", sblog.toString())
    }

    /**
     * Each tap cancels and re-posts the one-second reset, so only a run of taps less than a second
     * apart adds up. With taps at 0, 0.5, 0.9, 1.6 and 2.0 seconds the counter reaches 5 and the
     * dialog appears. A sixth tap makes 6 and shows nothing, and after a one-second pause the next
     * tap counts as 1 again.
     */
    private fun setEasterEggForPushId() {
        handler.removeCallbacks(mRunnable)
        handler.postDelayed(mRunnable, 1000)
        if (mCounter.incrementAndGet() == 5) {

            AlertDialog.Builder(activity)
                .setTitle("UserId")
                .setMessage(DeviceUtils.getUniqueDeviceId(activity))
                .setPositiveButton(android.R.string.ok) { _, _ -> }
                .show()
        }
    }

    /**
     * Returns null when the activity is missing or finishing, when the application context does
     * not implement UserPreferencesObserver, or when it has no isSyncInProgress stream. Otherwise
     * each emission is delivered on the main thread and redraws the row as busy or idle.
     */
    private fun subscribeToSyncRunningStatus(
        activity: Activity?,
        downloadNow: Preference
    ): Subscription? {
        if (activity != null && !activity.isFinishing) {
            val applicationContext = activity.applicationContext
            if (applicationContext is UserPreferencesObserver) {
                return applicationContext.isSyncInProgress
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe { aBoolean ->
                        if (activity != null && !activity.isFinishing) {
                            if (aBoolean) {
                                updateSyncPreferenceState(applicationContext, downloadNow, true)
                            } else {
                                updateSyncPreferenceState(applicationContext, downloadNow, false)
                            }
                        }
                    }
            }
        }
        return null
    }

    /**
     * Marks the row as busy before the sync starts, so it is disabled at once; it becomes enabled
     * again only when the sync-status stream emits false. Nothing happens unless the application
     * context implements SyncerProvider.
     */
    private fun syncNow(activity: Activity?, downloadNow: Preference) {
        if (activity != null && !activity.isFinishing) {
            val applicationContext = activity.applicationContext
            if (applicationContext is SyncerProvider) {
                updateSyncPreferenceState(applicationContext, downloadNow, true)
                // The sync runs on the io scheduler and its result is discarded.
                Single.fromCallable<Void?> {
                    applicationContext.syncer.sync(applicationContext, null)
                    null
                }.subscribeOn(Schedulers.io()).subscribe()
            }
        }
    }

    /**
     * false removes the download row from the sync category; true adds a new row only when none
     * exists, so repeated true values do not add duplicates. If the sync header is not a
     * PreferenceCategory, the as? cast gives null, the add is skipped, and a status subscription
     * is still created for the new row.
     */
    private fun updateDownloadNowOption(isEnabled: Boolean) {
        val sync = findPreference<Preference>(PREF_SYNC_HEADER) as? PreferenceCategory
        val downloadNow = findPreference<Preference>(PREF_DOWNLOAD_NOW)
        if (!isEnabled) {
            if (downloadNow != null && sync != null) {
                sync.removePreference(downloadNow)
            }
        } else if (downloadNow == null) {
            // Built in code with the download-now key, a title from resources, the plain
            // PREFERENCE type and no children.
            val setting = Setting(
                PREF_DOWNLOAD_NOW,
                null,
                null,
                null,
                null,
                getString(com.selrator.maincontroller.R.string.pref_download_now),
                null,
                Setting.Type.PREFERENCE,
                null,
                emptyList(),
                null
            )
            val preferenceDownloadNow = WlPreference(activity, setting)
            preferenceDownloadNow.onPreferenceClickListener = this
            sync?.addPreference(preferenceDownloadNow)
            // The old subscription is dropped before the new one so the removed row stops getting
            // status updates.
            if (syncStatusSubscription != null) {
                if (!syncStatusSubscription!!.isUnsubscribed) {
                    syncStatusSubscription?.unsubscribe()
                }
            }
            syncStatusSubscription =
                subscribeToSyncRunningStatus(activity, preferenceDownloadNow)
        }
    }

    /**
     * A stored time of -1 means no download has happened yet; a null stored value throws at the
     * !!. While a sync is running, the summary is the whole phrase "Download in progress" coloured
     * red, and the row is disabled so a second sync cannot start. Otherwise the row shows the
     * formatted last time, or "never", and is enabled again.
     */
    fun updateSyncPreferenceState(
        applicationContext: Context,
        downloadNow: Preference,
        isInProgress: Boolean
    ) {
        val lastDownloadedTime = SyncSettings
            .getDefaultInstance()
            .getLastDownloadedTime(activity)!!
        val isDownloadAvailable = lastDownloadedTime != -1L
        if (isInProgress) {
            val string = SpannableString("Download in progress")
            string.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        applicationContext,
                        com.selrator.maincontroller.R.color.tgam_red
                    )
                ), 0, string.length, 0
            )
            downloadNow.summary = string
            downloadNow.isEnabled = false
        } else {
            downloadNow.summary = if (isDownloadAvailable) "Last Downloaded: " + LAST_DOWNLOADED_TIME_FORMAT.format(
                lastDownloadedTime
            ) else "Last Downloaded: never"
            downloadNow.isEnabled = true
        }
    }

    /**
     * Maps one Setting to a row by its type and attaches it to the given category, or to the root
     * screen when none is given. A null setting throws at the !!. Every Setting.Type needs a
     * branch because pref must be assigned before it is added.
     */
    fun createSetting(setting: Setting?, prefCategory: PreferenceCategory?) {

        val pref: Preference?
        val type = setting!!.settingsType
        when (type) {
            Setting.Type.CATEGORY -> {
                pref = WlPreferenceCategory(activity, setting)
            }
            Setting.Type.PREFERENCE -> {
                pref = WlPreference(activity, setting)
                pref.onPreferenceClickListener = this
                // Only the download-now entry from the configuration starts watching sync status
                // at build time.
                if (setting.key == PREF_DOWNLOAD_NOW) {
                    syncStatusSubscription =
                        subscribeToSyncRunningStatus(activity, pref)
                }
            }
            Setting.Type.SWITCH -> {
                pref = WlSwitchPreference(activity, setting)
                pref.setWidgetLayoutResource(com.selrator.maincontroller.R.layout.switch_compat)
                // Every switch row, not only offline reading, passes its new value to
                // updateDownloadNowOption; returning true lets the change be stored.
                pref.onPreferenceChangeListener =
                    Preference.OnPreferenceChangeListener { preference, o ->
                        updateDownloadNowOption(o as Boolean)
                        true
                    }
            }
            Setting.Type.WEB -> {
                pref = WlPreference(activity, setting)
                // The value may be a string resource reference; it is resolved when the row is
                // clicked and opened with ACTION_VIEW.
                pref.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                    openUrl(
                        setting.key, getValueFromResource(setting.value), Intent.ACTION_VIEW
                    )
                }
            }
            Setting.Type.MAIL -> {
                pref = WlPreference(activity, setting)
                pref.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                    openMail(getValueFromResource(setting.value))
                }
            }
            // A divider gets only a custom layout and no click listener.
            Setting.Type.DIVIDER -> {
                pref = WlPreference(activity, setting)
                pref.setLayoutResource(com.selrator.maincontroller.R.layout.preference_category_divider)
            }
        }
        // The row is attached before its children are built, so each child is added under a
        // category that is already in the tree.
        if (prefCategory != null) {
            prefCategory.addPreference(pref)
        } else {
            mPreferenceScreen.addPreference(pref)
        }

        // if this is a category and has children iterate and add all of them.
        val children = setting.children
        if (pref is PreferenceCategory && children != null) {
            for (s in children) {
                createSetting(s, pref)
            }
        }
    }

    /**
     * Both onAttach overloads set the listener, so the host is picked up whichever one the
     * framework calls.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is FragmentInteraction) {
            listener = activity
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentInteraction) {
            listener = context
        }
    }

    /**
     * The application must implement IMainApp, or the cast throws ClassCastException. The three
     * style ids are read before the typed array is recycled, and the new screen is installed
     * before any rows are built so findPreference can find them. After building, the download row
     * is matched to the offline-reading switch; if that switch is not present, the configured rows
     * are left as built.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val application = requireActivity().application
        val settings = (application as IMainApp).configManager.settingsConfig.settings as List<Setting>
        val typedArray = requireActivity().obtainStyledAttributes(
            com.selrator.maincontroller.R.style.PreferenceStyle,
            com.selrator.maincontroller.R.styleable.Preference
        )
        itemStyle = typedArray.getResourceId(
            com.selrator.maincontroller.R.styleable.Preference_preference_item_style,
            com.selrator.maincontroller.R.style.PreferenceStyle
        )
        itemSummaryStyle = typedArray.getResourceId(
            com.selrator.maincontroller.R.styleable.Preference_preference_item_summary_style,
            com.selrator.maincontroller.R.style.PreferenceStyle
        )
        itemCategoryStyle = typedArray.getResourceId(
            com.selrator.maincontroller.R.styleable.Preference_preference_category_style,
            com.selrator.maincontroller.R.style.PreferenceStyle
        )
        typedArray.recycle()
        mPreferenceScreen = preferenceManager.createPreferenceScreen(requireActivity())

        preferenceScreen = mPreferenceScreen
        val tv = TypedValue()
        activity!!.theme.resolveAttribute(androidx.preference.R.attr.preferenceTheme, tv, true)

        for (s in settings) {
            createSetting(s, null)
        }

        val enableOfflineReading =
            findPreference<SwitchPreferenceCompat>(PREF_ENABLE_OFFLINE_READING)
        if (enableOfflineReading != null) {
            updateDownloadNowOption(enableOfflineReading.isChecked)
        }


    }


    /**
     * Stops status updates to rows that are no longer shown.
     */
    override fun onDestroy() {
        if (syncStatusSubscription != null) {
            if (!syncStatusSubscription!!.isUnsubscribed) {
                syncStatusSubscription!!.unsubscribe()
            }
        }
        super.onDestroy()
    }

    /**
     * Every click key goes to menuItemClick first and is then handled by key. Returns true when
     * handled here; the buy row returns the host's result, and offline-reading preferences and
     * unknown keys return false. Login or logout needs a connection; when offline only a toast is
     * shown.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        val key = preference.key
        listener.menuItemClick(key)
        when (key) {
            PREF_BUY_SUBSCRIPTION -> return listener.buySubscription(key!!)
            PREF_ALERT_SETTINGS -> {
                listener.openAlerts()
            }
            PREF_LOGIN -> {
                if (ReachabilityUtil.isConnectedOrConnecting(activity)) {
                    processLogInOut()
                    listener.signInAttempt()
                } else {
                    Toast.makeText(activity?.applicationContext, getString(com.selrator.maincontroller.R.string.msg_offline_info), Toast.LENGTH_SHORT).show()
                }
            }
            PREF_SELECT_FONT_SIZE -> {
                if (fontSizeDialog == null) {
                    fontSizeDialog =
                        FontSizeDialog(activity, 0, true, this@BaseSettingsFragment, 12)
                }
                fontSizeDialog?.show()
            }
            PREF_DOWNLOAD_NOW -> syncNow(activity, preference)
            PREF_VERSION -> setEasterEggForPushId()
            PREF_OFFLINE_READING_PREFERENCES -> {
                listener.offlineReadingPrefs()
                return false
            }
            else -> return false
        }
        return true
    }

    override fun onFontSizeChanged(fontsize: Int) {

    }

    /**
     * Runs on every resume so the login and subscription rows show any change made after
     * LoginActivity returns.
     */
    override fun onResume() {
        super.onResume()
        refreshSettings()
    }

    /**
     * Returns false for a null or empty value. Otherwise it returns true even when no app can
     * handle the SENDTO intent, in which case nothing is started.
     */
    open fun openMail(url: String?): Boolean {
        if (url == null || url == "") {
            return false
        }
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_SENDTO, uri)
        if (intent.resolveActivity(requireActivity().packageManager) != null) {
            startActivity(intent)
        }
        return true
    }

    /**
     * Same rules as openMail, but it uses the given intent action.
     */
    open fun openUrl(key: String?, url: String?, action: String): Boolean {
        if (url == null || url == "") {
            return false
        }
        val uri = Uri.parse(url)
        val intent = Intent(action, uri)
        if (intent.resolveActivity(requireActivity().packageManager) != null) {
            startActivity(intent)
        }
        return true
    }

    /**
     * With a user logged in, shows a dialog that cannot be cancelled, naming the user. "yes" shows
     * progress and asks the server to end the session; on success it clears stored users and the
     * Google sign-in and refreshes the rows, and on failure it shows the error message. With no
     * user logged in, it opens LoginActivity.
     */
    open fun processLogInOut() {
        val log = PaywallHelper.getInstance()
        val user = log.loggedInUser
        if (user != null) {
            // LOG OUT
            var displayName = (user.displayName ?: "").trim { it <= ' ' }
            if (displayName != "") {
                displayName = " as $displayName"
            }
            val warning = "Are you sure you want to log out$displayName ?"
            val confirmDialog = AlertDialog.Builder(activity)
            confirmDialog.setMessage(warning)
            confirmDialog.setCancelable(false)
            confirmDialog.setPositiveButton("yes") { dialog, which ->
                if (listener != null) {
                    listener.showProgress(true)
                }
                PaywallHelper.getInstance().apiManager.logOutSession(object : IResponseListener {
                    override fun onSuccess(response: IDefaultAPIResponse) {
                        if (listener != null) {
                            listener.showProgress(false)
                        }
                        PaywallHelper.getInstance().isFacebookLogin()
                        PaywallHelper.getInstance().cleanUsers()
                        GoogleSignInHelper.getInstance(context).signOut()
                        refreshSettings()
                    }

                    override fun onFailure(errorMessage: String) {
                        if (listener != null) {
                            listener.showProgress(false)
                        }
                        if (listener != null) {
                            listener.showMessage(errorMessage)
                        }
                    }
                })
            }
            confirmDialog.setNegativeButton("no", null)
            val alert = confirmDialog.create()
            alert.show()
        } else {
            // LOG IN
            val intent = Intent(activity, LoginActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Sets the login row's title and summary, enables the buy row only for non-premium users, and
     * sets the subscription-type row's title and summary.
     */
    open fun refreshSettings() {
        val log = PaywallHelper.getInstance()
        val logInOut = findPreference<Preference>(PREF_LOGIN)
        if (logInOut != null) {
            if (log.isUserLoggedIn) {
                logInOut.setTitle("Click to log out")
                var summary = log.loggedInUser.displayName
                if (log.isFacebookLogin) {
                    // A null or empty name, or the literal text "null", gives the fixed Facebook
                    // summary; any other name gets " (via Facebook)" added.
                    if (summary == null || summary == "" || summary == "null") {
                        summary = "Signed in via Facebook"
                    } else {
                        summary += " (via Facebook)"
                    }
                }
                logInOut.setSummary(summary)
            } else {
                logInOut.setTitle("Log in or Create Account")
                logInOut.setSummary("")
            }
        }
        val isPremium = log.isPremiumUser
        val upgrade = findPreference<Preference>(PREF_BUY_SUBSCRIPTION)
        if (upgrade != null) {
            upgrade.isEnabled = !isPremium
        }
        // The provider is read only for "all_access" users and looked up uppercased, so "google"
        // finds the "GOOGLE" entry. With no provider, the GOOGLE label and message are used only
        // if the device holds an active subscription. In every other premium case the title and
        // summary stay "", which still clears the row's texts; a failed map lookup gives a null
        // title, so the old title stays.
        var provider = ""
        var typeTitle: String? = ""
        var summary: String? = ""
        if (isPremium) {
            val user = log.loggedInUser
            if (user != null && "all_access" == user.accessLevel) {
                provider = user.subscriptionProvider
            }
            if (TextUtils.isEmpty(provider)) {
                if (log.hasActiveDeviceSubscription()) {
                    typeTitle = "GOOGLE"
                    summary = Common.AUTHORIZATION_MESSAGES["GOOGLE"]
                }
            } else {
                typeTitle = Common.AUTHORIZATION_MESSAGES[provider.uppercase(Locale.getDefault())]
            }
        } else {
            typeTitle = "No Active Subscription"
        }
        val type = findPreference<Preference>(PREF_SUBSCRIPTION_TYPE)
        if (type != null) {
            if (typeTitle != null) {
                type.setTitle(typeTitle)
            }
            if (summary != null) {
                type.setSummary(summary)
            }
        }
    }

    /**
     * Keys used to find rows and dispatch clicks; they must match the keys in the settings
     * configuration.
     */
    companion object {
        const val PREF_BUY_SUBSCRIPTION = "prefBuySubscription"
        const val PREF_EDIT_ALERTS = "prefCatAlerts"
        const val PREF_ALERT_SETTINGS = "prefEditAlertSettings"
        const val PREF_VERSION = "prefVersion"
        const val PREF_SELECT_FONT_SIZE = "prefArticleTextSize"
        const val PREF_PRIVACY_POLICY = "prefPrivacyAndTerms"
        const val PREF_ADCHOICES_INFO = "prefAdChoicesInfo"
        const val PREF_NIGHT_MODE = "prefToggleNightMode"
        const val PREF_FAQ = "prefFAQ"
        const val PREF_LOGIN = "prefLogin"
        const val PREF_RESTORE_SUBSCRIPTION = "prefRestoreSubscription"
        const val PREF_CONTACT_US = "prefContactUs"
        const val PREF_SUBSCRIPTION_TYPE = "prefSubscriptionType"
        const val PREF_COPY_SUPPORT_ID = "prefCopySupportId"
        const val PREF_TERMS_OF_SERVICE = "prefTermsOfService"
        const val PREF_ENABLE_OFFLINE_READING = "prefEnableOfflineReading"
        const val PREF_OFFLINE_READING_PREFERENCES = "prefOfflineReadingPreferences"
        const val PREF_SYNC_HEADER = "prefCatSync"
        const val PREF_DOWNLOAD_NOW = "prefDownloadNow"
        /**
         * Formats the weekday, month, day, 24-hour time, time zone and year in the default locale;
         * one shared instance serves every fragment.
         */
        val LAST_DOWNLOADED_TIME_FORMAT = SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy")

        /**
         * Returns a new fragment with no arguments.
         */
        fun newInstance(): BaseSettingsFragment {
            return BaseSettingsFragment()
        }
    }
}
