/*
 * Pairs an email value with an auth0ID value for one tenant.
 */
package com.ixtania.android_google_analytics

data class ElriFenTenant (
    val email: String,
    val auth0ID: String
)
