package com.sollario.reader_sdk.component.listener;

/**
 * The reader's callback that pages of the pager are given.
 */
public interface PageCallback {
}
