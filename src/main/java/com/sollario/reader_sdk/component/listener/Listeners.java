package com.sollario.reader_sdk.component.listener;

/**
 * Small listeners of the reader.
 */
public class Listeners {

    /**
     * Gets a result.
     */
    public interface SimpleResult<T> {
        void result(T value);
    }
}
