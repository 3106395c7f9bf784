package com.evrerel.flagship.features.sections.model

/** Marks features shown pinned over the page (breaking news). */
interface PopupItem

/** A column of items, laid out one under the other. */
class Column : Container()

/** A list of stories (a section's story list or feed). */
class StoryList(textAlignment: Alignment?, featureName: String) : Feature(textAlignment, featureName)

/** One story of a story list, made for its list entry. */
class StoryListStory : HomepageStory(null, "") {
    init {
        itemType = ItemType.STORY_LIST_STORY.toString()
    }
}

class HomepageStoryCard(textAlignment: Alignment?, featureName: String) : HomepageStory(textAlignment, featureName)

class BreakingNewsItemPageBuilder(textAlignment: Alignment?, featureName: String) :
    Feature(textAlignment, featureName), PopupItem

class LiveVideoItemPageBuilder(textAlignment: Alignment?, featureName: String) : Feature(textAlignment, featureName)

class LiveBlogPageBuilder(textAlignment: Alignment?, featureName: String) : Feature(textAlignment, featureName)

class LiveImagePageBuilder(textAlignment: Alignment?, featureName: String) : Feature(textAlignment, featureName)

class BigBoxAdItem(textAlignment: Alignment?, featureName: String) : Feature(textAlignment, featureName)

class NativeBrandConnectAdItem(textAlignment: Alignment?, featureName: String) : Feature(textAlignment, featureName)

/** An item the page builder suppressed: it shows nothing. */
class Suppressed(textAlignment: Alignment?, featureName: String) : Feature(textAlignment, featureName)

class ScoreboardPageBuilder(textAlignment: Alignment?, featureName: String) : Feature(textAlignment, featureName)

class OlympicsMedalsPageBuilder(textAlignment: Alignment?, featureName: String) : Feature(textAlignment, featureName)
