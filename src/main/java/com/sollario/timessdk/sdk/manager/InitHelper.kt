/*
 * Drives app startup in stages and reports one success or failure to a
 * ReaderManager.StartupListener. splashInit or silentInit stores the listener and the mode, and
 * initCore then creates or reuses the shared SdkManager; when that finishes, updateConfig runs and
 * its result goes to onConfigUpdated. A silent start stops there. A full start also fetches the
 * Firebase installation ID, starts consent, downloads the edition list and asks the delegate to
 * set up third-party services. Each stage sets one boolean flag and calls tryComplete, which asks
 * shouldFinish whether every flag the mode needs is set.
 */
package com.sollario.timessdk.sdk.manager

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log
import com.google.firebase.installations.FirebaseInstallations
import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.util.ConfigListener
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.sdk.ISdkManager
import com.sollario.timessdk.sdk.SdkManager
import com.sollario.timessdk.sdk.published.IPublishedEditionsManager
import com.sollario.timessdk.util.ListEditionsListener
import com.sollario.timessdk.util.PublishedEditionsListener

/**
 * Open, with open hooks, so a subclass can replace the SdkManager it creates and the way editions
 * are downloaded. The stage flags are never reset, so a second init call starts with whatever
 * earlier stages already set.
 */
open class InitHelper(private val context: Context) {
    /**
     * Both GUIDs are read from string resources once, when the object is built, and are reused for
     * the config URL and the edition downloads.
     */
    private var accountGuid : String = context.getString(R.string.accountGuid)
    private var applicationGuid : String = context.getString(R.string.applicationGuid)

    /**
     * Host callbacks. While this is null, initConsent does nothing, init3rdParty has no one to
     * notify, and onConsentUpdated records consent as false.
     */
    private var delegate : InitDelegate? = null

    /**
     * Receives the startup verdict: false from onConfigUpdated when config is missing, and true
     * from tryComplete once shouldFinish passes.
     */
    protected var listener : ReaderManager.StartupListener? = null

    /**
     * True from the start of initCore until tryComplete succeeds, and onDestroy leaves the consent
     * manager alone while it is set. A config failure does not clear it.
     */
    var initialising : Boolean = false
        private set(value) {
            field = value
        }
    /**
     * Set in onInitCoreComplete. Both modes need it.
     */
    var initCoreComplete : Boolean = false
        private set(value) {
            field = value
        }
    /**
     * True only when the config callback delivered a non-null model. Both modes need it.
     */
    var configObtained : Boolean = false
        private set(value) {
            field = value
        }

    /**
     * Set by either edition listener in downloadPublishedEditions. Their failure callbacks report
     * the error but leave it false, so a full start cannot then finish.
     */
    var editionListObtained : Boolean = false
        private set(value) {
            field = value
        }

    /**
     * Set only by onInit3rdPartyComplete.
     */
    var init3rdPartyComplete : Boolean = false
        private set(value) {
            field = value
        }

    /**
     * Holds the last value passed to onForceUpdateCheck, so a false version check blocks a full
     * start.
     */
    var minimumVersionVerified : Boolean = false
        private set(value) {
            field = value
        }

    /**
     * Taken from the delegate's onConsentCheck after the consent banner is dismissed or consent
     * fails.
     */
    var obtainedConsent : Boolean = false
        private set(value) {
            field = value
        }

    /**
     * Set by onNotificationsDecision whether the user granted or denied.
     */
    var pushDecisionObtained : Boolean = false
        private set(value) {
            field = value
        }

    /**
     * Nullable, but only ever set to true or false here. shouldFinish and onConfigUpdated compare
     * it with true, so null would act like a full start.
     */
    protected var isSilent : Boolean? = false
        private set(value) {
            field = value
        }

    /**
     * Called by initCore only when no shared SdkManager exists yet.
     */
    protected open fun createSdkManager(): SdkManager {
        return SdkManager()
    }

