package com.sollario.reader_sdk.component.parser;

import android.os.Bundle;

import com.sollario.reader_sdk.component.parser.content.template.TemplateEditionParser;

/**
 * Runs parsers, handing them the extras and itself for nested parsing; holds the parser of
 * template editions.
 */
public interface IParserManager {
    <T> T parse(IParser parser, Object rawData, Bundle extras);

    TemplateEditionParser getTemplateEditionParser();

    void setTemplateEditionParser(TemplateEditionParser parser);
}
