/*
 * Reader view settings from the config. They add switches for layout, navigation bars, page
 * browser, adverts, search and text-to-speech to the shared view settings. broadsheet starts true
 * and the other booleans start false.
 */
package com.sollario.reader_sdk.component.object.config;

import java.util.HashMap;

/**
 * The reader view's settings.
 */
public class PSConfigGenericReaderSettings extends PSConfigGenericViewSettings {
    public boolean isFlatDesign;
    public boolean disableNativeShare;
    public PSAdvert advert;
    public int autoHideNavBars;
    public boolean hideNavbarOnPinchToZoom;
    /**
     * This String hides the inherited int backgroundColor; code using a
     * PSConfigGenericViewSettings reference reads the int instead.
     */
    public String backgroundColor;
    public boolean magazineMode;
    public String pageBrowserPlaceholderImageUrl;
    public String uniqueId;
    public HashMap<String, String> externalQueryParameters;
    public boolean broadsheet = true;
    public boolean persistPDFPageZoomState;
    public boolean hideNavbarOnScrollArticleScreen;
    public boolean dpsOnLaunch;
    public String htmlDataParserSelectors;
    public boolean navbarOverlayMode;
    /**
     * A Boolean, so null can mean not set, apart from an explicit false.
     */
    public Boolean consumeNavBarSpaceWhenHidden;
    public String languageTranslations;
    public String ttsLocale;
    public boolean showSearchSuggestions;
    public boolean pageBrowserOnLaunch;
    public boolean showPageBrowserPlaceholderImage;
    public boolean showPageBrowserSectionInLandscape;
}
