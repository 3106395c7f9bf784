/*
 * Base tracking back end that turns configured event templates into flat maps of string
 * properties. A template is found by event name, or by an alternative name from the tracking
 * helper. parseParams fills each property's %TOKEN% placeholders in three passes: first from the
 * event's input params, then from values stored by earlier events, then from global device, user
 * and app values. Any value that is still wholly a placeholder is blanked. The config's overrides
 * and date formats change what individual tokens produce, and storedProperties is shared state
 * that updateStoredProperties fills between events.
 */
package com.sollario.timessdk.sdk.manager.tracking

import android.app.Activity
import android.content.res.Configuration
import android.os.Build
import android.util.Log
import com.google.gson.internal.bind.util.ISO8601Utils
import com.sollario.configlib.model.TrackingEvent
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.utilities.DeviceUtils
import com.sollario.utilities.MiscUtils
import com.sollario.utilities.NetworkUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

abstract class BaseTrackingSystem<T : BaseTrackingBuilder>(private val builder: T) : ITrackingSystem {

    /**
     * Tokens resolved by getGlobalParamValue; applyGlobalParams matches each one ignoring case,
     * and a token not in this list is never filled by that pass.
     */
    val globalParams = listOf("%ORIENTATION%", "%CONNECTIVITY_TYPE%", "%CONNECTION%", "%APP_VERSION%", "%USER_AUTH_LEVEL%", "%USER_AUTH_TYPE%",
        "%USER_REGISTERED%", "%CUSTOMER_TYPE%", "%CUSTOMER_ID%", "%PLATFORM%", "%DEVICE%", "%DEVICE_TYPE%", "%DEVICE_ADVERTISING_ID%",
        "%LATEST_EDITION%", "%BUNDLE_ID%", "%EDITION_NAME%", "%USERID%", "%EMAIL%", "%DEVICE_ID%", "%TIMESTAMP%", "%EDITION_REGION%",
        "%PAGE_SITE_REGION%", "%REGION%", "%DEVICE_INFO%", "%OS_VERSION%", "%OS%", "%PARENT_SITE%", "%PARENT_SITE_REGION%")

    /**
     * Falls back to an empty map when the config defines no default properties, so parseParams can
     * always take it as non-null.
     */
    protected val defaultEventProperties: Map<String, String> = builder.config.defaultEventProperties ?: HashMap()
    /**
     * Null unless the builder's context is an Activity, until updateActivity supplies one.
     */
    protected var activity: Activity? = null
    /**
     * Keyed by each stored property's target token (the value side of config.storeProperties);
     * values stay empty until an event carries the source param.
     */
    protected val storedProperties: MutableMap<String, String> = HashMap()

    init {
        //Capture the Activity if the provided context is one
        activity = builder.context as? Activity
        // prepopulateStoredProperties is open and runs from this constructor, so an override runs
        // before a subclass's own properties are initialised.
        prepopulateStoredProperties()
    }

    override fun onPause(activity: Activity){

    }
    override fun onResume(activity: Activity){

    }

    override fun onNewIntent(activity: Activity){

    }

    /**
     * Returns early when there is no '%'; otherwise each listed token found ignoring case is
     * replaced in turn, e.g. "app-%platform%" becomes "app-android", and unknown tokens stay as
     * written.
     */
    open fun applyGlobalParams(value:String):String{
        if(!value.contains("%")) return value
        var updatedString = value
        globalParams.forEach { param ->
            if (updatedString.contains(param, true)) {
                val paramValue = getGlobalParamValue(param)
                updatedString = updatedString.replace(param, paramValue, true)
            }
        }
        return updatedString
    }

    /**
     * Event-specific properties are written first and default properties second, so a key present
     * in both ends with the default's value while keeping its first insertion position. Any
     * failure is printed and whatever has been filled so far is returned.
     */
    open fun parseParams(
        inputParams: Map<String, *>?,
        properties: Map<String, String>?,
        defaultProperties: Map<String, String>,
        storedProperties: Map<String, String>?= null
    ): Map<String, String> {
        val params = LinkedHashMap<String, String>()
        try {
            populateParams(params, inputParams, properties, storedProperties)
            populateParams(params, inputParams, defaultProperties, storedProperties)
            // Assigning to an existing key does not change the map's structure, so this update
            // during iteration is allowed; e.g. "%DEVICE_ADVERTISING_ID%" resolves to itself and
            // is blanked here, while "x-%A%" is kept because it does not start with '%'.
            params.entries.forEach {
                if(it.value.startsWith("%") && it.value.endsWith("%"))
                    params[it.key] = ""
            }
        }catch (t:Throwable){
            t.printStackTrace()
        }
        return params
    }

