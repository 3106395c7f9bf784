package com.sollario.reader_sdk.component.object.config;

/**
 * A navigation bar of the config: its items and settings.
 */
public interface IConfigNavigationBar {
    PSConfigNavigationBarItems getItems();

    PSConfigNavigationBarSettings getSettings();
}
