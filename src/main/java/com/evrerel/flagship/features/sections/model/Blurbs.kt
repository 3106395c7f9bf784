/*
 * Serializable pair of an optional blurb list and optional blurb info.
 */
package com.evrerel.flagship.features.sections.model

import java.io.Serializable

data class Blurbs(val items: List<BlurbItem>?, val info: BlurbInfo?) : Serializable
