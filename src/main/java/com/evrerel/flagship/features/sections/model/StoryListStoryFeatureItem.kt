package com.evrerel.flagship.features.sections.model

/** Specialized FeatureItem class for use within asset list items.
 * Always uses XXSMALL sized type for the headline.
 * */
class StoryListStoryFeatureItem(item: FeatureItem) : FeatureItem(
    item.link, item.media, storyHeadline(item),
    item.source, item.audio, item.offlineLink, item.signature, item.deckText,
    item.blurbText, item.blurbs, item.kickerLabelText, item.displayDate, item.bottomBorder, item.textAlignment,
    item.commercialNode, item.isTopStory, item.transparencyLabel, item.subItemType)
{
    /**
     * Keeps the source item, whose headline keeps its original size.
     */
    val item: FeatureItem = item

    companion object {
        private fun storyHeadline(item: FeatureItem): Headline? {
            // An absent headline stays absent; otherwise the text, with null becoming empty, is
            // kept, and size is forced to XXSMALL.
            item.headline ?: return null
            return Headline(item.headline?.text ?: "",
                Size.XXSMALL,
                item.headline?.alignment,
                item.headline?.fontStyle)
        }
    }
}
