/*
 * Config of a reader-like screen. The header and footer bars and the floating menu start as empty
 * instances, menu starts null, and the inherited settings field is made to hold the
 * reader-specific settings type.
 */
package com.sollario.reader_sdk.component.object.config;

/**
 * The reader (or article) view: its header and footer bars, floating menu, menu and settings.
 */
public class PSConfigGenericReader extends PSConfigGenericView {
    public IConfigNavigationBar header = new PSConfigNavigationBar();
    public IConfigNavigationBar footer = new PSConfigNavigationBar();
    public PSConfigFloatingMenu floatingMenu = new PSConfigFloatingMenu();
    public IConfigMenu menu;
    public String uniqueId;
    public boolean showEditionDownloadOnRead;

    public PSConfigGenericReader() {
        // Replaces the base view settings that the superclass field initializer made.
        settings = new PSConfigGenericReaderSettings();
    }

    @Override
    public PSConfigGenericReaderSettings getSettings() {
        // Covers a plain settings object put in the public field later. A new reader settings
        // object copies backgroundColor, bkgCornerRadius and textColor from it and is stored back,
        // so later calls return that same object.
        if (!(settings instanceof PSConfigGenericReaderSettings)) {
            PSConfigGenericReaderSettings readerSettings = new PSConfigGenericReaderSettings();
            if (settings != null) {
                ((PSConfigGenericViewSettings) readerSettings).backgroundColor = settings.backgroundColor;
                readerSettings.bkgCornerRadius = settings.bkgCornerRadius;
                readerSettings.textColor = settings.textColor;
            }
            settings = readerSettings;
        }
        return (PSConfigGenericReaderSettings) settings;
    }

    public IConfigNavigationBar getHeader() {
        return header;
    }

    public IConfigNavigationBar getFooter() {
        return footer;
    }

    public PSConfigFloatingMenu getFloatingMenu() {
        return floatingMenu;
    }
}
