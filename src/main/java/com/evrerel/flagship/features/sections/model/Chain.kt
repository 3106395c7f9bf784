/*
 * Gson-mapped container that names a chain by type and name and carries optional column layout
 * hints.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

/**
 * Its child items come from Container.
 */
class Chain(
    @SerializedName("chain_type") val chainType: String,
    @SerializedName("chain_name") val chainName: String,
    @SerializedName("is_left_column_mobile_first") val isLeftColumnMobileFirst: Boolean = false,
    @SerializedName("column_arrangement") val columnArrangement: String? = null
    ) : Container()
