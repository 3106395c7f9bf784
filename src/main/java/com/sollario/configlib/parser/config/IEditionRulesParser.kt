/*
 * Turns the edition rules object into PSConfigEditionRules; null is allowed both in and out.
 */
package com.sollario.configlib.parser.config

import com.sollario.reader_sdk.component.`object`.config.PSConfigEditionRules
import org.json.JSONObject

interface IEditionRulesParser {
    fun parseEditionRules(node: JSONObject?): PSConfigEditionRules?
}
