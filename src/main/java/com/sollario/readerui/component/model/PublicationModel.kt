/*
 * Holds one publication's guid, name and type, which defaults to replica, with optional settings
 * left null when unset; the mutable items list can nest further publications.
 */
package com.sollario.readerui.component.model

import java.util.ArrayList

data class PublicationModel(
    val pubGuid: String,
    val pubName: String,
    val pubType: String = PublicationModelType.TYPE_REPLICA,
    val maximumEditionCount: Int = 30,
    val publishedJsonDomain: String? = null,
    val showDatePicker: Boolean? = null,
    var items : ArrayList<PublicationModel>? = null,
    val datePickerStartTimestamp: Long? = null,
    val editionDateFormat: String? = null,
    val saveEditionLastViewedPage: Boolean? = null
)
