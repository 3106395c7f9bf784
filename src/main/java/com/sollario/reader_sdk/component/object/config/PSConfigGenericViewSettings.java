package com.sollario.reader_sdk.component.object.config;

/**
 * Colours and corner radius of a configured view.
 */
public class PSConfigGenericViewSettings {
    public int backgroundColor;
    public int bkgCornerRadius;
    public int textColor;
}
