/*
 * Builds a TemplateArticleStub from a JSON object's article guid and section name.
 */
package com.sollario.reader_sdk.component.parser.content.template;

import com.sollario.reader_sdk.component.object.content.template.TemplateArticleStub;
import com.sollario.reader_sdk.component.parser.BasicParser;

/**
 * Parses an article stub of a template page: its guid and section.
 */
public class TemplateArticleStubParser extends BasicParser<TemplateArticleStub> {

    @Override
    public TemplateArticleStub parse(Object rawData, int position) {
        super.parse(rawData, position);
        if (mRootJson == null) return null;
        TemplateArticleStub stub = new TemplateArticleStub();
        // Prefers "articleguid", then "guid"; with neither, the guid is an empty string, not null.
        stub.setArticleGuid(mRootJson.optString("articleguid", mRootJson.optString("guid")));
        // Section is null when absent.
        stub.setSectionName(mRootJson.optString("section", null));
        mResult = stub;
        return stub;
    }
}