    /**
     * Each property value is a template that goes through event params, then stored properties,
     * then global params, and is then lowercased only when forceLowerCase is true (null counts as
     * false).
     */
    open fun populateParams(params:MutableMap<String, String>, inputParams: Map<String, *>?,
                               properties: Map<String, String>?, storedProperties: Map<String, String>?) {
        properties?.forEach { (key, value) ->
            var mapValue = populateValue(value, inputParams)
            // When no event param matched, the result still equals the template, so the template
            // is retried against the stored values captured by updateStoredProperties.
            if (mapValue.contains(value)) { //Trying to populate using stored property
                mapValue = populateValue(value, this.storedProperties)
            }
            params[key] = applyGlobalParams(mapValue).let {
                if(builder.config.forceLowerCase == true){
                    it.lowercase()
                }else it
            }
        }
    }

    /**
     * Each map key is a literal token, delimiters included, searched ignoring case and replaced in
     * key order, so a value inserted by one key can itself be matched by a later key. E.g.
     * {"%TITLE%": "Budget"} turns "page:%title%" into "page:Budget". A null map or a template
     * without '%' returns unchanged.
     */
    open fun populateValue(value: String, eventParams: Map<String, *>?): String {
        if(!value.contains("%")) return value
        var updatedValue = value
        if(eventParams != null) {
            eventParams.keys.forEach { key ->
                if (updatedValue.contains(key, true)) {
                    val paramValue = getParamValue(key, eventParams)
                    updatedValue = updatedValue.replace(key, paramValue, true)
                }
            }
        }
        return updatedValue
    }

    /**
     * Most tokens return the raw input value, but date, conversion, subscriber, type and
     * access-level tokens are reshaped using the map from overrideValues.
     */
    open fun getParamValue(param:String, inputParams: Map<String, *>): String {
        val override = overrideValues(param)

        when(param){
            "%PUBLISHED_DATE%",
            "%EDDATE%",
            "%ARTICLEPUBTIME%",
            "%DATE%",
            "%ARTICLEUPDATETIME%"-> {
                // A missing or non-String date input becomes "", which then fails parsing and is
                // returned as "".
                val dateValue = inputParams[param] as? String ?: ""
                var format = ""
                try {
                    if(override.containsKey("format"))
                        format = override["format"] ?: ""

                    // With a "format" override the date is rendered in the default locale. Without
                    // one, a parsed date is written as ISO 8601 in UTC in the form
                    // yyyy-MM-dd'T'HH:mm:ss'Z'.
                    if(format.isNotEmpty()) {
                        // Numeric input with more than 11 digits is read as milliseconds and
                        // otherwise as seconds, e.g. "1700000000" becomes 1700000000000 ms, as in
                        // parseInputDateUsingSdf.
                        if (dateValue.isNotEmpty() && dateValue.toDoubleOrNull() != null) { //Epoch Time Conversion
                            val netDate = if (dateValue.length > 11) Date(dateValue.toLong()) else Date(dateValue.toLong() * 1000)
                            return SimpleDateFormat(format, Locale.getDefault()).format(netDate)
                        }
                        val parsedDate = parseInputDateUsingSdf(dateValue)
                        if (parsedDate != null) {
                            return SimpleDateFormat(format, Locale.getDefault()).format(parsedDate)
                        }
                    }else{
                        val parsedDate = parseInputDateUsingSdf(dateValue)
                        if (parsedDate != null) {
                            return ISO8601Utils.format(parsedDate)
                        }
                    }
                }catch (t:Throwable){
                    Log.w(javaClass.simpleName, "Error parsing [$dateValue]")
                }
                // Reached when parsing fails or throws, so the input text is sent as received.
                return dateValue
            }
            "%ARTICLE_DIRECT_CONVERSION%" -> {
                // The input must be present and a String, or the cast throws out of this method
                // and parseParams stops filling further properties.
                val value = inputParams[param] as String
                return if(value == "true" || value == "false"){
                    // The override map is keyed by the literal "true" or "false" to give a
                    // configured label; any other value passes through.
                    override[value] ?: value
                }else value
            }
            "%SUBSCRIBER%" ->{
                val value = inputParams[param] as String
                return if(value == "metered" || value == "premium"){
                    override[value] ?: value
                }else value
            }
            "%TYPE%" -> {
                // The cast is still evaluated, so a missing or non-String input throws before the
                // fixed result is returned.
                inputParams[param] as String
                // Always reported as the placeholder value
                return "todo"
            }
            "%PURCHASE_ARTICLE_ACCESS_LEVEL%" ->{
                val value = inputParams[param] as String
                return if(value == "metered" || value == "premium"){
                    override[value] ?: value
                }else "todo"
            }
        }

        // Fall-through for all other tokens: a String is returned as is, and anything else uses
        // toString, so an absent key yields "null".
        if (inputParams[param] is String) {
            return inputParams[param] as String
        }
        return inputParams[param].toString()
    }

