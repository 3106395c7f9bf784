/*
 * Turns the edition rules object into PSConfigEditionRules with Gson. A null node gives null, and
 * any failure is reported to ReaderManager as a ContentException and also gives null, so callers
 * can't tell the two apart.
 */
package com.sollario.configlib.parser.config

import com.google.gson.Gson
import com.sollario.configlib.ConfigInstance
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.config.PSConfigEditionRules
import com.sollario.reader_sdk.component.`object`.content.ContentException
import org.json.JSONObject

/**
 * Reads the config's "editionrules" into the reader's edition rules; the JSON keys are the field
 * names of PSConfigEditionRules.
 */
open class EditionRulesParser(protected val configInstance: ConfigInstance) : IEditionRulesParser {

    override fun parseEditionRules(node: JSONObject?): PSConfigEditionRules? {
        node?.let {
            try {
                // Gson reads JSON text, so the node is written back out with toString first.
                return Gson().fromJson(it.toString(), PSConfigEditionRules::class.java)
            } catch (ex: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, ex))
            }
        }
        return null
    }
}
