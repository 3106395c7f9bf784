/*
 * Gathers the main screens' tracking calls: section and web-section views; saved, alerts,
 * settings, menu and search page views; outgoing links; and gallery loads and photo changes.
 * Section-level tracking goes through getSectionTracker.
 */
package com.selrator;

import android.content.Context;

import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.sections.tracking.SectionsTracker;

/**
 * Page views and events of the main screens.
 */
public interface MainTracker {

    void trackSectionShown(Context context, String sectionPath, String sectionTitle, String articleUrl);

    void trackWebSection(String path, String url);

    void trackSavedPageView();

    void trackAlertsPageView();

    void trackAlertSettingsPageView();

    void trackMenuPageView();

    void trackSearchResultsView();

    SectionsTracker getSectionTracker();

    void trackExternalLink(String linkUrl);

    void galleryLoad(ArticleModel article);

    void photoChange(int position, ArticleModel article);
}
