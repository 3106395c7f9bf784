/*
 * Pairs a section name with a bundle name; equality and hashing use both values.
 */
package com.evrerel.flagship.features.sections.model

data class Section(val bundleName: String, val name: String)
