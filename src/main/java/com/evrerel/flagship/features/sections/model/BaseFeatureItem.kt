package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * An entry of a Feature's items. BaseFeatureItemDeserializer picks the subclass.
 */
abstract class BaseFeatureItem(
    @SerializedName("sub_item_type") val subItemType: String?
) : Serializable
