package com.evrerel.flagship.features.sections;

/** The ad at the foot of a screen, refreshed for the ad key of what is shown. */
public interface FooterAd {

    void refresh(String adKey);

    void refresh(String adKey, String contentId);

    void release();

    void setViewVisibility(boolean isVisible);
}
