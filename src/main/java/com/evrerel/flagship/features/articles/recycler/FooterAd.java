package com.evrerel.flagship.features.articles.recycler;

/** The ad at the foot of the reader. */
public interface FooterAd {
    void setViewVisibility(boolean isVisible);
}
