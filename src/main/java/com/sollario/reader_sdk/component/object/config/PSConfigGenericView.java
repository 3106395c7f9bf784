package com.sollario.reader_sdk.component.object.config;

/**
 * A configured view with its settings (colours, corner radius).
 */
public class PSConfigGenericView {
    public PSConfigGenericViewSettings settings = new PSConfigGenericViewSettings();

    public PSConfigGenericViewSettings getSettings() {
        return settings;
    }
}
