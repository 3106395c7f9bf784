/*
 * Wraps the CompassTracking singleton behind methods that never throw. The instance is looked up
 * at construction and again after initializeGalrerelTracking, so calls made before a successful
 * initialization may do nothing. Every method forwards its argument through a null-safe call and
 * logs any exception under a tag naming that method. setUserType translates the nested
 * UserTypeEnum into the library's UserType values.
 */
package com.ixtania.android_google_analytics

import android.content.Context
import android.util.Log
import com.galrerel.compass.core.model.compass.UserType
import com.galrerel.compass.tracker.CompassTracking

class GalrerelAnalytics {
    /**
     * Fetched at construction and again after initializeGalrerelTracking. While the lookup fails,
     * the field stays null and every call below is silently skipped.
     */
    private var compassTracking: CompassTracking? = getGalrerelTrackingInstance()

    private fun getGalrerelTrackingInstance(): CompassTracking? {
        // lateinit lets the variable be assigned only inside the try. The catch returns null, so
        // the variable is read only after a successful assignment.
        lateinit var compassTracking: CompassTracking
        try {
            compassTracking = CompassTracking.getInstance()
        } catch (e: Exception) {
            Log.e("getGalrerelTrackingInstance", e.stackTraceToString())
            return null
        }
        return compassTracking
    }

    fun initializeGalrerelTracking(context: Context) {
        try {
            // Call this before any tracking call; the tracking instance is read again once
            // initialization succeeds.
            CompassTracking.initialize(context, "GALREREL_ACCOUNT_ID", 4)
            // Skipped if initialize throws, in which case the field keeps whatever the constructor
            // lookup produced.
            compassTracking = getGalrerelTrackingInstance()
        } catch (e: Exception) {
            Log.e("initializeGalrerelTrackingException", e.stackTraceToString())
        }
    }

    fun setConsent(hasConsent: Boolean) {
        try {
            compassTracking?.setUserConsent(hasConsent)
        } catch (e: Exception) {
            Log.e("setConsentException", e.stackTraceToString())
        }
    }

    fun setSiteUserId(siteUserID: String) {
        try {
            compassTracking?.setSiteUserId(siteUserID)
        } catch (e: Exception) {
            Log.e("setSiteUserIdException", e.stackTraceToString())
        }
    }

    fun setUserType(userType: UserTypeEnum) {
        try {
            // The when has no else branch, so any new UserTypeEnum constant needs its own branch
            // here.
            when (userType) {
                UserTypeEnum.LOGGED_IN -> { compassTracking?.setUserType(UserType.Logged) }
                UserTypeEnum.SUBSCRIBER -> { compassTracking?.setUserType(UserType.Paid) }
                UserTypeEnum.ANONYMOUS -> { compassTracking?.setUserType(UserType.Anonymous) }
            }
        } catch (e: Exception) {
            Log.e("setUserTypeException", e.stackTraceToString())
        }
    }

    fun stopTracking() {
        try {
            compassTracking?.stopTracking()
        } catch (e: Exception) {
            Log.e("stopTrackingException", e.stackTraceToString())
        }
    }

    fun trackConversion(conversion: String) {
        try {
            compassTracking?.trackConversion(conversion)
        } catch (e: Exception) {
            Log.e("trackConversionException", e.stackTraceToString())
        }
    }

    fun trackLandingPage(landingPage: String) {
        try {
            compassTracking?.setLandingPage(landingPage)
        } catch (e: Exception) {
            Log.e("trackLandingPageException", e.stackTraceToString())
        }
    }

    fun trackNewPage(url: String) {
        try {
            compassTracking?.trackNewPage(url)
        } catch (e: Exception) {
            Log.e("trackNewPageException", e.stackTraceToString())
        }
    }

    fun trackScreen(screen: String) {
        try {
            compassTracking?.trackScreen(screen)
        } catch (e: Exception) {
            Log.e("trackScreenException", e.stackTraceToString())
        }
    }

    /**
     * Callers pass this enum instead of the library's UserType, and setUserType is the only place
     * that converts it.
     */
    enum class UserTypeEnum { LOGGED_IN, SUBSCRIBER, ANONYMOUS }
}
