// Stand-in for the feature-flag SDK's internals (its servers can't be had here; stubs.server.SdkServer serves them).
// Small pieces: rule types, status names, variable types, storage, SDK identity, serialization, logging.
package featureflags

import android.content.Context
import android.util.Log
import com.fensaza.interfaces.logger.LogTransport
import com.fensaza.packages.logger.enums.LogLevelEnum
import com.google.gson.Gson
import java.lang.ref.WeakReference

/** Rule types by number: 0 rollout, 1 personalization, 2 testing (A/B). */
object CampaignTypes {
    private val names = listOf("ROLLOUT", "PERSONALIZE", "TESTING")

    fun value(type: Int): String = names[type]
}

/** What an evaluation did with a user for a rule, by number. */
object StatusNames {
    private val names = listOf("did not qualify", "qualified", "kept the stored variation")

    fun statusName(status: Int): String = names.getOrElse(status) { "unknown" }
}

/** The types a flag variable can be declared with. */
enum class EnumValues(val value: String) {
    BOOLEAN("boolean"), INTEGER("integer"), DOUBLE("double"), STRING("string"), JSON("json")
}

/** Key/value text storage under a key prefix; here one SharedPreferences file. */
class StorageBackend(context: Context, val prefix: String) {
    private val prefs = context.getSharedPreferences("featureflags", Context.MODE_PRIVATE)

    fun load(key: String): String? = prefs.getString(key, null)

    fun save(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }
}

data class FlushResult(val success: Boolean, val count: Int)

class SdkInfo(val name: String, val version: String) {
    companion object {
        var instance: SdkInfo? = null
    }
}

object SdkMeta {
    const val version = "1.0.0"
}

/** What the SDK shares between its parts and its background worker. */
object SdkRegistry {
    var contextReference: WeakReference<Context> = WeakReference(null)
    var offlineEventListener: OfflineEventListener? = null
}

class Serialization private constructor() {
    val serializer = Serializer()

    class Serializer {
        private val gson = Gson()

        fun <T> convert(value: Any, type: Class<T>): T = gson.fromJson(gson.toJsonTree(value), type)
    }

    companion object {
        val instance = Serialization()
    }
}

open class LoggerBase

/** Hands each message to every transport. */
class LogDispatcher(config: Map<String, Any?>) {
    private val prefix: String = (config["prefix"] as? String) ?: "featureflags"
    val transports: MutableList<LogTransport> = mutableListOf()

    fun log(level: LogLevelEnum, message: String?) {
        for (transport in transports) {
            transport.log(level, "[$prefix] ${message.orEmpty()}")
        }
    }
}

/** Writes messages at or above its level to android.util.Log. */
class DefaultLogTransport(private val level: LogLevelEnum) : LogTransport {
    override fun log(level: LogLevelEnum, message: String?) {
        if (level < this.level) return
        val priority = when (level) {
            LogLevelEnum.TRACE -> Log.VERBOSE
            LogLevelEnum.DEBUG -> Log.DEBUG
            LogLevelEnum.INFO -> Log.INFO
            LogLevelEnum.WARN -> Log.WARN
            LogLevelEnum.ERROR -> Log.ERROR
        }
        Log.println(priority, "featureflags", message.orEmpty())
    }
}

class ExceptionWrapper(val exception: Exception)

/** Reports the SDK's own failures through its logger (or android.util.Log before one exists). */
class ErrorReporter private constructor() {
    fun report(level: LogLevelEnum, code: String, wrapper: ExceptionWrapper) {
        val message = "$code: ${wrapper.exception}"
        val logger = VwoLogger.instance
        if (logger != null && level == LogLevelEnum.ERROR) {
            logger.reportError(message)
        } else {
            DefaultLogTransport(LogLevelEnum.DEBUG).log(level, message)
        }
    }

    companion object {
        val instance = ErrorReporter()
    }
}
