/*
 * Describes one HTTP request, and toMap flattens it into an options map of hostname, scheme, port,
 * headers, method, body, path with encoded query, and timeout.
 */
package featureflags

class HttpRequest(
    var hostname: String?,
    var method: String?,
    var path: String?,
    private var params: Map<String, String>?,
    var body: Map<String, Any?>?,
    headers: MutableMap<String, String>?,
    scheme: String?,
    private val port: Int,
    private val expectedResponseType: String
) {
    var scheme: String? = scheme ?: "http"
    private var headers: MutableMap<String, String>? = headers
    var timeout: Int = 0

    fun toMap(): Map<String, Any?> {
        val options = HashMap<String, Any?>()
        // Null or empty params give an empty string, so the path gets no query; for example {a: "b
        // c"} becomes a=b+c.
        val params = params?.entries?.joinToString("&", transform = QueryParamEncoder) ?: ""
        options["hostname"] = hostname
        options["agent"] = false
        if (scheme != null) options["scheme"] = scheme

        // Port 80 is left out of the map, and any other value, including 0, is written.
        if (port != 80) options["port"] = port
        options["headers"] = headers
        if (method != null) options["method"] = method

        if (body != null){
            // Mutates the same map passed to the constructor; null headers stay null.
            headers?.put("Content-Type", "application/json")
            options["headers"] = headers
            options["body"] = body
        }

        val lastPath = path
        if (lastPath != null) options["path"] = if (params.length > 0) "$lastPath?$params" else lastPath
        if (timeout > 0) options["timeout"] = timeout
        return options
    }
}
