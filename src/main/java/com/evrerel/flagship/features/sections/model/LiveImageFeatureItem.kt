package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A live image (an elections map and the like): its screenshots and the text of its link. */
class LiveImageFeatureItem(
    link: Link?,
    headline: Headline?,
    @SerializedName("screenshot_info") val screenShotInfo: ScreenShotInfo?,
    @SerializedName("link_text") val linkText: String?,
    subItemType: String?
) : FeatureItem(link, null, headline, null, null, null, null, null, null, null, null, null, null, null, null,
    false, null, subItemType), Serializable
