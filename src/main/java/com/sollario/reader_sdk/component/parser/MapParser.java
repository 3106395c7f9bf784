/*
 * Runs one item parser over each value of a JSON object, keeping the non-null results under their
 * keys.
 */
package com.sollario.reader_sdk.component.parser;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Parses a JSON object whose values are all of one kind into a map by key.
 */
public class MapParser<T> extends BasicParser<HashMap<String, T>> {

    private final IParser<T> mItemParser;

    public MapParser(IParser<T> itemParser) {
        mItemParser = itemParser;
    }

    @Override
    public HashMap<String, T> parse(Object rawData, int position) {
        super.parse(rawData, position);
        // Arrays and unreadable input give null.
        if (mRootJson == null) return null;
        mItemParser.setParserManager(mParserManager);
        mItemParser.setExtras(mExtras);
        HashMap<String, T> result = new HashMap<>();
        Iterator<String> keys = mRootJson.keys();
        // Unlike ListParser, the position counts only the values actually handed to the item
        // parser.
        int index = 0;
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = mRootJson.opt(key);
            if (value == null) continue;
            T parsed = mItemParser.parse(value, index++);
            // A null result drops the key, and the HashMap does not keep the JSON key order.
            if (parsed != null) result.put(key, parsed);
        }
        mResult = result;
        return result;
    }
}
