package com.sollario.reader_sdk.util;

/**
 * Constants of the reader.
 */
public class Consts {
    public static boolean isDebug = false;

    /**
     * How long (ms) a reader action blocks the next one.
     */
    public static final long ACTION_DELAY = 500;

    /**
     * Light, dark, or following the system.
     */
    public enum ThemeMode {
        SYSTEM,
        LIGHT,
        DARK
    }
}
