/*
 * Wraps a video with optional top and bottom padding for inline display. All three values are set
 * only through the constructor and cannot be changed afterwards through this class.
 */
package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.ArticleModelItem;

public class InlinePlayableMediaContentItem extends ArticleModelItem{

    VideoData videoItem;
    /**
     * Boxed, so a null padding is allowed and must be checked before unboxing.
     */
    Integer bottomPadding;
    Integer topPadding;

    public InlinePlayableMediaContentItem(VideoData videoItem, Integer bottomPadding, Integer topPadding) {
        this.videoItem = videoItem;
        this.bottomPadding = bottomPadding;
        this.topPadding = topPadding;
    }

    public Integer getBottomPadding() {
        return bottomPadding;
    }

    public Integer getTopPadding() {
        return topPadding;
    }

    public VideoData getVideoItem() {
        return videoItem;
    }



}
