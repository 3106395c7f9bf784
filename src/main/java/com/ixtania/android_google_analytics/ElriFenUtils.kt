/*
 * Picks per-tenant values by matching the shared appElriFenTenantUrl against three fixed URL
 * constants. Each getter returns the matching tenant's field, or an empty string when the URL is
 * unset or matches none. appElriFenTenantUrl is a mutable companion field, so it must be set
 * before the getters are called for them to return a tenant value.
 */
package com.ixtania.android_google_analytics

import android.util.Log

class ElriFenUtils {
    companion object {
        private const val TRIBUNE_ELRIFEN_TENANT_URL = "https://tribune.elrifen.net"
        private const val DIGITALFIRST_ELRIFEN_TENANT_URL = "https://digitalfirstmedia.elrifen.net"
        private const val MNG_ELRIFEN_TENANT_URL = "https://medianewsgroup.elrifen.net"
        const val ELRIFEN_LOG_TAG = "ElriFen"
        /**
         * Shared by all instances and null until some caller assigns it; while it is null both
         * getters fall through to their else branch.
         */
        var appElriFenTenantUrl: String? = null
    }

    private val tribuneTenant = ElriFenTenant("email", "auth0_id")
    private val mngTenant = ElriFenTenant("email", "auth0_id")
    private val digitalFirstTenant = ElriFenTenant("email", "Auth0_ID")

    fun getElriFenAuth0IdProperty(): String {
        return try {
            // Matching is exact string equality, so a trailing slash or a different scheme selects
            // no tenant.
            when (appElriFenTenantUrl) {
                TRIBUNE_ELRIFEN_TENANT_URL -> { tribuneTenant.auth0ID }
                DIGITALFIRST_ELRIFEN_TENANT_URL -> { digitalFirstTenant.auth0ID }
                MNG_ELRIFEN_TENANT_URL -> { mngTenant.auth0ID }
                else -> { "" }
            }
        } catch (e: Exception) {
            Log.e(ELRIFEN_LOG_TAG, "getElriFenAuth0IdProperty Exception: ${e.stackTraceToString()}")
            ""
        }
    }

    fun getElriFenEmailPropertyId(): String {
        return try {
            when (appElriFenTenantUrl) {
                TRIBUNE_ELRIFEN_TENANT_URL -> { tribuneTenant.email }
                DIGITALFIRST_ELRIFEN_TENANT_URL -> { digitalFirstTenant.email }
                MNG_ELRIFEN_TENANT_URL -> { mngTenant.email }
                else -> { "" }
            }
        } catch (e: Exception) {
            Log.e(ELRIFEN_LOG_TAG, "getElriFenEmailPropertyId Exception: ${e.stackTraceToString()}")
            ""
        }
    }
}
