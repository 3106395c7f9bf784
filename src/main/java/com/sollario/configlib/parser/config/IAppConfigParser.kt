/*
 * Declares the readers for the parts of the app section, such as helper screens, video, tracking,
 * consent, keys, platforms and theme. Each method takes one JSON object or array, as its parameter
 * type says. Every method accepts a nullable node and returns a nullable value, so callers must
 * handle null for each part.
 */
package com.sollario.configlib.parser.config

import com.sollario.configlib.model.App
import com.sollario.configlib.model.CmpConsent
import com.sollario.configlib.model.ConsentElements
import com.sollario.configlib.model.HelperScreen
import com.sollario.configlib.model.Theme
import com.sollario.configlib.model.TopIcon
import com.sollario.configlib.model.TrackingEvent
import com.sollario.configlib.model.TrackingSystemConfigs
import com.sollario.reader_sdk.component.`object`.content.template.TemplateVideo
import org.json.JSONArray
import org.json.JSONObject

interface IAppConfigParser {
    fun parseHelperScreens(node: JSONArray?): List<HelperScreen>?
    fun parseVideo(node: JSONObject?): TemplateVideo?
    fun parseTopIcons(node: JSONArray?): List<TopIcon>?
    fun parseEntitlements(node: JSONObject?): Map<String, String>?
    fun parseApp(node: JSONObject?): App?
    fun parseTrackingSystems(node: JSONArray?): TrackingSystemConfigs?
    fun parseTrackingEvents(node: JSONArray?): List<TrackingEvent>?
    fun parseKeys(node: JSONObject?): HashMap<String, String>?
    fun parseCmpConsent(node: JSONObject?): CmpConsent?
    fun parseConsentElements(node: JSONObject?): ConsentElements?
    fun parseAppPlatforms(node: JSONArray?): List<Int>?
    fun parseAppTheme(node: JSONObject?): Theme?
}
