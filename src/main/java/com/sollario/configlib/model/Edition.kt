/*
 * Holds one edition's fields as a data class; every field is nullable, and pages keeps its
 * elements untyped as Any.
 */
package com.sollario.configlib.model

data class Edition(
    val applicationGuid: String?,
    val articleMode: String?,
    val cache: Int?,
    val dateMode: String?,
    val editionGuid: String?,
    val finishedProcessing: Boolean?,
    val flow: String?,
    val id: String?,
    val image: String?,
    val isLive: Boolean?,
    val lastProcessed: String?,
    val name: String?,
    val pages: List<Any>?,
    val pubDate: String?,
    val pubDateTime: String?
)
