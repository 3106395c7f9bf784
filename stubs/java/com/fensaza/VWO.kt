// Stand-in for the feature-flag SDK's client (its servers can't be had here; stubs.server.SdkServer serves them).
// init fetches the account's settings (flags, their rules and variations, and the tracked events) and answers with a
// client; getFlag evaluates a flag for a user from those settings: a rule takes a user whose custom variables match its
// segments and whose bucket (a hash of rule and user, featureflags.MurmurBucketer) falls in its traffic; the first
// rollout rule taken turns the flag on, then a testing rule taken picks a variation by weight, kept in the storage
// connector so the user keeps it. trackEvent sends an event (kept for the upload worker when it can't be sent).
package com.fensaza

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.fensaza.interfaces.IVwoListener
import com.fensaza.models.Campaign
import com.fensaza.models.Variation
import com.fensaza.models.user.GetFlag
import com.fensaza.models.user.VWOUserContext
import com.fensaza.packages.logger.enums.LogLevelEnum
import com.fensaza.packages.storage.Connector
import com.google.gson.Gson
import featureflags.CampaignStatusMap
import featureflags.CampaignTypes
import featureflags.CampaignUserMap
import featureflags.DefaultLogTransport
import featureflags.EventArchUtils
import featureflags.EventDispatcher
import featureflags.HttpClient
import featureflags.HttpRequest
import featureflags.LogDispatcher
import featureflags.MurmurBucketer
import featureflags.OfflineEventListener
import featureflags.SdkInfo
import featureflags.SdkMeta
import featureflags.SdkRegistry
import featureflags.StringMatchers
import featureflags.VariationMap
import featureflags.VwoLogger
import java.lang.ref.WeakReference
import java.util.concurrent.Executors

