package com.sollario.reader_sdk.fragment.reader;

import android.os.Bundle;

import com.sollario.reader_sdk.component.content.ContentOptions;

/**
 * The reader of an edition's articles: the same pager as the replica reader, over the edition's
 * article pages (page type "popup").
 */
public class PSPopupReader extends PSPdfReader {

    @Override
    protected void setupArguments(Bundle args) {
        super.setupArguments(args);
        if (mOptions == null) mOptions = new ContentOptions();
        if (mOptions.pageType == null) mOptions.pageType = "popup";
    }
}
