/*
 * Floating menu config held in public fields: an item list, lists grouped under string keys, and
 * the key to show first. The getters return the live collections, so changes made through them
 * change the menu.
 */
package com.sollario.reader_sdk.component.object.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The reader's floating menu.
 */
public class PSConfigFloatingMenu implements IConfigMenu {
    public List<IConfigItem> items = new ArrayList<>();
    public Map<String, List<IConfigItem>> itemMap = new HashMap<>();
    /**
     * Null until set; no key is picked from itemMap here.
     */
    public String defaultKey;

    @Override
    public List<IConfigItem> getItems() {
        return items;
    }

    @Override
    public Map<String, List<IConfigItem>> getItemMap() {
        return itemMap;
    }

    @Override
    public String getDefaultKey() {
        return defaultKey;
    }
}
