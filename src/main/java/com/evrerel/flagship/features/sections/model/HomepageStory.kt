/*
 * Feature that exposes the parts of a single story item as read-only views. Each accessor reads
 * through item, so it returns null whenever no item can be resolved.
 */
package com.evrerel.flagship.features.sections.model

open class HomepageStory(textAlignment: Alignment?, featureName: String) : Feature(textAlignment, featureName) {
    var headline: Headline? = null
        get() = item?.headline

    val deck: String?
        get() = item?.deckText

    val relatedLinks: RelatedLinks?
        get() = item?.relatedLinks

    val blurb: String?
        get() = item?.blurbText

    val blurbs: Blurbs?
        get() = item?.blurbs

    var media: Media? = null
        get() = item?.media

    val audio: Audio?
        get() = item?.audio

    // Falls back to the first entry of items when no item was set explicitly
    var item: FeatureItem? = null
        get() {
            if (field != null) {
                return field
            } else if (items.isNotEmpty() && items[0] is FeatureItem) {
                return items[0] as FeatureItem
            }
            return null
        }

    val link: Link?
        get() = item?.link

    val offlineLink: Link?
        get() = item?.offlineLink

    val signature: Signature?
        get() = item?.signature

    val source: String?
        get() = item?.source

}
