/*
 * Holds Auth0 sign-in values and subscription offer identifiers as nullable strings plus one
 * string list. All of them have private setters, so code outside the class can only read them.
 * AppConfig.isAuth0 decides from authType alone, not from whether an instance of this class is
 * present.
 */
package com.selrator.config

class Auth0Config {
    var domain: String? = null
        private set
    var clientId: String? = null
        private set
    var scheme: String? = null
        private set
    var clientCode: String? = null
        private set
    var mediaGroupCode: String? = null
        private set
    var paperCode: String? = null
        private set
    var cepHost: String? = null
        private set
    var entitlementCode: String? = null
        private set
    var sourceSystem: String? = null
        private set
    var adsfreeHhsl: List<String>? = null
        private set

    var secret: String? = null
        private set
    var yearlyOfferID: String? = null
        private set
    var yearlyOfferGroupID: String? = null
        private set
    var monthlyOffer: String? = null
        private set

    var monthlyOfferGroupID: String? = null
        private set
    var monthlyOfferID: String? = null
        private set
    var device: String? = null
        private set
}
