package com.evrerel.flagship.features.articles.recycler;

/** The ad at the foot of the reader. */
public interface FooterAd {
    void refresh(String adKey, String contentId);

    void release();

    void setViewVisibility(boolean isVisible);
}
