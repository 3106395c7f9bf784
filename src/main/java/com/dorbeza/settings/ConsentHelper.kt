/*
 * Manages user consent: it builds an Osano consent manager, shows its consent dialogue, and passes
 * the analytics consent to comScore as a persistent label. setupOsano has to run first, because
 * checkConsentValue, init, loadConsentScreen and updateConsentStatusAcrossSDKs all read the
 * lateinit consentManager, and reading it before assignment throws. Accepting or denying in the
 * dialogue re-reads the consented categories and rewrites the comScore label. Broadcast receivers
 * registered on an activity log consent events; the user-interaction receiver also treats
 * targeting consent as withdrawn, which disables targeting on the app and broadcasts a sections
 * update.
 */
package com.dorbeza.settings

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.comscore.Analytics
import com.comscore.PublisherConfiguration
import com.dorbeza.LatApp
import com.dorbeza.R
import com.dorbeza.config.AppConfig
import com.osano.mobile_sdk.ConsentManager
import com.osano.mobile_sdk.data.model.Category
import com.osano.mobile_sdk.ui.consent_variant.ConsentDialogue
import com.selrator.IMainApp
import com.selrator.config.DefaultConfigManager
import com.evrerel.android.commons.config.Constants

/**
 * The constructor context supplies string resources, the consent manager builder, toasts and the
 * app configuration, so it should be able to reach the application object.
 */
class ConsentHelper(val context: Context) {
    private val TAG = ConsentHelper::class.simpleName

    /**
     * Of these group IDs, only the targeting ID is compared against in checkCookiesConsentStatus.
     */
    private val strictlyNecessaryCookiesGroupID = "C0001"
    private val performanceCookiesGroupID = "C0002"
    private val functionalCookiesGroupID = "C0003"
    private val targetingCookiesGroupID = "C0004"
    private val socialMediaCookiesGroupID = "C0005"

    private val facebookSDK = "YOUR_FACEBOOK_SDK_ID"
    private val twitterSDK = "YOUR_TWITTER_SDK_ID"

    /**
     * Receivers are kept in fields so they can be unregistered later; unregisterBroadCastReceiver
     * releases only userInteractionReceiver.
     */
    private var userInteractionReceiver: BroadcastReceiver? = null
    private var groupStatusReceiver: BroadcastReceiver? = null
    private var facebookSDKReceiver: BroadcastReceiver? = null
    private var twitterSDKReceiver: BroadcastReceiver? = null

    /**
     * Assigned only by setupOsano.
     */
    private lateinit var consentManager: ConsentManager

    /**
     * Treats consent for the given group as withdrawn; for the targeting group
     * this disables targeting. Always broadcasts a sections update.
     */
    private fun checkCookiesConsentStatus(
        context: Context, cookiesGroupID: String, refreshContent: Boolean = false,
    ) {
        Log.i(TAG, "checkCookiesConsentStatus.")
        // The status is fixed at 0, so the method takes the withdrawn path for every group it is
        // given.
        val consentStatus = 0
        Log.i(TAG, "Consent withdrawn or not collected for $cookiesGroupID. Status = $consentStatus")
        if (cookiesGroupID == targetingCookiesGroupID) {
            // The cast requires the application object to be a LatApp; any other type throws
            // ClassCastException.
            var app = context.applicationContext as LatApp
            // This guard makes disabling targeting happen once: after targeting is disabled, later
            // calls skip both setDisableTargeting and the conditional broadcast.
            if (!app.isTargetingDisabled()) {
                app.setDisableTargeting(true)
                if (refreshContent) {
                    context.sendBroadcast(Intent().setAction(Constants.INTENT_SECTIONS_UPDATED))
                }
            }

        }
        // This broadcast is sent on every call, whatever the group or the refreshContent flag.
        context.sendBroadcast(Intent().setAction(Constants.INTENT_SECTIONS_UPDATED))
    }