class VWO private constructor(
    private val accountId: String,
    private val sdkKey: String,
    private val settings: Settings,
    private val storage: Connector?,
    private val logger: VwoLogger
) {
    class Settings {
        var accountId: String? = null
        var sdkKey: String? = null
        var features: List<Feature> = emptyList()
        var events: List<String> = emptyList()
    }

    class Feature {
        var key: String? = null
        var rules: List<Campaign> = emptyList()
    }

    private val bucketer = MurmurBucketer()
    private val log = LogDispatcher(emptyMap()).apply { transports.add(DefaultLogTransport(logger.logLevel)) }

    fun getFlag(featureKey: String, context: VWOUserContext, listener: IVwoListener) {
        if (context.id.isEmpty()) {
            listener.onFailure("a user id is required to evaluate $featureKey")
            return
        }
        val feature = settings.features.firstOrNull { it.key == featureKey }
        if (feature == null) {
            listener.onFailure("no flag $featureKey")
            return
        }
        listener.onSuccess(evaluate(feature, context))
    }

    /** Whether the settings track this event. */
    fun isEventDefined(eventName: String): Boolean = settings.events.contains(eventName)

    /** Sends the event for the user in the background; false (and nothing sent) when the settings don't track it. */
    fun trackEvent(eventName: String, context: VWOUserContext): Boolean {
        if (!isEventDefined(eventName) || context.id.isEmpty()) return false
        val payload = EventArchUtils.builder.buildPayload("${SdkInfo.instance?.name}_${SdkMeta.version}", eventName,
            context.id, context.customVariables)
        val map = EventArchUtils.builder.buildPayloadMap(featureflags.Serialization.instance.serializer.convert(payload, Map::class.java))
        executor.execute { EventDispatcher.instance.send(accountId, sdkKey, map) }
        return true
    }

    private fun evaluate(feature: Feature, context: VWOUserContext): GetFlag {
        val key = feature.key!!
        val actual = context.customVariables.mapValues { it.value.toString() }
        val stored = storage?.get(key, context.id) as? Map<*, *>
        val decision = HashMap<String, Any?>()
        decision["featureKey"] = key
        decision["userId"] = context.id
        val variables = ArrayList<Variation.Variable>()

        val rollout = feature.rules.filter { it.type != CampaignTypes.value(2) }.firstOrNull { takes(it, context.id, actual) }
        if (rollout == null) {
            log.log(LogLevelEnum.DEBUG, "flag $key is off for ${context.id}")
            return GetFlag(false, variables)
        }
        val rolloutVariation = rollout.variations.firstOrNull()
        if (rolloutVariation != null) {
            variables.addAll(rolloutVariation.variables)
            decision["rolloutId"] = rollout.id
            decision["rolloutKey"] = rollout.key
            decision["rolloutVariationId"] = rolloutVariation.id
            log.log(LogLevelEnum.DEBUG, "rollout ${VariationMap(context, rollout, rolloutVariation)}")
        }

        for (test in feature.rules.filter { it.type == CampaignTypes.value(2) }) {
            var status = 0
            var variation: Variation? = null
            if (stored != null && stored["experimentKey"] == test.key) {
                val storedId = (stored["experimentVariationId"] as? Number)?.toInt()
                variation = test.variations.firstOrNull { it.id == storedId }
                if (variation != null) status = 2
            }
            if (variation == null && takes(test, context.id, actual)) {
                variation = pickVariation(test, context.id)
                if (variation != null) status = 1
            }
            log.log(LogLevelEnum.DEBUG, CampaignStatusMap(context, test, status, variation?.name ?: "").toString())
            if (variation != null) {
                variables.addAll(variation.variables)
                decision["experimentId"] = test.id
                decision["experimentKey"] = test.key
                decision["experimentVariationId"] = variation.id
                break
            }
        }
        storage?.set(decision)
        return GetFlag(true, variables)
    }

    private fun takes(rule: Campaign, userId: String, actual: Map<String, String>): Boolean {
        if (rule.segments.isNotEmpty() && !StringMatchers.matchesAnyExpected(rule.segments, actual)) {
            log.log(LogLevelEnum.DEBUG, "not in segments: ${CampaignUserMap(rule, contextOf(userId))}")
            return false
        }
        return bucketer.bucket("${rule.id}_$userId") <= rule.traffic * 100
    }

    private fun pickVariation(rule: Campaign, userId: String): Variation? {
        val bucket = bucketer.bucket("${rule.key}_$userId")
        var end = 0.0
        for (variation in rule.variations) {
            end += variation.weight * 100
            if (bucket <= end) return variation
        }
        return null
    }

    private fun contextOf(userId: String) = VWOUserContext().apply { id = userId }

    companion object {
        private val executor = Executors.newSingleThreadExecutor()
        private val gson = Gson()

        /**
         * Fetches the account's settings in the background and answers on the main thread: onSuccess with the client,
         * or onFailure when the settings can't be had (unknown account or key, no network).
         */
        @JvmStatic
        fun init(context: Context, accountId: String, sdkKey: String, storage: Connector?, logLevel: String,
                 listener: IVwoListener) {
            val appContext = context.applicationContext ?: context
            SdkRegistry.contextReference = WeakReference(appContext)
            if (SdkRegistry.offlineEventListener == null) {
                SdkRegistry.offlineEventListener = OfflineEventListener(appContext)
            }
            EventDispatcher.eventListener = SdkRegistry.offlineEventListener
            SdkInfo.instance = SdkInfo("featureflags-android", SdkMeta.version)
            val logger = VwoLogger(mapOf("level" to logLevel))
            val main = Handler(Looper.getMainLooper())
            executor.execute {
                try {
                    HttpClient.instance.prepare()
                    val response = HttpClient.instance.send(HttpRequest(HttpClient.PRIMARY_HOST, "GET", "/settings",
                        mapOf("a" to accountId, "i" to sdkKey), null, HashMap(), "https", 443, "application/json"))
                    if (!response.isOk || response.body == null) {
                        logger.reportError("settings not fetched for account $accountId: HTTP ${response.status}")
                        main.post { listener.onFailure("settings not fetched: HTTP ${response.status}") }
                        return@execute
                    }
                    val settings = gson.fromJson(response.body, Settings::class.java)
                    val vwo = VWO(accountId, sdkKey, settings, storage, logger)
                    main.post { listener.onSuccess(vwo) }
                } catch (e: Exception) {
                    logger.reportError("settings not fetched: $e")
                    main.post { listener.onFailure(e.toString()) }
                }
            }
        }
    }
}
