package com.sollario.reader_sdk.fragment.reader;

/**
 * The reader on screen, as the SDK and the newsstand ask about it: whether pages fit the width,
 * whether two pages show side by side, and going to a page by its number.
 */
public interface IReader {
    boolean isFitToWidth();

    boolean isDualPageSpread();

    void goToPage(int pageNum);
}
