package com.dorbeza.content;

import android.content.Context;

import com.selrator.IMainApp;
import com.selrator.config.Section;
import com.selrator.config.SiteServiceConfig;
import com.selrator.content.MenuFactory;
import com.evrerel.view.menu.MenuItem;
import com.evrerel.view.menu.RegularItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;

/**
 * The sections menu from the sections-menu config: each section an entry (its path the id, its
 * menu name the name), with its child sections under it.
 */
public class LatMenuFactory implements MenuFactory {

    private final Context context;

    public LatMenuFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    private SiteServiceConfig menuConfig() {
        return ((IMainApp) context).getConfigManager().getSectionsMenuConfig();
    }

    /**
     * The menu's entries from the given depth of the config down (0: the top sections).
     */
    @Override
    public Observable<List<MenuItem>> getMenuSections(final int level) {
        return Observable.fromCallable(() -> {
            SiteServiceConfig config = menuConfig();
            List<Section> sections = config == null ? Collections.<Section>emptyList() : config.getSections();
            for (int depth = 0; depth < level; depth++) {
                List<Section> children = new ArrayList<>();
                for (Section section : sections) {
                    children.addAll(section.getSections());
                }
                sections = children;
            }
            return toItems(sections);
        });
    }

    private static List<MenuItem> toItems(List<Section> sections) {
        List<MenuItem> items = new ArrayList<>();
        for (Section section : sections) {
            String name = section.getSectionNavName() != null ? section.getSectionNavName() : section.getSectionName();
            List<Section> children = section.getSections();
            items.add(children == null || children.isEmpty() ? new RegularItem(section.getSectionPath(), name)
                    : new MenuItem(section.getSectionPath(), name, toItems(children)));
        }
        return items;
    }

    /**
     * Reloads the sections-menu config from its server.
     */
    @Override
    public void getSections() {
        ((LatConfigManager) ((IMainApp) context).getConfigManager()).loadConfigs(context);
    }
}
