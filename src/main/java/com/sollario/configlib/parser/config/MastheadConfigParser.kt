package com.sollario.configlib.parser.config

import com.sollario.configlib.ConfigInstance
import com.sollario.configlib.util.convertToMap
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import org.json.JSONObject

/**
 * Reads the config's "masthead" section as a map of its values; nothing reads single fields of it yet.
 */
open class MastheadConfigParser(protected val configInstance: ConfigInstance) : IMastheadConfigParser {

    override fun parseMasthead(node: JSONObject?): Map<String, Any>? {
        node?.let {
            try {
                return it.convertToMap()
            } catch (ex: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, ex))
            }
        }
        return null
    }
}
