// Stand-in for the feature-flag SDK's internals (its servers can't be had here; stubs.server.SdkServer serves them).
// The SDK's HTTP client. The hosts named in the SDK are reached at the base URL in the system property
// "featureflags.url" when it is set (the stub server sets it), else at the host itself over the request's scheme.
package featureflags

import com.google.gson.Gson
import java.net.HttpURLConnection
import java.net.URL

class HttpClient private constructor() {
    class HttpResponse(val status: Int, val body: String?) {
        val isOk: Boolean get() = status in 200..299
    }

    fun prepare() {
        ensureInitialized()
    }

    fun send(request: HttpRequest): HttpResponse {
        ensureInitialized()
        val map = request.toMap()
        val host = map["hostname"] as? String ?: throw IllegalArgumentException("no host")
        val base = (if (host == SECONDARY_HOST) secondary else primary)?.takeIf { it.isNotEmpty() }
            ?: ("${map["scheme"] ?: "https"}://$host" + (map["port"]?.let { if (it != 0) ":$it" else "" } ?: ""))
        val connection = URL(base.trimEnd('/') + (map["path"] as? String ?: "/")).openConnection() as HttpURLConnection
        try {
            val timeout = (map["timeout"] as? Int) ?: DEFAULT_TIMEOUT
            connection.connectTimeout = timeout
            connection.readTimeout = timeout
            connection.requestMethod = (map["method"] as? String) ?: "GET"
            (map["headers"] as? Map<*, *>)?.forEach { (k, v) -> connection.setRequestProperty(k.toString(), v.toString()) }
            val body = map["body"]
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(gson.toJson(body).toByteArray(Charsets.UTF_8)) }
            }
            val status = connection.responseCode
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            return HttpResponse(status, stream?.bufferedReader()?.use { it.readText() })
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        /** The host of the SDK's settings and events. */
        const val PRIMARY_HOST = "dev.visualwebsiteoptimizer.com"
        /** The host the SDK's own error logs go to (the same service). */
        const val SECONDARY_HOST = "dev.visualwebsiteoptimizer.com"
        private const val DEFAULT_TIMEOUT = 10_000
        private val gson = Gson()

        val instance = HttpClient()
        var primary: String? = null
        var secondary: String? = null

        @Synchronized
        fun ensureInitialized() {
            val url = System.getProperty("featureflags.url")
            if (primary == null || url != null) primary = url ?: "https://$PRIMARY_HOST"
            if (secondary == null || url != null) secondary = url ?: "https://$SECONDARY_HOST"
        }
    }
}
