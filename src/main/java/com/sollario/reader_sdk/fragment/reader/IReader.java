package com.sollario.reader_sdk.fragment.reader;

/**
 * The reader on screen, as the SDK asks about it: whether pages fit the width and whether two
 * pages show side by side.
 */
public interface IReader<T> {
    boolean isFitToWidth();

    boolean isDualPageSpread();
}