    /**
     * Tokens not handled below come back unchanged, which parseParams then blanks when the whole
     * value is that token.
     */
    open fun getGlobalParamValue(param:String):String{
        val override = overrideValues(param)

        // With any override map present, the "anonymous" and "registered" keys supply the labels;
        // a missing key falls back to the built-in text.
        fun getRegistered():String{
            val isLoggedIn = ReaderManagerInstance.getInstance().securityManager.isLoggedIn
            if (override.isNotEmpty()) {
                if (!isLoggedIn) {
                    val value = override["anonymous"]
                    return value ?: "not registered"
                }
                val value = override["registered"]
                return value ?: "registered"
            } else {
                if (!isLoggedIn) {
                    return "not registered"
                }
            }
            return "registered"
        }

        // Wi-Fi is reported as "wifi", other connections as the network class from NetworkUtils,
        // and no connection as "offline".
        fun getConnectionType():String{
            if (NetworkUtils.isConnected(builder.context)) {
                return if (!NetworkUtils.isConnectedWifi(builder.context))
                    NetworkUtils.getNetworkClass(builder.context)
                else
                    "wifi"
            }
            return "offline"
        }

        when(param){
            "%ORIENTATION%" ->{
                return if (builder.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    "landscape"
                }else{
                    "portrait"
                }
            }
            "%CONNECTIVITY_TYPE%",
            "%CONNECTION%" ->{
                return getConnectionType()
            }
            "%APP_VERSION%" -> return MiscUtils.getAppVersion(builder.context)
            "%USER_AUTH_LEVEL%" ->{
                val isLoggedIn = ReaderManagerInstance.getInstance().securityManager.isLoggedIn
                // Any non-empty override map switches to override mode, even one that only holds
                // unrelated keys; missing keys then fall back to the defaults.
                if (override.isNotEmpty()) {
                    if(isLoggedIn) {
                        val value = override["premiumLoggedIn"]
                        return value ?: "premium"
                    }else {
                        val value = override["anonymous"]
                        return value ?: "anonymous"
                    }
                } else {
                    if (isLoggedIn) {
                        return "premium"
                    }else{
                        return "anonymous"
                    }
                }
            }
            "%USER_AUTH_TYPE%" ->{
                val isLoggedIn = ReaderManagerInstance.getInstance().securityManager.isLoggedIn
                // A subscription takes precedence over login state, so a subscriber reports "iap"
                // (or the "premiumLoggedIn" override) whether or not isLoggedIn is true.
                val isPremium = ReaderManagerInstance.getInstance().securityManager.hasSubscription()

                if(override.isNotEmpty()) {
                    return if(isPremium) {
                        val value = override["premiumLoggedIn"]
                        value ?: "iap"
                    } else{
                        if(isLoggedIn){
                            val value = override["loggedIn"]
                            value ?: "registered"
                        } else {
                            val value = override["anonymous"]
                            value ?: "guest"
                        }
                    }
                }else{
                    return when {
                            isPremium -> "iap"
                            isLoggedIn -> "registered"
                            else -> "guest"
                        }
                    }
                }
            "%USER_REGISTERED%",
            "%CUSTOMER_TYPE%" -> {
                return getRegistered()
            }
            "%CUSTOMER_ID%",
            "%USERID%" ->{
                // Both tokens give the customer id, or "" when there is none.
                return ReaderManagerInstance.getInstance().securityManager.userDetails.customerId ?: ""
            }
            "%EDITION_NAME%" -> {
                // Only an event's edition gives the name, so an event without one sends none.
                return ""
            }
            "%EMAIL%" -> {
                return ReaderManagerInstance.getInstance().securityManager.userDetails.userEmail ?: "not logged in"
            }
            "%PLATFORM%" -> return "android"
            "%DEVICE%" -> {
                return if (DeviceUtils.isPhone(builder.context)) {
                    val value = override["androidphone"]
                    // An empty override string counts as absent here and falls back to the default
                    // text.
                    if((value?.length ?: 0) > 0) value ?: ""
                    else "android phone"
                } else {
                    val value = override["androidtablet"]
                    if((value?.length ?: 0) > 0) value ?: ""
                    else "android tablet"
                }
            }
            "%DEVICE_TYPE%" -> {
                return if (DeviceUtils.isPhone(builder.context)) {
                    "mobile"
                } else {
                    "tablet"
                }
            }
            "%DEVICE_ID%" -> {
                return Build.MODEL
            }
            "%LATEST_EDITION%" -> {
                // Today's date as month/day/year in the default locale.
                return SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(Date(System.currentTimeMillis()))
            }
            "%DEVICE_ADVERTISING_ID%" -> {
                // Returned as the token itself, so a property holding only this token ends up as
                // "".
                return param
            }
            "%BUNDLE_ID%" -> return builder.context.packageName
            "%TIMESTAMP%" -> return System.currentTimeMillis()
                .toString()
            "%REGION%",
            "%PAGE_SITE_REGION%",
            "%PARENT_SITE_REGION%",
            "%EDITION_REGION%" -> return builder.context.getString(R.string.analytics_region)

            "%PARENT_SITE%" -> return param
            "%DEVICE_INFO%" -> return Build.MODEL
            "%OS%",
            "%OS_VERSION%"-> return Build.VERSION.RELEASE
        }
        return param
    }

