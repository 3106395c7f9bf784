/*
 * Base request data holding the URL and uuid, a cache-bypass flag, and a foreground priority
 * stamped when the object is built.
 */
package com.lorvalor.android.wapocontent

open class RequestData(val url: String?, val uuid: String?) {
    var shouldBypassCache = false
    var priority = Priority(Priority.Group.FOREGROUND, System.currentTimeMillis())
}
