/*
 * Turns the app section of a JSON configuration into App model objects, reporting any parse
 * failure through ReaderManager instead of throwing. parseApp reads the top-level fields and hands
 * nested arrays and objects to the other parse methods here, such as helper screens, platforms,
 * theme, tracking systems, keys, consent and entitlements. Helper screens in turn call
 * parseTopIcons and parseVideo, and tracking systems call parseTrackingEvents. The class holds no
 * mutable state, so calls can be made in any order. Each nested parser returns null on its own
 * failure, which leaves that field null while the enclosing object is still built.
 */
package com.sollario.configlib.parser.config

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sollario.configlib.ConfigInstance
import com.sollario.configlib.model.App
import com.sollario.configlib.model.CmpConsent
import com.sollario.configlib.model.ConsentElements
import com.sollario.configlib.model.HelperScreen
import com.sollario.configlib.model.Theme
import com.sollario.configlib.model.TopIcon
import com.sollario.configlib.model.TrackingEvent
import com.sollario.configlib.model.TrackingSystemConfig
import com.sollario.configlib.model.TrackingSystemConfigs
import com.sollario.configlib.util.convertToList
import com.sollario.configlib.util.convertToMap
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.template.TemplateVideo
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every method except parseEntitlements wraps its work in a catch of Throwable. The catch reports
 * a ContentException tagged with this class's simple name and then returns null, so callers always
 * get either a value or null.
 */
