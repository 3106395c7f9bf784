package com.evrerel.flagship.features.sections;

import com.evrerel.flagship.features.pagebuilder.AudioView;
import com.evrerel.flagship.features.sections.model.LinkType;
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.evrerel.flagship.features.sections.model.ScreenSize;

/**
 * The activity that hosts section fronts: it knows the screen, opens what the fronts' cells lead to and keeps the
 * saved articles.
 */
public interface SectionActivity {

    ScreenSize getScreenSize();

    boolean isPhone();

    String getLiveBlogSvcUrl();

    /** The audio player view shared by the fronts' stories, or null. */
    AudioView getAudioView();

    void onRefreshSFPage(String title);

    void openArticle(String url, LinkType linkType, String offlineUrl, LinkType offlineLinkType,
                     PageBuilderAPIResponse page, String sectionTitle, String itemId, String adKey, boolean isCustomTabRequest);

    boolean isArticleSaved(String url);

    void saveArticle(String url);

    void openBreakingNews(String url);

    void openLiveVideo(String url);

    void openLiveBlog(String url);

    void openWeb(String url);

    boolean isFinishing();

    void supportInvalidateOptionsMenu();
}
