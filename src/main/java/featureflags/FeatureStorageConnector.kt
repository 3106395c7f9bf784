/*
 * Saves and loads per-feature, per-user data through an optional StorageBackend, storing selected
 * fields as a JSON string under the backend prefix plus featureKey_userId.
 */
package featureflags

import com.fensaza.packages.storage.Connector

import java.util.HashMap
import java.util.LinkedHashMap

import org.json.JSONObject

class FeatureStorageConnector : Connector() {
    var storage: StorageBackend? = null
    override fun get(featureKey: String, userId: String): Any? {
        // For featureKey "f1" and userId "u7" the key is "f1_u7", then the backend prefix is put
        // in front.
        val key = "${featureKey}_$userId"

        val raw = storage?.let { it.load(it.prefix + key) } ?: return null

        // An empty stored string counts as absent, as does a missing backend or a null load
        // result.
        if (raw == "") return null

        val json = JSONObject(raw)
        val map = LinkedHashMap<String, Any>()
        val keys = json.keys()
        while (keys.hasNext()) {
            val k = keys.next()
            map[k] = json.get(k)
        }
        return map
    }

    override fun set(data: Map<String, Any?>) {
        // Without a backend the data is dropped silently.
        val backend = storage ?: return
        val key = "${data["featureKey"]}_${data["userId"]}"

        val map = HashMap<String, Any>()
        // Only these six fields are kept, and null values are skipped.
        data["rolloutKey"]?.let { map["rolloutKey"] = it }
        data["rolloutVariationId"]?.let { map["rolloutVariationId"] = it }
        data["experimentKey"]?.let { map["experimentKey"] = it }
        data["experimentVariationId"]?.let { map["experimentVariationId"] = it }
        data["rolloutId"]?.let { map["rolloutId"] = it }
        data["experimentId"]?.let { map["experimentId"] = it }

        val value = JSONObject(map).toString()

        backend.save(backend.prefix + key, value)
    }


}
