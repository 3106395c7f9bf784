package com.selrator.mainmenu;

/**
 * A host that hands out the sections menu manager.
 */
public interface SectionsMenuManagerProvider {

    SectionsMenuManager getSectionsMenuManager();
}
