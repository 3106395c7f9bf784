package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A label above an item: its text, an optional second text, the link it opens and its alignment. */
open class Label(
    @SerializedName("text") val primaryText: String?,
    @SerializedName("secondary_text") val secondaryText: String?,
    @SerializedName("url") val url: String?,
    var alignment: Alignment?
) : Serializable {

    val text: String?
        get() = primaryText

    val link: Link?
        get() = if (url.isNullOrEmpty()) null else Link(url, LinkType.WEB)
}

/** The label that tells what kind of piece a story is (opinion, analysis, ...). */
class TransparencyLabel(primaryText: String?, secondaryText: String?, url: String?, alignment: Alignment?) :
    Label(primaryText, secondaryText, url, alignment)
