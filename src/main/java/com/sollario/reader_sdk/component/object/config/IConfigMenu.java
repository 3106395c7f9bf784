package com.sollario.reader_sdk.component.object.config;

import java.util.List;
import java.util.Map;

/**
 * A menu of the config: its items, grouped by key, and the key shown first.
 */
public interface IConfigMenu {
    List<IConfigItem> getItems();

    Map<String, List<IConfigItem>> getItemMap();

    String getDefaultKey();
}