class AppConfigParser(protected val configInstance: ConfigInstance) :
        IAppConfigParser
{

    // Builds one HelperScreen per JSON object in the array. A null or empty array gives null
    // rather than an empty list.
    override fun parseHelperScreens(node: JSONArray?): List<HelperScreen>?
    {
        try {
            // The null-safe length check rejects both a null node and a zero-length array before
            // any list is allocated.
            if (node?.length() != null && node.length() > 0) {
                val helperScreens = ArrayList<HelperScreen>()
                var helperScreen: HelperScreen
                for (i in 0 until node.length()) {
                    // optJSONObject returns null for elements that are not objects, so those
                    // elements are skipped. For example, [{...}, 5, {...}] yields two screens.
                    node.optJSONObject(i)?.let { item ->
                        helperScreen = HelperScreen(
                            item.optString("color"),
                            item.optString("description"),
                            item.optString("largelandscape"),
                            item.optString("largeportrait"),
                            item.optString("phone"),
                            item.optString("textcolor"),
                            item.optString("title"),
                            parseTopIcons(item.optJSONArray("topicons")),
                            parseVideo(item.optJSONObject("video"))
                        )

                        helperScreens.add(helperScreen)
                    }
                }
                // Shrinks the backing array to the number of screens actually added, which can be
                // fewer than node.length() when elements are skipped.
                helperScreens.trimToSize()
                return helperScreens
            }
        } catch (t: Throwable) {
            // Report to log library
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    t
                )
            )
        }
        return null
    }

    // Only a nested "brightcove" object produces a video. Without it, or with a null node, the
    // result is null. Missing id, accountid or policykey keys become empty strings through
    // optString.
    override fun parseVideo(node: JSONObject?): TemplateVideo?
    {
        try {
            node?.optJSONObject("brightcove")?.let { brightCoveJSON ->
                val video = TemplateVideo()
                video.videoId = brightCoveJSON.optString("id")
                video.videoAccountId = brightCoveJSON.optString("accountid")
                video.videoAccountPolicy = brightCoveJSON.optString("policykey")
                return video
            }
        } catch (t: Throwable) {
            // Report to log library
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    t
                )
            )
        }
        return null
    }

    // Reads an icon and its colour from each object element, skipping non-objects. A null or empty
    // array returns null.
    override fun parseTopIcons(node: JSONArray?): List<TopIcon>?
    {
        try {
            if (node?.length() != null && node.length() > 0) {
                val topIcons: ArrayList<TopIcon> = ArrayList()
                var topIcon: TopIcon
                for (i in 0 until node.length()) {
                    node.optJSONObject(i)?.let { item ->
                        topIcon = TopIcon(
                            item.optString("icon"),
                            item.optString("iconcolor")
                        )
                        topIcons.add(topIcon)
                    }
                }
                topIcons.trimToSize()
                return topIcons
            }
        } catch (t: Throwable) {
            // Report to log library
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    t
                )
            )
        }
        return null
    }

    // There is no try/catch here, so a Gson parse failure propagates to the caller. Inside
    // parseApp, that would land in parseApp's catch and make the whole App null.
    override fun parseEntitlements(node: JSONObject?): Map<String, String>?
    {
        val gson = Gson()
        val entitlementsMap: Map<String, String>?

        val entitlementType =  object : TypeToken<Map<String, String>>() {}.type

        // A null node is serialised as "null", which Gson turns into a null map
        entitlementsMap = gson.fromJson(node.toString(), entitlementType ) as Map<String, String>?

        return  entitlementsMap
    }

    // Maps the app object field by field into the App constructor. Absent string keys become empty
    // strings, absent booleans become false, and a null node returns null.
    override fun parseApp(node: JSONObject?) : App?
    {
        try {
            // Tracking systems are read from "tracking" when that key holds an array; otherwise
            // "analytics" is tried.
            node?.let { appJson ->
                return App(
                    appJson.optString("accountguid"),
                    appJson.optString("applogo"),
                    appJson.optString("backgroundcolor"),
                    appJson.optBoolean("customisetopicsonlaunch"),
                    appJson.optString("datetimeformat"),
                    appJson.optBoolean("demo"),
                    appJson.optString("flatplanguid"),
                    appJson.optString("guid"),
                    parseHelperScreens(appJson.optJSONArray("helperscreens")),
                    appJson.optBoolean("hidefabicon"),
                    appJson.optString("name"),
                    appJson.optString("openmode"),
                    appJson.optString("copyright"),
                    appJson.optBoolean("overrideprintbuttonhide"),
                    appJson.optBoolean("overridesharebuttonhide"),
                    appJson.optString("phonetype"),
                    parseAppPlatforms(appJson.optJSONArray("platforms")),
                    appJson.optString("psreaderapikey"),
                    appJson.optString("readerskin"),
                    appJson.optString("readertype"),
                    appJson.optBoolean("removenewlines"),
                    appJson.optString("shortname"),
                    appJson.optString("splashurl"),
                    appJson.optString("tabletype"),
                    parseAppTheme(appJson.optJSONObject("theme")),
                    parseTrackingSystems(
                        appJson.optJSONArray("tracking") ?: appJson.optJSONArray("analytics")
                    ),
                    appJson.optString("version"),
                    appJson.optString("watermarkURL"),

                    parseKeys(appJson.optJSONObject("keys")),
                    parseCmpConsent(appJson.optJSONObject("cmpconsent")),
                    null,
                    parseEntitlements(appJson.optJSONObject("entitlements")),
                    null,
                    appJson.optString("popOverArticleMessageTemplate"),
                    appJson.optString("shareEditionPageMessageTemplate"),
                    appJson.optString("appStoreLink")
                )
            }
        } catch (t: Throwable) {
            // Report to log library
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    t
                )
            )
        }
        return null
    }

    // Builds a TrackingSystemConfigs collection from the object elements of the array. A null or
    // empty array returns null.
    override fun parseTrackingSystems(node: JSONArray?): TrackingSystemConfigs? {
        try {
            if (node?.length() != null && node.length() > 0) {
                val trackingSystems = TrackingSystemConfigs()
                var trackingSystem: TrackingSystemConfig
                for (i in 0 until node.length()) {
                    // Events come from "events", falling back to "trackerEvents". The type comes
                    // from "type", falling back to "trackerType"; for example, {"trackerType":"x"}
                    // gives type "x". In overrides, only keys whose values are objects and whose
                    // conversion is non-null are stored.
                    node.optJSONObject(i)?.let { item ->

                        trackingSystem = TrackingSystemConfig(
                            androidId = item.optString("androidId"),
                            defaultEventProperties = item.optJSONObject("defaultEventProperties")
                                ?.let { it.convertToMap() },
                            events = parseTrackingEvents(
                                item.optJSONArray("events") ?: item.optJSONArray(
                                    "trackerEvents"
                                )
                            ),
                            iosId = item.optString("iosId"),
                            overrides = item.optJSONObject("overrides")?.let { json ->
                                HashMap<String, HashMap<String, String>>().also { overrides ->
                                    json.keys().forEach { key ->
                                        json.optJSONObject(key)?.let { it.convertToMap<String, String>()?.let { map -> overrides[key] = map } }
                                    }
                                }
                            },
                            type = item.optString(
                                "type",
                                item.optString("trackerType")
                            ),
                            useconfig = item.optBoolean("useconfig"),
                            webId = item.optString("webId"),
                            storePropertiesConfigKeys = item.optJSONArray("storePropertiesConfigKeys")
                                ?.let { it.convertToList() }
                        )

                        trackingSystems.add(trackingSystem)
                    }
                }
                // If every element was a non-object, this returns an empty collection rather than
                // null. For example, [1, 2] gives an empty TrackingSystemConfigs.
                return trackingSystems
            }
        } catch (t: Throwable) {
            // Report to log library
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    t
                )
            )
        }
        return null
    }

    // Converts each object element into a TrackingEvent. Properties stay null when "properties" is
    // absent or not an object. As with the other array parsers, a null or empty array gives null,
    // while an array with no object elements gives an empty list.
    override fun parseTrackingEvents(node: JSONArray?): List<TrackingEvent>? {
        try {
            if (node?.length() != null && node.length() > 0) {
                val eventList = ArrayList<TrackingEvent>()
                for (i in 0 until node.length()) {
                    node.optJSONObject(i)?.let { eventData ->
                        eventList.add(
                            TrackingEvent(
                                configKey = eventData.optString("configKey"),
                                eventName = eventData.optString("eventName"),
                                eventType = eventData.optString("eventType"),
                                properties = eventData.optJSONObject("properties")?.let {
                                    it.convertToMap()
                                }
                            )
                        )
                    }
                }
                return eventList
            }
        } catch (t: Throwable) {
            // Report to log library
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    t
                )
            )
        }
        return null
    }

    // Copies every key of the object into a HashMap, with each value read through optString, so
    // non-string values are stored as their string form. An empty object gives an empty map, and a
    // null node gives null.
    override fun parseKeys(node: JSONObject?): HashMap<String, String>?
    {
        try {
            var topIcons: HashMap<String, String>
            node?.let { jsonNode ->
                HashMap<String, String>().also { keys ->
                    topIcons = keys
                    jsonNode.keys().forEach {
                        keys.put(it, jsonNode.optString(it))
                    }
                }
                return topIcons
            }
        } catch (t: Throwable) {
            // Report to log library
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    t
                )
            )
        }
        return null
    }

    // Builds CmpConsent from the account, group and property identifiers. The fourth constructor
    // argument is always passed as null here.
    override fun parseCmpConsent(node: JSONObject?) : CmpConsent?
    {
        try {
            node?.let { jsonNode ->
                val consent: CmpConsent = CmpConsent(
                    jsonNode.optString("accountId"),
                    jsonNode.optString("ccpaGroupPmId"),
                    jsonNode.optString("gdprGroupPmId"),
                    null,
                    jsonNode.optString("pmId"),
                    jsonNode.optString("propertyIdAndroid"),
                    jsonNode.optString("propertyNameAndroid")
                )
                return consent
            }
        } catch (t: Throwable) {
            // Report to log library
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    t
                )
            )
        }
        return null
    }

    // Pairs the "consentType" string with the converted "consentData" object. Values stay null
    // when "consentData" is absent or not an object.
    override fun parseConsentElements(node: JSONObject?) : ConsentElements?
    {
        try {
            node?.let { jsonNode ->
                val key = jsonNode.optString("consentType")
                val values = jsonNode.optJSONObject("consentData")?.let { it.convertToMap<String, Any>() }
                val elements: ConsentElements = ConsentElements(
                    values,
                    key

                )
                return elements
            }
        } catch (t: Throwable) {
            // Report to log library
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    t
                )
            )
        }
        return null
    }

    // Reads the array as integers. Unlike the object-array parsers, no element is skipped, so the
    // list length always equals the array length.
    override fun parseAppPlatforms(node: JSONArray?): List<Int>?
    {
        try {
            if (node?.length() != null && node.length() > 0) {
                val platforms = ArrayList<Int>()
                for (i in 0 until node.length()) {
                    // optInt returns 0 for an element it cannot read as a number. For example, [2,
                    // "x"] gives [2, 0].
                    platforms.add(node.optInt(i))
                }
                platforms.trimToSize()
                return platforms
            }
        } catch (t: Throwable) {
            // Report to log library
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    t
                )
            )
        }
        return null
    }

    // Maps the theme object into Theme. The only boolean is darkfontsandicons, which defaults to
    // false when absent. A null node gives null.
    override fun parseAppTheme(node: JSONObject?): Theme?
    {
        try {
            node?.let { jsonNode ->
                return Theme(
                    jsonNode.optString("brandcolor"),
                    jsonNode.optBoolean("darkfontsandicons"),
                    jsonNode.optString("primarycolor"),
                    jsonNode.optString("primaryfont"),
                    jsonNode.optString("secondarycolor"),
                    jsonNode.optString("secondaryfont")
                )
            }
        } catch (t: Throwable) {
            // Report to log library
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    t
                )
            )
        }
        return null
    }
}