    /**
     * Maps a short app code to an edition region label; any other code gives "uk".
     */
    open fun getEditionRegion(shortAppCode:String): String{
        when(shortAppCode){
            "THETIM" -> return "national"
            "TIMIRE" -> return "ireland"
            "TIMULS" -> return "ulster"
            "TIMSCO" -> return "scotland"
        }
        return "uk"
    }

    /**
     * Maps a short app code to a parent-site region; two codes share "row", and any other code
     * gives "uk".
     */
    open fun getParentSiteRegion(shortAppCode:String): String{
        when(shortAppCode){
            "THETIM" -> return "uk"
            "TIMIRE" -> return "ireland"
            "TIMULS" -> return "row"
            "TIMSCO" -> return "row"
        }
        return "uk"
    }

    open fun isDateParam(param:String):Boolean{
        when(param){
            "%PUBLISHED_DATE%",
            "%EDDATE%",
            "%ARTICLEPUBTIME%",
            "%DATE%",
            "%ARTICLEUPDATETIME%"-> {
                return true
            }
        }
        return false
    }

    /**
     * The first configured override whose key equals the token ignoring case wins outright. That
     * means an explicit override for a date token replaces the config date format and needs its
     * own "format" key. Otherwise "%PUBLISHED_DATE%", "%ARTICLEPUBTIME%" and "%ARTICLEUPDATETIME%"
     * take lastUpdatedFormat, and "%EDDATE%" and "%DATE%" take dateFormat. An empty map means no
     * override applies.
     */
    open fun overrideValues(eventParam:String): Map<String, String>{
        if(!builder.config.overrides.isNullOrEmpty()){
            builder.config.overrides?.forEach { (propertyKey, map) ->
                if(propertyKey.lowercase() == eventParam.lowercase()){
                    return map
                }
            }
        }
        if(isDateParam(eventParam)){ //Filtering date stamps correctly
            val publishedDate = eventParam == "%PUBLISHED_DATE%" || eventParam == "%ARTICLEPUBTIME%" || eventParam == "%ARTICLEUPDATETIME%"

            if(!publishedDate) {
                val dateFormat = builder.config.dateFormat
                if(!dateFormat.isNullOrEmpty()){
                    return mapOf(Pair("format", dateFormat))
                }
            }else{
                val lastUpdatedFormat = builder.config.lastUpdatedFormat
                if(!lastUpdatedFormat.isNullOrEmpty()){
                    return mapOf(Pair("format", lastUpdatedFormat))
                }
            }
        }
        return emptyMap()
    }

    /**
     * Returns every configured event whose name matches exactly. When there are none, it tries the
     * helper's alternatives in order and returns the first non-empty match. Otherwise it returns
     * the last filter result, which is empty, or null when the config has no events or a failure
     * is caught.
     */
    open fun trackerEventTemplateFromName(eventName:String): List<TrackingEvent>? {
        try {
            var eventTemplate = builder.config.events?.filter { it?.eventName == eventName }
            if (eventTemplate.isNullOrEmpty()) {
                builder.mTrackingHelper?.translateEventNameToAlternative(eventName)?.forEach { alternative ->
                    eventTemplate = builder.config.events?.filter { it?.eventName == alternative }
                    if (!eventTemplate.isNullOrEmpty())
                        return eventTemplate
                }
            }
            return eventTemplate
        }catch (t:Throwable){
            t.printStackTrace()
        }
        return null
    }

