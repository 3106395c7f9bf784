/*
 * Pairs any content object with a mutable caption, and each subclass fixes viewType to the ordinal
 * of its matching side-placement ArticleContentRecyclerAdapter.ViewType entry.
 */
package com.evrerel.flagship.features.articles.models

import com.evrerel.flagship.features.articles.recycler.ArticleContentRecyclerAdapter

sealed class HalfWidthContentItem(val obj: Any, var text: CharSequence?, val viewType: Int) {

    class Media(obj: Any, text: CharSequence?) : HalfWidthContentItem(
        obj,
        text,
        ArticleContentRecyclerAdapter.ViewType.VIEW_TYPE_MEDIA_SIDE_PLACEMENT.ordinal
    )

    class PlayableMedia(obj: Any, text: CharSequence?) : HalfWidthContentItem(
        obj,
        text,
        ArticleContentRecyclerAdapter.ViewType.VIEW_TYPE_PLAYABLE_MEDIA_SIDE_PLACEMENT.ordinal
    )
}
