package com.sollario.utilities;

/**
 * Shared flags of the reader's utility code.
 */
public class Consts {
    public static boolean isDebug = false;
}
