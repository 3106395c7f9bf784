// Stand-in for the feature-flag SDK's internals (its servers can't be had here; stubs.server.SdkServer serves them).
// Events: built as payloads (EventArchUtils), sent at once, and when that fails kept by the OfflineEventListener for
// the background UploadWorker, which sends them later in batches (OfflineEventFlusher).
package featureflags

import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.fensaza.services.UploadWorker
import com.google.gson.Gson
import java.util.UUID

class PendingEvent(val id: String, val accountId: String, val sdkKey: String, val payload: Map<String, Any?>)

class EventDispatcher private constructor() {
    val sender = Sender()

    /** The kept events, in batches of at most BATCH_SIZE of one account and key each. */
    fun pendingEvents(): List<List<PendingEvent>> =
        (eventListener?.pending() ?: emptyList())
            .groupBy { it.accountId to it.sdkKey }.values
            .flatMap { it.chunked(BATCH_SIZE) }

    /** Sends one event now; when that fails it is kept for the worker. Call off the main thread. */
    fun send(accountId: String, sdkKey: String, payload: Map<String, Any?>): Boolean {
        if (sender.send(accountId, sdkKey, listOf(payload))) return true
        eventListener?.keep(PendingEvent(UUID.randomUUID().toString(), accountId, sdkKey, payload))
        return false
    }

    class Sender {
        fun send(accountId: String, sdkKey: String, payloads: List<Map<*, *>>): Boolean {
            return try {
                val params = mapOf("a" to accountId, "env" to sdkKey)
                val request = HttpRequest(HttpClient.PRIMARY_HOST, "POST", "/events/batch", params,
                    mapOf("ev" to payloads), HashMap(EventArchUtils.builder.buildHeaders(null, null)), "https", 443,
                    "application/json")
                HttpClient.instance.send(request).isOk
            } catch (e: Exception) {
                Log.w("featureflags", "events not sent: $e")
                false
            }
        }
    }

    companion object {
        const val BATCH_SIZE = 50
        val instance = EventDispatcher()
        var eventListener: OfflineEventListener? = null
        val listener: OfflineEventListener? get() = eventListener

        /** Sends every kept event; true when all were sent. */
        suspend fun dispatch(reason: String): Boolean {
            val result = OfflineEventFlusher.flush()
            Log.d("featureflags", "$reason: ${result.count} kept events sent")
            return result.success
        }
    }
}

/** Keeps the events that could not be sent (in SharedPreferences) and asks for the UploadWorker to send them. */
class OfflineEventListener(context: Context) {
    private val context = context.applicationContext ?: context
    private val prefs = this.context.getSharedPreferences("featureflags_offline_events", Context.MODE_PRIVATE)
    private val gson = Gson()

    @Synchronized
    fun keep(event: PendingEvent) {
        prefs.edit().putString(event.id, gson.toJson(event)).commit()
        scheduleUpload()
    }

    @Synchronized
    fun pending(): List<PendingEvent> = prefs.all.values.mapNotNull { value ->
        try {
            gson.fromJson(value as String, PendingEvent::class.java)
        } catch (e: Exception) {
            null
        }
    }

    @Synchronized
    fun onEventFlushed(id: String) {
        prefs.edit().remove(id).commit()
    }

    private fun scheduleUpload() {
        try {
            val request = OneTimeWorkRequest.Builder(UploadWorker::class.java)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
            WorkManager.getInstance(context).enqueueUniqueWork(UPLOAD_WORK, ExistingWorkPolicy.KEEP, request)
        } catch (e: IllegalStateException) {
            Log.w("featureflags", "upload not scheduled: $e")
        }
    }

    companion object {
        const val UPLOAD_WORK = "featureflags-upload"
    }
}

/** Builds the parts of an event request: query parameters, payload and headers. */
object EventArchUtils {
    val builder = Builder()

    fun copyStringMap(map: Map<*, *>): Map<String, String> = TypeUtils.copyStringMap(map)

    class Payload(var d: Data?) {
        class Data(var msgId: String?, var visId: String?, var event: Event?)
        class Event(var name: String?, var time: Long, var props: Props?)
        class Props(var sdkName: String?, var sdkVersion: String?) {
            var product: String? = null
            var data: Map<String, Any>? = null
            var custom: Map<String, String>? = null
        }
    }

    class Builder {
        fun buildParams(eventName: String, accountId: String?, sdkKey: String?): Map<String, String> {
            val params = LinkedHashMap<String, String>()
            params["en"] = eventName
            accountId?.let { params["a"] = it }
            sdkKey?.let { params["env"] = it }
            params["eTime"] = System.currentTimeMillis().toString()
            return params
        }

        fun buildPayload(sdkName: String, eventName: String, userId: String?, customVariables: Map<*, *>?): Payload {
            val props = Payload.Props(sdkName, SdkMeta.version)
            if (customVariables != null) props.custom = copyStringMap(customVariables)
            return Payload(Payload.Data(UUID.randomUUID().toString(), userId, Payload.Event(eventName,
                System.currentTimeMillis(), props)))
        }

        fun buildPayloadMap(map: Map<*, *>): Map<String, Any?> {
            val result = LinkedHashMap<String, Any?>()
            for ((key, value) in map) {
                if (key != null) result[key.toString()] = value
            }
            return result
        }

        fun buildHeaders(userAgent: String?, ip: String?): MutableMap<String, String> {
            val headers = LinkedHashMap<String, String>()
            userAgent?.let { headers["User-Agent"] = it }
            ip?.let { headers["X-Forwarded-For"] = it }
            return headers
        }
    }
}
