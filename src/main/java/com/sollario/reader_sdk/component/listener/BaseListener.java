package com.sollario.reader_sdk.component.listener;

/**
 * The base of the reader's listener interfaces.
 */
public interface BaseListener {
}
