/*
 * One header action: its tab name, type and value.
 */
package com.sollario.configlib.model

data class TemplateAction(val tabname: String? = null, val type: String? = null, val value: String? = null)
