package com.sollario.reader_sdk.component.listener;

/**
 * Told which page of a spread was chosen.
 */
public interface PageSelectedListener {
    void leftPageSelected();

    void rightPageSelected();

    void bothPagesSelected();
}
