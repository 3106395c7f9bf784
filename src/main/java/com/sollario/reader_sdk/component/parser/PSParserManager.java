/*
 * Runs a parser after wiring itself in as its manager and applying any extras, reporting any
 * failure as a ContentException and returning null; it also lazily supplies the template edition
 * parser.
 */
package com.sollario.reader_sdk.component.parser;

import android.os.Bundle;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.parser.content.template.TemplateEditionParser;

/**
 * The reader's parser manager.
 */
public class PSParserManager implements IParserManager {

    private static final String TAG = "PS_PSParserManager";

    private TemplateEditionParser mTemplateEditionParser;

    @Override
    @SuppressWarnings("unchecked")
    public <T> T parse(IParser parser, Object rawData, Bundle extras) {
        if (parser == null) return null;
        try {
            // Nested parsers get this manager handed on, as TemplateEditionParser does for its
            // page parser.
            parser.setParserManager(this);
            if (extras != null) parser.setExtras(extras);
            return (T) parser.parse(rawData);
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
        return null;
    }

    @Override
    public TemplateEditionParser getTemplateEditionParser() {
        // Lazily made with null edition rules; setting null makes the next call build a fresh one.
        if (mTemplateEditionParser == null) mTemplateEditionParser = new TemplateEditionParser(null);
        return mTemplateEditionParser;
    }

    @Override
    public void setTemplateEditionParser(TemplateEditionParser parser) {
        mTemplateEditionParser = parser;
    }
}
