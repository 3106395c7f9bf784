/*
 * Sends pending events chunk by chunk, using the first event's account and key for the whole
 * chunk, notifies the listener for each sent event, and returns overall success with the count
 * sent.
 */
package featureflags

internal object OfflineEventFlusher {
  suspend fun flush(): FlushResult {
    var totalFlushed = 0
    var overallSuccess = true
    try {
      for (chunk in EventDispatcher.instance.pendingEvents()) {
        val head = chunk.first()
        val payloads = chunk.map { Serialization.instance.serializer.convert(it.payload, Map::class.java) }
        val ok = EventDispatcher.instance.sender.send(head.accountId, head.sdkKey, payloads)
        if (ok) {
          totalFlushed += chunk.size
          for (pe in chunk) EventDispatcher.listener?.onEventFlushed(pe.id)
        }
        overallSuccess = overallSuccess && ok
      }
    } catch (e: Exception) {
      // An exception stops the remaining chunks; for example, chunks of 3 and 2 where the second
      // throws give FlushResult(false, 3).
      e.printStackTrace()
      overallSuccess = false
    }
    return FlushResult(overallSuccess, totalFlushed)
  }
}
