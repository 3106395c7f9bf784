/*
 * Bar settings: corner style, background colour, and whether the bar is a header.
 */
package com.sollario.reader_sdk.component.object.config;

/**
 * Settings of a navigation bar.
 */
public class PSConfigNavigationBarSettings {
    public PSRadiusStyle radiusStyle;
    public int backgroundColor;
    public boolean isHeader;

    public void setHeader(boolean header) {
        isHeader = header;
    }
}
