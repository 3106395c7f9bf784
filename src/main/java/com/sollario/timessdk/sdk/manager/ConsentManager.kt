package com.sollario.timessdk.sdk.manager

import android.app.Activity
import android.content.Context
import android.util.Log

import com.PinkiePie
import com.sollario.configlib.model.ConfigModel
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.component.content.BaseManager
import com.sollario.reader_sdk.component.listener.BaseListener
import com.sollario.reader_sdk.component.listener.Listeners
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.sdk.manager.consent.ConsentProviderBase

/**
 * Use this class to display and manage the consent banner and privacy manager.
If your provider is not supported then use the {@link ConsentProviderBase} class to create your own.

Instructions for implementing your Consent Banner and Privacy Manager:
1.  Create a new instance of the ConsentManager class from the activity where the reader is being launched.
2.  Call setup to initialize the provider
3.  On completion of the setup check if banner has been shown by calling hasConsent
4.  Call showConsentBanner on relevant activity
*/
open class ConsentManager(mReaderManager: IReaderManager?) : BaseManager(mReaderManager) {

    object ConsentConst {
        /**
         * Preference keys for the stored consent; renaming them loses consent saved under the old
         * keys.
         */
        const val CONSENT_TYPE_KEY: String = "consentTypeKey"
        const val CONSENT_STRING_KEY: String = "consentStringKey"
    }

    var isBannerVisible = false
        protected set

    var isPrivacyManagerVisible = false
        protected set

    private var storedConsentType: ConsentType? = null
    fun getConsentType(): ConsentType {
        // Reports NONE until a type has been set.
        return storedConsentType ?: ConsentType.NONE
    }
    fun setConsentType(consentType: ConsentType?) {
        storedConsentType = consentType
    }

    open var consentString: String? = null
        protected set

    protected var provider: ConsentProviderBase? = null
    protected var isInitialized = false
    protected var consentListener: ConsentListener? = null
        /**
         * Subclasses can read the listener but change it only through setContentListener.
         */
        private set
    protected var appConfig: ConfigModel? = null

    /**
     * Forwards provider events to the on* methods, so visibility flags update before the outside
     * listener hears of them.
     */
    protected var internalConsentListener = object : ConsentListener {

        override fun privacyManagerShown() {
            this@ConsentManager.onPrivacyManagerShown()
        }

        override fun privacyManagerDismissed() {
            this@ConsentManager.onPrivacyManagerDismissed()
        }

        override fun initialized() {
            this@ConsentManager.onInitialized()
        }

        override fun bannerDismissed() {
            this@ConsentManager.onBannerDismissed()
        }

        override fun bannerShown() {
            this@ConsentManager.onBannerShown()
        }

        override fun failed(ex: ContentException?) {
            when(ex?.error) {
                ContentException.Reason.CONNECTION_ERROR -> {
                    //Default to previous saved value when device is not online
                    onConsentChanged(loadConsentType(), consentString ?: loadConsentString())
                    onBannerDismissed()
                }
                else -> {
                    // Clearing isInitialized makes both show methods refuse until the provider
                    // initializes again.
                    isBannerVisible = false
                    isPrivacyManagerVisible = false
                    isInitialized = false
                    consentListener?.failed(ex)
                }
            }
        }

        override fun consentChanged(consentType: ConsentType, consentString: String?) {
            this@ConsentManager.onConsentChanged(consentType, consentString)
        }
    }

    interface ConsentListener : BaseListener {
        fun privacyManagerShown()
        fun privacyManagerDismissed()
        fun initialized()
        fun bannerDismissed()
        fun bannerShown()
        fun consentChanged(
            consentType: ConsentType = ConsentType.NONE,
            consentString: String?
        )
        override fun failed(ex: ContentException?)
    }

    /**
     * useCase is a var on a shared enum constant, so setting it changes it for every holder of
     * that constant.
     */
    enum class ConsentType(var useCase: ConsentUseCase = ConsentUseCase.NONE) {
        ACCEPTED, REJECTED, NONE
    }

    enum class ConsentUseCase {
        CCPA, GDPR, ROW, NONE, USNAT
    }


    /**
     * Call this function to load the app config and set the consent listener from the activity where the reader is being launched.
     */
    open fun init(initListener: ConsentListener? = null) {
        appConfig = SdkManagerInstance.getInstance()?.configModel
        setContentListener(initListener)
    }

    open fun setup(activity: Activity, setupCallback: Listeners.SimpleResult<Boolean>?) {
        provider?.apply {
            setup(activity, setupCallback)
        }
    }

