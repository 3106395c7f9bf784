package com.sollario.reader_sdk.component.object.config;

/**
 * Corner radii of a bar, in dp.
 */
public class PSRadiusStyle {
    public int topLeft;
    public int topRight;
    public int bottomLeft;
    public int bottomRight;
}
