package com.sollario.reader_sdk.component.listener;

/**
 * Told when the carousel's main image changes.
 */
public interface OnMainImageChangedListener {
    void onMainImageChanged(int position, boolean emitAction);
}
