/*
 * One tab of the config: its name, icon, app bar text, type, value and page options.
 */
package com.sollario.configlib.model

data class Tab(
    val appBarText: String? = null,
    val page: PageXX? = null,
    val tabIcon: String? = null,
    val tabName: String? = null,
    val type: String? = null,
    val value: String? = null
)
