/*
 * The edition settings and the edition-to-replica settings; either may be null.
 */
package com.sollario.configlib.model

data class PortalSettings(val edition: EditionX? = null, val edition2replica: Edition2replica? = null)