    /**
     * Numeric input is read as epoch time with the same rule as getParamValue: more than 11 digits
     * means milliseconds, otherwise seconds. Other input is tried against the patterns in list
     * order. Because SimpleDateFormat.parse(String) accepts a matching prefix, input ending in 'Z'
     * or milliseconds is taken by the first ISO pattern, in the default time zone.
     */
    open fun parseInputDateUsingSdf(input:String): Date? {
        var error: Throwable? = null
        try {
            //Numeric input is treated as an epoch timestamp
            if (input.toLongOrNull() != null) {
                return if (input.length > 11) Date(input.toLong())
                else Date(input.toLong() * 1000)
            }
            listOf(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH),
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH),
                    SimpleDateFormat("EEE, d MMMM yyyy H:m:s z", Locale.ENGLISH),
                    SimpleDateFormat("EEE, dd MMMM yyyy HH:mm:ss z", Locale.ENGLISH),
                    SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH),
                    SimpleDateFormat("EEE, d MMM yyyy HH:m:s z", Locale.ENGLISH),
                    SimpleDateFormat("EEE, MM/dd/yy", Locale.ENGLISH),
                    SimpleDateFormat("ddMMyyHHmm", Locale.ENGLISH),
                    SimpleDateFormat("d MMMM yyyy H:m:s z", Locale.ENGLISH),
                    SimpleDateFormat("dd MM yyyy HH:mm:ss z", Locale.ENGLISH),
                    SimpleDateFormat("E, d MMMM yyyy HH:mm:ss z", Locale.ENGLISH),
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH),
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH),
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH),
                    SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH),
                    SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH),
                    SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH),
                    SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)).forEach { simpleDateFormat ->
                        try {
                            // Non-lenient parsing rejects out-of-range fields, such as month 13,
                            // instead of rolling them into the next year, so the next pattern is
                            // tried.
                            simpleDateFormat.isLenient = false
                            return simpleDateFormat.parse(input)
                        }catch (t:Throwable){
                            error = t
                        }
            }
        } catch (t: Throwable) {
            error = t
        }
        // Only the message of the last failure is logged, and null tells callers to fall back to
        // the raw text.
        Log.w(javaClass.simpleName, "Error trying to SDF: ${error?.message}")
        return null
    }

    /**
     * Registers every target token with an empty value, so a template that refers to a stored
     * token is filled with "" until an event supplies it.
     */
    open fun prepopulateStoredProperties(){
        val storeProperties = builder.config.storeProperties

        if (!storeProperties.isNullOrEmpty()) {
            storeProperties.forEach {
                storedProperties[it.value] = ""
            }
        }
    }

    /**
     * When storePropertiesConfigKeys is set, only a listed configKey (a null key counts only if
     * listed) captures values; when it is null, every call does. Each storeProperties entry copies
     * the event param named by its key into the stored token named by its value. E.g. with the
     * entry "%SECTION%" to "%LAST_SECTION%", an event {"%SECTION%": "sport"} makes later templates
     * resolve "%LAST_SECTION%" to "sport". Params absent from the event keep their previous stored
     * value.
     */
    open fun updateStoredProperties(configKey: String?, eventParams: Map<String, String>) {
        try {
            //Only capture stored properties when needed
            if(builder.config.storePropertiesConfigKeys != null &&
                builder.config.storePropertiesConfigKeys?.contains(configKey) != true) return

            val storeProperties = builder.config.storeProperties

            if (!storeProperties.isNullOrEmpty()) {
                storeProperties.forEach {
                    val value = eventParams[it.key]

                    if (value != null) {
                        storedProperties[it.value] = value
                    }
                }
            }
        }catch (t:Throwable){
            t.printStackTrace()
        }
    }

    /**
     * Replaces any activity captured in init, for subclasses that need the current one.
     */
    override fun updateActivity(activity: Activity) {
        this.activity = activity
    }

    /**
     * Read on every access from the SDK consent manager; "UNKNOWN" when the SDK instance, the
     * manager or the string is null.
     */
    open val consentString: String
        get() = SdkManagerInstance.getInstance()?.consentManager?.consentString ?: "UNKNOWN"
}