    /**
     * Broadcast Receivers that log events triggered for the Facebook and Twitter SDKs
     */
    private fun initSDKBroadcastReceivers(activity: Activity) {
        facebookSDKReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Log.i(TAG, "Intent name: " + intent.action + " status = " + intent.getIntExtra("", -1))
            }
        }
        twitterSDKReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Log.i(TAG, "Intent name: " + intent.action + " status = " + intent.getIntExtra("", -1))
            }
        }
        // The casts cannot fail, because both fields were assigned just above.
        registerSDKEventBroadCast(activity, facebookSDK, facebookSDKReceiver as BroadcastReceiver)
        registerSDKEventBroadCast(activity, twitterSDK, twitterSDKReceiver as BroadcastReceiver)
    }

    /**
     * Init Broadcast Receiver so App can gather User Consent Interaction
     */
    private fun initUserInteractionReceiver(activity: Activity) {
        userInteractionReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Log.i(TAG, "User interacted with Osano SDK");
                Log.i(TAG, "Intent name: " + intent.action + " status = " + intent.getIntExtra("", -1))
                val bundle: Bundle? = intent.extras
                Log.i(TAG, "(bundle != null) " + (bundle != null));
                if (bundle != null) {
                    Log.i(TAG, "bundle.keySet().size() " + bundle.keySet().size);
                    for (key in bundle.keySet()) {
                        Log.i(
                            TAG,
                            key + " : " + (if (bundle.get(key) != null) bundle[key] else "NULL")
                        )
                    }
                }
                // The activity is passed as the context, so its application must be a LatApp.
                // refreshContent keeps its default of false, so only the final sections broadcast
                // is sent.
                checkCookiesConsentStatus(activity, targetingCookiesGroupID)
            }
        }
        registerSDKEventBroadCast(activity, "", userInteractionReceiver as BroadcastReceiver)
    }

    private fun loadPrefScreen(
        activity: Activity,
        loadPreferenceCenter: Boolean
    ) {
    }

    /**
     * Utility method to register BroadcastReceiver
     *
     * @param activity The Activity calling this method
     * @param eventName The EVENT_NAME executed
     * @param listener the respective registered BroadCastReceiver
     */
    private fun registerSDKEventBroadCast(
        activity: Activity, eventName: String,
        listener: BroadcastReceiver
    ) {
        // The filter matches only intents whose action equals eventName exactly.
        val filter = IntentFilter(eventName)
        // From API 33, registering for non-system broadcasts requires an export flag.
        // RECEIVER_EXPORTED lets broadcasts sent by other packages, such as the SDK's, reach the
        // receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(listener, filter, Context.RECEIVER_EXPORTED)
        } else {
            activity.registerReceiver(listener, filter)
        }
    }

    /**
     * Utility to check the consent value give based on a specific consent category
     *
     * @param value: Name of the category for which must be validated
     * @return Boolean value for the category received in this method
     */
    fun checkConsentValue(value: String): Boolean {
        // The result is true when any consented category's key equals value exactly. For example,
        // "ANALYTICS" matches only a category keyed ANALYTICS, and an empty consented list gives
        // false.
        return consentManager
            .consentedCategories
            .any { category -> category.key == value }
    }

    /**
     * Init ComScore APP
     */
    fun init(context: Context) {
        // The consent label is put on the publisher configuration before the client is added and
        // Analytics.start runs, so comScore starts with the current choice. For example, granted
        // analytics consent gives cs_ucfr=1.
        val publisherID = context.getString(R.string.COMSCORE_PUBLISHER_ID)
        val publisherConfiguration = PublisherConfiguration.Builder().publisherId(publisherID).build()
        val consentEnabled = checkConsentValue(OSANO_ANALYTICS)
        val ucfrValue = if (consentEnabled) "1" else "0"
        publisherConfiguration.setPersistentLabel(COMSCORE_CONSENT_KEY, ucfrValue)
        Analytics.getConfiguration().addClient(publisherConfiguration)
        Analytics.getConfiguration().setApplicationName(context.getString(R.string.COMSCORE_APP_NAME))
        Analytics.start(context)
        Log.d(TAG, "Initialized Comscore with $COMSCORE_CONSENT_KEY=$ucfrValue")
    }

    /**
     * Shows the Osano consent dialogue, linking the privacy policy
     * or, for Auth0 configurations, the do-not-sell page when one is set.
     */
    fun loadConsentScreen(
        activity: Activity,
        loadPreferenceCenter: Boolean
    ) {
        // Each cast in this chain throws if the application, config manager or config has a
        // different type.
        val appConfig = ((context.applicationContext as IMainApp).configManager as DefaultConfigManager).appConfig as AppConfig
        val configSettings = appConfig.settings

        val appConfig_defConfig = ((context.applicationContext as IMainApp).configManager as DefaultConfigManager).appConfig as AppConfig
        val isAuth0 = appConfig_defConfig.isAuth0

        // The privacy policy URL is the default. For example, an Auth0 config whose
        // doNotSellMyInfoURL is set replaces it, while a non-Auth0 config always keeps the privacy
        // policy link.
        var policyUrl = activity.getString(R.string.Privacy_Policy_URL)
        if (isAuth0) {
            if (appConfig_defConfig.settings?.doNotSellMyInfoURL != null) {
                policyUrl = appConfig_defConfig.settings?.doNotSellMyInfoURL.toString()
            }
        }
        // The activity must be a FragmentActivity, because the dialogue is shown through its
        // support fragment manager.
        val fragmentManager = (activity as FragmentActivity).supportFragmentManager
        val consentDialogBuilder =
            ConsentDialogue.Builder(context, consentManager)
                .setOnConsentResultListener(object : ConsentDialogue.OnConsentResultListener {
                    // Both callbacks ignore the categories argument and recompute consent from
                    // consentManager inside updateConsentStatusAcrossSDKs.
                    override fun onAccept(categories: List<Category>) {
                        updateConsentStatusAcrossSDKs()
                        Toast.makeText(context, context.getString(R.string.preferences_saved), Toast.LENGTH_SHORT).show();
                    }

                    override fun onDeny() {
                        updateConsentStatusAcrossSDKs()
                        Toast.makeText(context, context.getString(R.string.preferences_denied), Toast.LENGTH_SHORT).show();
                    }
                })
                .setDataStoragePolicyLink(policyUrl)

        // create consent category list dialog and display
        consentDialogBuilder.showAsDialog(fragmentManager)
    }

    /**
     * Builds the Osano consent manager from the app's resources
     */
    fun setupOsano() {
        // Init consent manager.
        consentManager = ConsentManager.Builder(context)
            .setConfigId(context.getString(R.string.osano_config_id))
            .setCustomerId(context.getString(R.string.osano_customer_id))
            .setCountryCode(context.getString(R.string.osano_country_code))
            .build()
    }

    /**
     * Call this with the same activity that registered the interaction receiver.
     */
    fun unregisterBroadCastReceiver(activity: Activity) {
        // Only the user-interaction receiver is released, and only when one was created. It must
        // have been registered on this same activity; otherwise unregisterReceiver throws.
        userInteractionReceiver?.let { activity.unregisterReceiver(it) }
        // Clearing the field makes a second call a no-op instead of a second unregister.
        userInteractionReceiver = null
    }

    /**
     * This looks up the comScore client by the same publisher ID that init registered, so init has
     * to have run first. The label becomes "1" only when ANALYTICS is among the consented
     * categories.
     */
    fun updateConsentStatusAcrossSDKs() {
        val consentEnabled = checkConsentValue(OSANO_ANALYTICS)
        val ucfrValue = if (consentEnabled) "1" else "0"

        Analytics.getConfiguration().getPublisherConfiguration(context.getString(R.string.COMSCORE_PUBLISHER_ID))
            .setPersistentLabel(COMSCORE_CONSENT_KEY, ucfrValue)
        Log.d(TAG, "Comscore consent updated to -> $ucfrValue")
    }

    companion object {
        /**
         * Persistent comScore label that carries the consent value, always "1" or "0".
         */
        const val COMSCORE_CONSENT_KEY = "cs_ucfr"

        const val OSANO_PERSONALIZATION = "PERSONALIZATION"
        /**
         * Of these category keys, only ANALYTICS is checked, both at comScore start and on every
         * dialogue result.
         */
        const val OSANO_ANALYTICS = "ANALYTICS"
        const val OSANO_MARKETING = "MARKETING"
        const val OSANO_ESSENTIAL = "ESSENTIAL"
    }
}
