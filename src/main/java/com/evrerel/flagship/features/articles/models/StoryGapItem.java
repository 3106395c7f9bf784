package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.ArticleModelItem;

/** The gap left in the body where a block is hidden. */
public class StoryGapItem extends ArticleModelItem {

}
