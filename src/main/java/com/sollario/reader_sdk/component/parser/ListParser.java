/*
 * Runs one item parser over each element of a JSON array, keeping the non-null results in order.
 */
package com.sollario.reader_sdk.component.parser;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses a JSON array with an item parser, one item a position; items that give null are left out.
 */
public class ListParser<T> extends BasicParser<List<T>> {

    private final IParser<T> mItemParser;

    public ListParser(IParser<T> itemParser) {
        mItemParser = itemParser;
    }

    @Override
    public List<T> parse(Object rawData, int position) {
        super.parse(rawData, position);
        JSONArray array = mRootJsonArray;
        // Input that is not an array, or is unreadable, gives null rather than an empty list.
        if (array == null) return null;
        mItemParser.setParserManager(mParserManager);
        mItemParser.setExtras(mExtras);
        List<T> result = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            Object item = array.opt(i);
            if (item == null) continue;
            // Positions follow the JSON index: if b in [a, b, c] gives null, c still gets position
            // 2.
            T parsed = mItemParser.parse(item, i);
            if (parsed != null) result.add(parsed);
        }
        mResult = result;
        return result;
    }
}
