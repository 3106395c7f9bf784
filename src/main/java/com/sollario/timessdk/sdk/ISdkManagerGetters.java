package com.sollario.timessdk.sdk;

import com.sollario.configlib.model.ConfigModel;
import com.sollario.reader_sdk.IReaderManager;
import com.sollario.timessdk.sdk.published.IPublishedEditionsManager;

/**
 * The SDK manager's getters that callers use both as calls and as properties
 * (getReaderManager() and readerManager): declared in Java, so Kotlin offers both forms.
 */
public interface ISdkManagerGetters {
    IReaderManager getReaderManager();

    IPublishedEditionsManager getPublishedEditionsManager();

    ConfigModel getConfigModel();
}
