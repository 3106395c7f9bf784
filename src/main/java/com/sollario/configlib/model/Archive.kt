/*
 * One archive of the config: its items, layout, name, limit, supplement groups and date selector
 * start.
 */
package com.sollario.configlib.model

data class Archive(
    val archiveLimit: Int? = null,
    val id: Int? = null,
    val items: List<Item>? = null,
    val layout: String? = null,
    val name: String? = null,
    val supplementGroupGuids: List<String>? = null,
    val dateSelectorStartDate: String? = null
)
