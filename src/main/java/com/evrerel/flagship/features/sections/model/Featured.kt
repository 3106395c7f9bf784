package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 *  imageURL: the image url, sent by the api as "image_url"
width - of the image as configured in backend
height - of the image
url - of the image
caption - caption of the image
 */
data class Featured(@SerializedName("image_url") val imageURL: String,
                    val width: Int,
                    val height: Int,
                    val url: String,
                    val caption: String) : Serializable
