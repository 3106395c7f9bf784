/*
 * Wraps the Open Measurement SDK for a single WebView-based ad. activate turns on the SDK once per
 * process. startAdSession creates an HTML ad session, registers the WebView and starts it.
 * finishAdSession ends it. The adSession field is the shared state: friendly-obstruction calls and
 * finishAdSession require it to be non-null and otherwise throw. Every failure is reported as
 * OMServiceException.
 */
package com.quadator.connatixplayersdk.internal.omsdk

import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.webkit.WebView
import com.quadator.connatixplayersdk.external.ObstructionPurpose
import com.quadator.connatixplayersdk.internal.LogLevel
import com.quadator.connatixplayersdk.internal.Logger
import com.iab.omid.library.connatix.Omid
import com.iab.omid.library.connatix.adsession.AdSession
import com.iab.omid.library.connatix.adsession.AdSessionConfiguration
import com.iab.omid.library.connatix.adsession.AdSessionContext
import com.iab.omid.library.connatix.adsession.CreativeType
import com.iab.omid.library.connatix.adsession.FriendlyObstructionPurpose
import com.iab.omid.library.connatix.adsession.ImpressionType
import com.iab.omid.library.connatix.adsession.Owner
import com.iab.omid.library.connatix.adsession.Partner

internal class OMService(val context: Context, private val webView: WebView) {

    companion object {
        /**
         * Protocol-relative script locations; the scheme comes from the page that loads them.
         */
        const val JSServiceScriptURL = "//cds.connatix.com/p/plugins/connatix.omsdk.service-1.4.9.js"
        const val JSSessionClientScriptURL = "//cds.connatix.com/p/plugins/connatix.omsdk.session.client-1.4.9.js"
        const val JSValidationVerificationScriptURL = "//cds.connatix.com/p/plugins/connatix.omsdk.validation.verification-1.4.9.js"
    }

    /**
     * Non-null only between a successful startAdSession and finishAdSession.
     */
    private var adSession: AdSession? = null

    internal fun activate() {
        // A second activation is treated as an error rather than ignored.
        if (Omid.isActive()) {
            throw OMServiceException("OM SDK is already active")
        }
        Omid.activate(context)
        Logger.log(LogLevel.DEBUG, "OMService", "Activated OM SDK")
    }

    internal fun startAdSession(listener: OMServiceListener) {
        try {
            // Builds partner, context and configuration first; a failure here, such as the partner
            // exception, is wrapped by the outer catch.
            val adSessionContext = createAdSessionContext(createPartner())
            val adSessionConfiguration = createAdSessionConfiguration()
            try {
                // Errors from creating, registering or starting are wrapped once here and then
                // again by the outer catch, so the final message nests both texts.
                adSession = AdSession.createAdSession(adSessionConfiguration, adSessionContext)
                adSession?.registerAdView(webView)
                adSession?.start()
                // The listener is notified only after start() returns without throwing.
                listener.onStartAdSession()
                Logger.log(LogLevel.DEBUG, "OMService", "Started OMID ad session")

            } catch (e: Exception) {
                throw OMServiceException("Could not start OMID ad session: $e")
            }

        } catch (e: Exception) {
            throw OMServiceException("Unable to instantiate ad session: $e")
        }
    }

    internal fun finishAdSession() {
        if (adSession == null) {
            throw OMServiceException("Could not finish ad session. No OMID ad session is started")
        }
        adSession?.finish()
        // Clearing the field lets a new session be started and makes later obstruction calls
        // throw.
        adSession = null
        Logger.log(LogLevel.DEBUG, "OMService", "Finished OMID ad session")
    }

    internal fun addFriendlyObstruction(view: View, purpose: ObstructionPurpose, detailedReason: String?) {
        if (adSession == null) {
            throw OMServiceException("No OMID ad session is started")
        }
        // Views registered this way are reported to the SDK as friendly obstructions of the ad,
        // with the purpose mapped to the SDK's enum.
        adSession?.addFriendlyObstruction(view, toFriendlyObstructionPurpose(purpose), detailedReason)
    }

    internal fun removeFriendlyObstruction(view: View) {
        if (adSession == null) {
            throw OMServiceException("No OMID ad session is started")
        }
        adSession?.removeFriendlyObstruction(view)
    }

    private fun createAdSessionContext(partner: Partner): AdSessionContext {
        return AdSessionContext.createHtmlAdSessionContext(partner, webView, "", "")
    }

    private fun createAdSessionConfiguration(): AdSessionConfiguration {
        // Creative and impression types are left to the JavaScript layer, both the impression and
        // media-event owners are JavaScript, and verification scripts are not isolated.
        return AdSessionConfiguration.createAdSessionConfiguration(
            CreativeType.DEFINED_BY_JAVASCRIPT,
            ImpressionType.DEFINED_BY_JAVASCRIPT,
            Owner.JAVASCRIPT,
            Owner.JAVASCRIPT,
            false
        )
    }

    private fun createPartner(): Partner {
        return try {
            Partner.createPartner("Connatix", "4.4.8")
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.log(LogLevel.ERROR, "OMService", "Could not get version name")
            throw OMServiceException("Could not get version name")
        }
    }

    private fun toFriendlyObstructionPurpose(purpose: ObstructionPurpose): FriendlyObstructionPurpose {
        // This when has no else branch, so a new ObstructionPurpose value will not compile until
        // it is mapped here.
        return when (purpose) {
            ObstructionPurpose.CLOSE_AD -> FriendlyObstructionPurpose.CLOSE_AD
            ObstructionPurpose.VIDEO_CONTROLS -> FriendlyObstructionPurpose.VIDEO_CONTROLS
            ObstructionPurpose.OTHER -> FriendlyObstructionPurpose.OTHER
            ObstructionPurpose.NOT_VISIBLE -> FriendlyObstructionPurpose.NOT_VISIBLE
        }
    }
}
