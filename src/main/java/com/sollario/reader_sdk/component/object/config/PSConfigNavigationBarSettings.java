package com.sollario.reader_sdk.component.object.config;

/**
 * Settings of a navigation bar.
 */
public class PSConfigNavigationBarSettings {
    public PSRadiusStyle radiusStyle;
}
