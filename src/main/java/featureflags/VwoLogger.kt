/*
 * Logger that sends messages to transports taken from config, or to a default transport at the
 * configured level. It also posts each distinct error message once as an error event over HTTPS.
 * Building the logger registers it as the shared instance and sets up its transports. Errors
 * during that upload are passed to ErrorReporter and are not thrown.
 */
package featureflags

import com.fensaza.interfaces.logger.LogTransport
import com.fensaza.packages.logger.enums.LogLevelEnum
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID

class VwoLogger(
    val config: Map<String, Any?>
) : LoggerBase() {

    private val logger: LogDispatcher = LogDispatcher(config)
    private val name: String? = config["name"] as? String
    private val uniqueId: String = UUID.randomUUID().toString()
    private val prefix: String? = config["prefix"] as? String
    private val transports: List<LogTransport> = mutableListOf()
    private val dateFormat: SimpleDateFormat = SimpleDateFormat(
        (config["dateTimeFormat"] as? String) ?: "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
        Locale.getDefault()
    )
    /**
     * The level name is uppercased before lookup, so "debug" gives DEBUG, while a missing or
     * unknown name falls back to ERROR.
     */
    val logLevel: LogLevelEnum by lazy {
        val level = try {
            (config["level"] as? String)?.uppercase(Locale.getDefault())?.let { LogLevelEnum.valueOf(it) }
        } catch (e: Exception) {
            null
        }
        level ?: LogLevelEnum.ERROR
    }

    private val reportedErrors = mutableSetOf<String>()
    fun reportError(message: String?) {
        // Logging happens even for a null message; only the upload below is skipped.
        logger.log(LogLevelEnum.ERROR, message)
        val trimmedInput = message ?: return
        // Adding the SDK version to the key means the same text is uploaded once per logger
        // instance for each version.
        val key = "${trimmedInput}_vwo-fme-android-sdk_${SdkMeta.version}"

        // each distinct error is sent to the server only once
        if (reportedErrors.contains(key)) return
        // The key is stored before sending, so a failed upload is not retried for the same
        // message.
        reportedErrors.add(key)
        val builder = EventArchUtils.builder
        val params = builder.buildParams(
            "vwo_log",
            null,
            null
        )
        val sdkInfo = SdkInfo.instance
        val eventArch = builder.buildPayload(
            "${sdkInfo?.name}_${sdkInfo?.version}",
            "vwo_log",
            null,
            null
        )
        eventArch.d?.event?.props?.apply {
            product = "fme"
        }

        val data = hashMapOf<String, Any>().apply {
            put("type", "error")
            put("content", hashMapOf<String, Any>().apply {
                put("title", trimmedInput)
                put("dateTime", System.currentTimeMillis())
            })
        }

        // The !! calls throw if the builder returned a payload without event props; the apply
        // block above skips that case silently.
        eventArch.d!!.event!!.props!!.data = data
        //payload data
        val payload = builder.buildPayloadMap(Serialization.instance.serializer.convert(eventArch, Map::class.java))
        try {
            HttpClient.instance.run {
                prepare()
                val headers = builder.buildHeaders(null, null)
                // Port 0 is not 80, so toMap writes it into the options.
                send(
                    HttpRequest(
                        "dev.visualwebsiteoptimizer.com",
                        "POST",
                        "/events/t",
                        params,
                        payload,
                        headers,
                        "https",
                        0,
                        "application/json"
                    )
                )
            }
        } catch (e: Exception) {
            val wrapper = ExceptionWrapper(e)
            ErrorReporter.instance.report(LogLevelEnum.DEBUG, "NETWORK_CALL_FAILED", wrapper)
        }
    }

    fun addTransport(transport: Map<String, Any?>) {
        (transport["defaultTransport"] as LogTransport?)?.let {
            // A map without a defaultTransport entry adds nothing.
            logger.transports.add(it)
        }
    }

    /**
     * This init block comes after the logger and reportedErrors initializers, so both exist before
     * any transports are added.
     */
    init {
        initTransports()
        instance = this
    }

    fun initTransports() {
        @Suppress("UNCHECKED_CAST")
        val transportConfigs: List<Map<String, Any?>> = config["transports"] as? List<Map<String, Any?>> ?: emptyList<Map<String, Any?>>()
        if (transportConfigs.isNotEmpty()) {
            transportConfigs.forEach {
                addTransport(it)
            }
        } else {
            // Used only when config has no transports list, or an empty one; reading logLevel here
            // triggers its lazy parse.
            val defaultTransport = DefaultLogTransport(logLevel)
            addTransport(mutableMapOf<String, Any?>("defaultTransport" to defaultTransport))
        }
    }

    companion object {
        var instance: VwoLogger? = null
    }
}
