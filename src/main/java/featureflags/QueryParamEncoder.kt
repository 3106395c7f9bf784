/*
 * Turns one map entry into a UTF-8 form-encoded key=value pair, and QueryParamEncoder exposes that
 * as a function for joinToString.
 */
package featureflags

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

private fun Map.Entry<String, String>.encodeKeyPair(): CharSequence {
  // Encoding both sides stops & or = inside them from splitting pairs.
  val key = URLEncoder.encode(key, StandardCharsets.UTF_8.toString())
  val value = URLEncoder.encode(value.toString(), StandardCharsets.UTF_8.toString())
  return "$key=$value"
}

object QueryParamEncoder : (Map.Entry<String, String>) -> CharSequence {
  override fun invoke(entry: Map.Entry<String, String>): CharSequence {
    return entry.encodeKeyPair()
  }
}
