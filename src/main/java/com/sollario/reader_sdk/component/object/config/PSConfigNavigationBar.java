/*
 * Header or footer bar config. Its items and settings start as empty instances, so the getters
 * give non-null values unless the public fields are reassigned.
 */
package com.sollario.reader_sdk.component.object.config;

/**
 * A header or footer bar of the reader.
 */
public class PSConfigNavigationBar implements IConfigNavigationBar {
    public PSConfigNavigationBarItems items = new PSConfigNavigationBarItems();
    public PSConfigNavigationBarSettings settings = new PSConfigNavigationBarSettings();

    @Override
    public PSConfigNavigationBarItems getItems() {
        return items;
    }

    @Override
    public PSConfigNavigationBarSettings getSettings() {
        return settings;
    }
}
