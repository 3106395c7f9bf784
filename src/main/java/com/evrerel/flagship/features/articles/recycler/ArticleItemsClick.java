/*
 * Declares what a host must handle from the article body: link, web and web-view starts, media and
 * video taps, and tweet taps, plus following a topic and reporting a topic's current status.
 */
package com.evrerel.flagship.features.articles.recycler;

import com.evrerel.flagship.features.articles.models.MediaItem;
import com.evrerel.flagship.features.articles.models.TopicToFollow;

/** What the taps in an article's body open. */
public interface ArticleItemsClick {

    void onLinkClick(String url);

    void onWebviewStart(String url);

    void onWebStart(String url);

    void onMediaClicked(MediaItem mediaItem);

    void onVideoClicked(MediaItem mediaItem, long startWith);

    void onTweetItemClick(String webUrl);

    TopicToFollow getTopicStatus(String directory);

    void onFollowTopic(String id, String name);
}
