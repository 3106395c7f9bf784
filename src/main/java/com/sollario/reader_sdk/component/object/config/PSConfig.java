/*
 * Root of the reader configuration. The four reader sections, pageBrowser and defaults start as
 * empty objects, so their getters give non-null values unless the public fields are reassigned.
 * editionRules and templateFrameConfig stay null until set. Every boolean switch starts false
 * except allowScreenshots.
 */
package com.sollario.reader_sdk.component.object.config;

/**
 * The reader's configuration (config.json): the reader and article views, the page browser, the
 * defaults of the navigation items, the edition rules and the global switches.
 */
public class PSConfig {
    public PSConfigGenericReader reader = new PSConfigGenericReader();
    public PSConfigGenericReader articles = new PSConfigGenericReader();
    public PSConfigGenericReader search = new PSConfigGenericReader();
    public PSConfigGenericReader archive = new PSConfigGenericReader();
    public PSConfigGenericView pageBrowser = new PSConfigGenericView();
    public PSConfigDefaults defaults = new PSConfigDefaults();
    /**
     * Null unless set; getEditionRules returns it as is, so callers must check for null.
     */
    public PSConfigEditionRules editionRules;
    /**
     * Starts true, so screenshots stay allowed unless the config turns them off.
     */
    public boolean allowScreenshots = true;
    public boolean forceDoublePageMode;
    public boolean forceSinglePageMode;
    public boolean isRightToLeft;
    public boolean jumpToPage;
    public boolean showToasts;
    public boolean usePageDisplayName;
    public boolean useSectionPageNumbering;
    /**
     * Null until setTemplateFrameConfig stores a frame.
     */
    public PSConfigTemplateFrame templateFrameConfig;

    public PSConfigGenericReader getReader() {
        return reader;
    }

    public PSConfigGenericReader getArticles() {
        return articles;
    }

    public PSConfigGenericReader getSearch() {
        return search;
    }

    public PSConfigGenericView getPageBrowser() {
        return pageBrowser;
    }

    public PSConfigEditionRules getEditionRules() {
        return editionRules;
    }

    public boolean allowScreenshots() {
        return allowScreenshots;
    }

    public boolean isRightToLeft() {
        return isRightToLeft;
    }

    public void setTemplateFrameConfig(PSConfigTemplateFrame config) {
        templateFrameConfig = config;
    }

    public boolean isJumpToPage() {
        return jumpToPage;
    }
}
