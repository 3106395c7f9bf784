/*
 * Builds a TemplatePuzzle from a JSON object's id, display name, type and url.
 */
package com.sollario.reader_sdk.component.parser.content.template;

import com.sollario.reader_sdk.component.object.content.template.TemplatePuzzle;
import com.sollario.reader_sdk.component.parser.BasicParser;

/**
 * Parses a puzzle of a template page.
 */
public class TemplatePuzzleParser extends BasicParser<TemplatePuzzle> {

    @Override
    public TemplatePuzzle parse(Object rawData, int position) {
        super.parse(rawData, position);
        // Arrays and unreadable input give null.
        if (mRootJson == null) return null;
        TemplatePuzzle puzzle = new TemplatePuzzle();
        // Each absent field is null, and the JSON key "type" fills puzzleType.
        puzzle.id = mRootJson.optString("id", null);
        puzzle.displayName = mRootJson.optString("displayName", null);
        puzzle.puzzleType = mRootJson.optString("type", null);
        puzzle.url = mRootJson.optString("url", null);
        mResult = puzzle;
        return puzzle;
    }
}
