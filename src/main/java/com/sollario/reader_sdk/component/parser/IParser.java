package com.sollario.reader_sdk.component.parser;

import android.os.Bundle;

/**
 * Turns raw data (JSON text or a JSON value) into a model.
 */
public interface IParser<T> {
    T parse(Object rawData);

    T parse(Object rawData, int position);

    void setExtras(Bundle extras);

    void setParserManager(IParserManager parserManager);
}