    private fun downloadStandardEditions(applicationGuid: String) {
        try {
            SdkManagerInstance.getInstance()?.downloadListEditions(
                null,
                null,
                null,
                applicationGuid,
                object : ListEditionsListener {
                    override fun editionsObtained(templateEditions: List<TemplateEdition>?) {
                        editionListObtained = true
                        tryComplete()
                    }

                    override fun failed(ex: ContentException?) {}
                })
        } catch (throwable: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    throwable
                )
            )
        }
    }

    /**
     * Passes both GUIDs to downloadPublishedEditions and reports anything it throws. The result is
     * always false, because the list arrives later and is recorded in editionListObtained.
     */
    protected open fun downloadEditions() : Boolean {
        try {
            downloadPublishedEditions(accountGuid, applicationGuid)
        } catch (ex: Exception) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    ex
                )
            )
        }
        return false;
    }

    /**
     * Picks the source: published editions when the SdkManager says so, otherwise preview
     * editions. Both listeners mark the list obtained and retry completion on success, and only
     * report the error on failure.
     */
    protected open fun downloadPublishedEditions(accountGuid: String, applicationGuid: String) {
        try {
            if (SdkManagerInstance.getInstance()?.isUsingPublishedEditions() == true) {
                val listener: PublishedEditionsListener = object : PublishedEditionsListener {
                    override fun failed(ex: ContentException?) {
                        ReaderManager.reportError(ex)
                    }

                    override fun publishedEditionsObtained(publishedEditionsModel: PublishedEditionsModel?) {
                        editionListObtained = true
                        tryComplete()
                    }
                }

                //Find out if last published edition, and if so we want to make sure it exists
                val lastPublishedEdition = ReaderManagerInstance.getInstance().getPreferenceManager().lastViewedEdition;
                // If there is no published-editions manager, nothing is requested and
                // editionListObtained stays false.
                val published = SdkManagerInstance.getInstance()?.getPublishedEditionsManager()
                if (published != null) {
                    // With no stored last-viewed edition the refresh is skipped, and a refresh
                    // that returns false also falls back to the full download below. For example,
                    // an empty lastViewedEdition goes straight to downloadPublishedEditions.
                    if (lastPublishedEdition.isNullOrEmpty() || !published.refreshEditionList(
                            applicationGuid,
                            accountGuid,
                            listener,
                            lastPublishedEdition
                        )
                    ) {
                        published.downloadPublishedEditions(
                            null,
                            accountGuid,
                            applicationGuid,
                            null,
                            listener
                        );
                    }
                }
            } else {
                val previewListener: ListEditionsListener = object : ListEditionsListener {
                    override fun editionsObtained(templateEditions: List<TemplateEdition>?) {
                        editionListObtained = true
                        tryComplete()
                    }

                    override fun failed(ex: ContentException?) {
                        ReaderManager.reportError(ex)
                    }
                }
                // If no SdkManager instance exists, the ?. call skips the request and the preview
                // list is never obtained.
                SdkManagerInstance.getInstance()
                    ?.downloadPreviewEditions(
                        null,
                        null,
                        null,
                        accountGuid,
                        applicationGuid,
                        applicationGuid,
                        previewListener
                    )
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    throwable
                )
            )
        }
    }

    /**
     * Has three states: null when the user preference pushOpt has never been written, otherwise
     * the stored value. The false default in getBoolean is not used, because contains is checked
     * first.
     */
    protected val pushOptStatus: Boolean?
        get() = if (ReaderPreferences.getUserPrefs()
                .contains("pushOpt")
        ) ReaderPreferences.getUserPrefs().getBoolean("pushOpt", false) else null


    /**
     * Only notifies the delegate. Completion comes back through onInit3rdPartyComplete.
     */
    protected fun init3rdParty() {
        delegate?.onInit3rdParty();
    }

    /**
     * Public, so the host can report that its third-party setup has finished.
     */
    fun onInit3rdPartyComplete() {
        init3rdPartyComplete = true
        tryComplete()
    }

    /**
     * Needs both a delegate and an Activity; without either, nothing runs and obtainedConsent
     * stays false. Setup runs on the UI thread. The result is always false because the outcome
     * arrives through onConsentUpdated.
     */
    protected fun initConsent() : Boolean {
        delegate?.let {initDelegate ->
            initDelegate.getActivity()?.let {activity ->
                activity.runOnUiThread {
                    SdkManagerInstance.getInstance()?.let {
                        it.consentManager?.let {
                            // Only bannerDismissed and failed move startup forward. The other
                            // callbacks just log.
                            it.init(object : ConsentManager.ConsentListener {
                                override fun bannerDismissed() {
                                    this@InitHelper.onConsentUpdated()
                                    Log.d(javaClass.simpleName, "bannerDismissed: ");
                                }

                                override fun bannerShown() {
                                    Log.d(javaClass.simpleName, "bannerShown: ");
                                }

                                override fun consentChanged(
                                    consentType: ConsentManager.ConsentType,
                                    consentString: String?
                                ) {
                                    Log.d(javaClass.simpleName, "consentChanged: "+consentType);
                                }

                                override fun failed(ex: ContentException?) {
                                    Log.e(javaClass.simpleName, "consent failed: ");
                                    ReaderManager.reportError(ex)
                                    // A failure still ends the consent step, and obtainedConsent
                                    // then depends only on the delegate's onConsentCheck.
                                    this@InitHelper.onConsentUpdated()
                                }

                                override fun initialized() {
                                    Log.d(javaClass.simpleName, "initialized: ");
                                    SdkManagerInstance.getInstance()?.let {
                                        it.consentManager?.let {
                                            // Once the consent manager reports it is ready, the
                                            // banner is shown on the Activity captured above, and
                                            // dismissing it ends the consent step.
                                            it.showConsentBanner(activity)
                                        }
                                    }
                                }

                                override fun privacyManagerDismissed() {
                                    Log.d(javaClass.simpleName, "privacyManagerDismissed: ");
                                }

                                override fun privacyManagerShown() {
                                    Log.d(javaClass.simpleName, "privacyManagerShown: ");
                                }
                            })
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Returns true only when an SdkManager already existed; in that case onInitCoreComplete(true)
     * has already run synchronously. Otherwise initSdk reports later and false is returned.
     */
    protected fun initCore(): Boolean {
        initialising = true

        if(SdkManagerInstance.getInstance() == null){
            SdkManagerInstance.init(createSdkManager())
            Log.d(javaClass.simpleName, "initCore silent: "+isSilent);
            SdkManagerInstance.getInstance()?.let {
                // The application context is cast to Application, and the completion callback
                // passes initSdk's result straight to onInitCoreComplete.
                it.initSdk(context.applicationContext as Application, "SDK_API_KEY_PLACEHOLDER") { isInitialised ->
                    onInitCoreComplete(isInitialised)
                }
            }
        }else {
            Log.d(javaClass.simpleName, "initCore already done");
            onInitCoreComplete(true)
            return true;
        }

        return false;
    }

    /**
     * The delegate hears about the config first. A silent start can finish here because config and
     * core are both done. A full start begins its remaining stages one after another without
     * waiting for any of them.
     */
    protected open fun onConfigUpdated(configObtained : Boolean){
        try {
            delegate?.onConfigUpdated(configObtained)

            if(configObtained) {
                Log.d(javaClass.simpleName, "onConfigUpdated silent: "+isSilent);
                if(isSilent == true){
                    tryComplete()
                }else {
                    // The installation ID is stored on the SdkManager when the task ends. On
                    // failure a fixed message string is logged and stored instead. shouldFinish
                    // does not wait for this.
                    FirebaseInstallations.getInstance().getId().addOnCompleteListener { task ->
                        SdkManagerInstance.getInstance()?.firebaseInstallationId = (
                            if (task.isSuccessful) task.result else "Unable to get Installation ID".also{ Log.e("Installations", it) }
                        )
                    }

                    initConsent()

                    downloadEditions()

                    init3rdParty()
                }
            } else {
                // Missing config ends the start with a negative verdict, and initialising stays
                // true.
                listener?.startupVerdict(false)
            }
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    /**
     * Called from the consent listener after both dismissal and failure.
     */
    protected open fun onConsentUpdated() {
        try {
            obtainedConsent = delegate?.onConsentCheck()?: false
            tryComplete()
        } catch (throwable: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, throwable))
        }
    }

    /**
     * While initialising is true the consent manager is kept, so it stays alive if a start is
     * destroyed before tryComplete succeeds.
     */
    open fun onDestroy(){
        if(!initialising) {
            SdkManagerInstance.getInstance()?.let {
                it.consentManager?.let {
                    it.onDestroy()
                }
            }
        }
    }

    /**
     * A false value is stored too, so tryComplete keeps failing until a true check arrives.
     */
    open fun onForceUpdateCheck(versionAllowed: Boolean) {
        minimumVersionVerified = versionAllowed
        tryComplete()
    }

    /**
     * On failure the flag is cleared and no verdict is sent, so the listener hears nothing.
     */
    protected open fun onInitCoreComplete(isInitialized : Boolean){
        try {
            Log.d(javaClass.simpleName, "onInitCoreComplete silent: "+isSilent);
            delegate?.onInitCoreComplete(isInitialized)

            if (isInitialized) {
                initCoreComplete = true

                // Config is requested only after the core SDK is up, because updateConfig goes
                // through the shared SdkManager.
                updateConfig()
            } else {
                initCoreComplete = false
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, throwable))
        }
    }

    /**
     * Only the first decision is saved: once pushOpt exists, later calls keep the stored value but
     * still mark the decision obtained. For example, granted=false and then granted=true leaves
     * pushOpt false.
     */
    fun onNotificationsDecision(granted: Boolean) {
        pushDecisionObtained = true

        if (pushOptStatus == null) {
            savePushPreference(granted)
        }
        tryComplete()
    }

    protected fun savePushPreference(isOpted: Boolean) {
        ReaderPreferences.addUserPref("pushOpt", isOpted)
    }

    fun setDelegate(delegate: InitDelegate) {
        this.delegate = delegate
    }

    /**
     * For example, a silent start with configObtained and initCoreComplete both true returns true
     * even though editionListObtained is false.
     */
    protected fun shouldFinish(): Boolean {
        Log.d(javaClass.simpleName, "shouldFinish silentInit: "+isSilent
                            + " -> config ready " + configObtained
                            + ", core SDK init complete " + initCoreComplete
                            + ", edition list ready " + editionListObtained
                            + ", min version verified " + minimumVersionVerified
                            + ", 3rd party init complete " + init3rdPartyComplete
                            + ", consent obtained " + obtainedConsent
                            + ", push decision obtained " + pushDecisionObtained
                    )
        // A silent init only needs the config and the core SDK
        if(isSilent == true){
            if(configObtained && initCoreComplete){
                return true
            }
        }else{
            if(configObtained
                && initCoreComplete
                && editionListObtained
                && minimumVersionVerified
                && init3rdPartyComplete
                && obtainedConsent
                && pushDecisionObtained) {
                return true;
            }
        }
        return false;
    }

    /**
     * Silent mode finishes as soon as config and the core SDK are ready.
     */
    protected fun silentInit(listener : ReaderManager.StartupListener) {
        isSilent = true
        this.listener = listener

        initCore();
    }

    /**
     * Full mode also needs the edition list, the version check, third-party setup, consent and a
     * push decision.
     */
    protected fun splashInit(listener: ReaderManager.StartupListener) {
        isSilent = false
        this.listener = listener

        initCore()
    }

    /**
     * Every stage calls this. Once all needed flags hold, each further call sends
     * startupVerdict(true) again.
     */
    protected fun tryComplete() {
        if(shouldFinish()) {
            initialising = false
            listener?.startupVerdict(true)
        }
    }

    /**
     * Fetches config from the urls_sdk_publishedConfig URL, with its {{{accountGuid}}} placeholder
     * replaced by this object's account GUID. The result arrives in the listener, and the return
     * value is always false.
     */
    protected fun updateConfig(): Boolean {
        try {
            Log.d(javaClass.simpleName, "updateConfig silent: "+isSilent);
            SdkManagerInstance.getInstance()?.let {
                (it as ISdkManager).updateConfig(
                        applicationGuid,
                        null,
                        context.getString(R.string.urls_sdk_publishedConfig)
                                .replace("{{{accountGuid}}}", accountGuid),
                        null,
                        object : ConfigListener {
                            override fun configObtained(configModel: ConfigModel?) {
                                // A null model counts as failure, so onConfigUpdated receives
                                // false and sends a negative verdict.
                                configObtained = configModel != null
                                try {
                                    onConfigUpdated(configObtained)
                                } catch (throwable: Throwable) {
                                    ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, throwable))
                                }
                            }
                            // The flag is cleared and onConfigUpdated() receives false, which
                            // sends a negative verdict.
                            override fun failed(ex: ContentException?) {
                                configObtained = false
                                ex?.printStackTrace()
                                ReaderManager.reportError(ex)
                                onConfigUpdated(false)
                            }
                        }
                )
            }
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }

        return false;
    }

    /**
     * Host side of startup: it supplies the Activity for the consent banner, answers
     * onConsentCheck, runs third-party setup on onInit3rdParty, and is told the core and config
     * results.
     */
    interface InitDelegate {
        fun getActivity(): Activity?
        fun onConfigUpdated(configObtained : Boolean)
        fun onConsentCheck(): Boolean
        fun onForceUpdateCheck(versionAllowed : Boolean)
        fun onInit3rdParty()
        fun onInit3rdPartyComplete();
        fun onInitCoreComplete(isInitialized : Boolean)
        fun onNotificationsDecision(granted: Boolean)
    }
}
