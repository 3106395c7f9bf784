package com.selrator.mainmenu;

import com.evrerel.view.menu.MenuItem;

import java.util.List;

import rx.Observable;

/**
 * The sections menu's items and the recently opened sections.
 */
public interface SectionsMenuManager {

    Observable<List<MenuItem>> getMenuSections();

    Observable<List<MenuItem>> getRecentSections();

    Observable<Void> addRecentSection(MenuItem item);
}
