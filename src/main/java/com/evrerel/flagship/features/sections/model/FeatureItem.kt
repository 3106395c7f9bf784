package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName
import com.evrerel.flagship.features.pagebuilder.FeedModifier
import java.io.Serializable

/**
 * FeatureItem is a container which is made of optional multiple components like header, picture and deck. Every component has its own set of formatting rules.
 */
open class FeatureItem(
    val link: Link?,
    var media: Media?,
    open var headline: Headline?,
    val source: String?,
    val audio: Audio?,
    @SerializedName("offline_link") val offlineLink: Link?,
    @SerializedName("signature") var signature: Signature?,
    @SerializedName("deck") val deckText: String?,
    @SerializedName("blurb") val blurbText: String?,
    @SerializedName("blurbs") val blurbs: Blurbs?,
    @SerializedName("kicker_label_text") val kickerLabelText: String?,
    @SerializedName("display_date") val displayDate: String?,
    @SerializedName("bottom_border") val bottomBorder: String?,
    @SerializedName("text_alignment") val textAlignment: String?,
    @SerializedName("commercial_node") val commercialNode: String?,
    @SerializedName("top_story") val isTopStory: Boolean,
    @SerializedName("transparency_label") val transparencyLabel: TransparencyLabel?,
    subItemType: String?,
    @SerializedName("related_links") val relatedLinks: RelatedLinks? = null,
    var layoutType: FeedModifier.LayoutType? = null) : BaseFeatureItem(subItemType), Serializable {

}