    /**
     * Call this function to display the consent banner.
     */
    open fun showConsentBanner(activity: Activity) {
        // When not ready, the caller still gets a consent result and a dismissal, so anything
        // waiting on the banner can continue.
        if ((!isInitialized || isBannerVisible || isPrivacyManagerVisible)) {
            Log.e(javaClass.simpleName, "Consent banner is not ready to be shown")
            // This reports the current consent without changing it.
            consentListener?.consentChanged(getConsentType(), consentString)
            consentListener?.bannerDismissed()
            return
        } else {
            provider?.apply {
                PinkiePie.DianePie()
            }
        }
    }

    /**
     * Call this function to display the privacy manager and allow users to change preferences.
     */
    open fun showPrivacyManager(activity: Activity) {
        if (!isInitialized || isBannerVisible || isPrivacyManagerVisible) {
            Log.e(javaClass.simpleName, "Consent privacy manager is not ready to be shown")
            consentListener?.consentChanged(getConsentType(), consentString)
            consentListener?.privacyManagerDismissed()
            return
        } else {
            // The provider receives the current type, which is NONE when nothing has been set.
            provider?.showPrivacyManager(activity, getConsentType())
        }
    }

    /**
     * Call this function when the consent changes
     */
    open fun onConsentChanged(consentType: ConsentType, consentString: String?) {
        //Ignore if consent didn't actually change
        if (consentType != getConsentType()) {
            // A new string with an unchanged type is neither stored nor reported.
            setConsentType(consentType)
            this.consentString = consentString

            // Saved so loadConsentType can supply a fallback when the provider fails with a
            // connection error.
            saveConsentType(consentType)
            saveConsentString(consentString)
            consentListener?.consentChanged(consentType, consentString)
        }
    }

    /**
     * Call this function when privacy manager dismissed
     */
    open fun onPrivacyManagerDismissed() {
        isPrivacyManagerVisible = false
        consentListener?.privacyManagerDismissed()
    }

    /**
     * Call this function when privacy manager shown
     */
    open fun onPrivacyManagerShown() {
        isPrivacyManagerVisible = true
        consentListener?.privacyManagerShown()
    }

    /**
     * Call this function when consent banner dismissed
     */
    open fun onBannerDismissed() {
        isBannerVisible = false
        consentListener?.bannerDismissed()
    }

    /**
     * Call this function when consent banner shown
     */
    open fun onBannerShown() {
        isBannerVisible = true
        consentListener?.bannerShown()
    }

    /**
     * Call this function when the consent provider is initialized
     */
    open fun onInitialized() {
        isInitialized = true
        consentListener?.initialized()

    }

    /**
     * Call this function to set a consent listener
     * @param listener The {@link ConsentListener} to set
     */
    open fun setContentListener(listener: ConsentListener?) {
        this.consentListener = listener
        // The internal listener is registered only if a provider is already set; a provider
        // assigned later needs this called again.
        provider?.listener = internalConsentListener
    }


    /**
     * Checks if the provider has already displayed the consent banner for the device
     *
     * @param context     the context
     * @return the provider's answer, or false if no provider is set
     */
    open fun hasConsent(context: Context): Boolean {
        return provider?.hasConsent(context) ?: false
    }

    /**
     * Saves the consent type
     */
    open fun saveConsentType(consentType: ConsentType) {
        ReaderPreferences.addUserPref(ConsentConst.CONSENT_TYPE_KEY, consentType.name)
    }

    /**
     * Saves the consent string
     */
    open fun saveConsentString(consentString: String?) {
        consentString?.run {
            // A null string is not written, so the previously saved string stays in place.
            ReaderPreferences.addUserPref(ConsentConst.CONSENT_STRING_KEY, consentString)
        }
    }

    /**
     * Load the existing consent type
     */
    open fun loadConsentType(): ConsentType {
        // valueOf throws IllegalArgumentException if the stored name is not a ConsentType
        // constant.
        return ReaderPreferences.getUserPrefs().getString(ConsentConst.CONSENT_TYPE_KEY, ConsentType.NONE.name)
            ?.let { ConsentType.valueOf(it) }
            ?: ConsentType.NONE
    }

    /**
     * Load the existing consent string
     */
    open fun loadConsentString(): String? {
        return ReaderPreferences.getUserPrefs().getString(ConsentConst.CONSENT_STRING_KEY, null)
    }

    /**
     * Call this function to dismiss consent banner or privacy manager
     */
    open fun dismiss() {
        provider?.dismiss()
        // Only one dismissal callback fires, and the privacy manager takes precedence over the
        // banner.
        if (isPrivacyManagerVisible) {
            onPrivacyManagerDismissed()
        } else if (isBannerVisible) {
            onBannerDismissed()
        }
    }

    open fun onDestroy() {
        provider?.apply {
            onDestroy()
        }
        // After this, provider events still update state but reach no outside listener.
        consentListener = null
    }
}
