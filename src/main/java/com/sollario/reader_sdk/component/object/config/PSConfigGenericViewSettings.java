package com.sollario.reader_sdk.component.object.config;

/**
 * Colours and corner radius of a configured view; a grid view's column count (0: the layout's own).
 */
public class PSConfigGenericViewSettings {
    public int backgroundColor;
    public int bkgCornerRadius;
    public int textColor;
    public int columns;
}
