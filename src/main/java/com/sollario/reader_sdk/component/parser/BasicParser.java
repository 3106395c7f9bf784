/*
 * Shared parse state for the reader's JSON parsers: parse clears the result and roots, reads the
 * input into a JSONObject or JSONArray root, runs readExtras and returns mResult. Subclasses call
 * super.parse first, build their model from the root and set mResult, while extras and the parser
 * manager persist across calls.
 */
package com.sollario.reader_sdk.component.parser;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The base of the reader's JSON parsers: reads the raw data into mRootJson (or mRootJsonArray)
 * before the subclass fills mResult.
 */
public abstract class BasicParser<T> implements IParser<T> {

    protected T mResult;
    protected JSONObject mRootJson;
    protected JSONArray mRootJsonArray;
    protected Bundle mExtras;
    protected IParserManager mParserManager;

    @Override
    public T parse(Object rawData) {
        // Dispatches to the subclass override, with -1 meaning no list position.
        return parse(rawData, -1);
    }

    @Override
    public T parse(Object rawData, int position) {
        mResult = null;
        mRootJson = null;
        mRootJsonArray = null;
        // Null or unreadable input leaves both roots null, so subclasses find no root and return
        // null.
        try {
            if (rawData instanceof JSONObject) {
                mRootJson = (JSONObject) rawData;
            } else if (rawData instanceof JSONArray) {
                mRootJsonArray = (JSONArray) rawData;
            } else if (rawData instanceof byte[]) {
                readText(new String((byte[]) rawData, java.nio.charset.StandardCharsets.UTF_8));
            } else if (rawData != null) {
                readText(rawData.toString());
            }
        } catch (Throwable t) {
            mRootJson = null;
            mRootJsonArray = null;
        }
        readExtras();
        return mResult;
    }

    private void readText(String text) throws org.json.JSONException {
        String trimmed = text.trim();
        // Only the first non-blank character decides: "  [1,2]" becomes an array, while plain text
        // such as "abc" sets neither root.
        if (trimmed.startsWith("[")) mRootJsonArray = new JSONArray(trimmed);
        else if (trimmed.startsWith("{")) mRootJson = new JSONObject(trimmed);
    }

    /**
     * Reads the extras handed to this parser; subclasses read their own keys.
     */
    protected void readExtras() {
    }

    @Override
    public void setExtras(Bundle extras) {
        mExtras = extras;
    }

    @Override
    public void setParserManager(IParserManager parserManager) {
        mParserManager = parserManager;
    }
}
