package com.sollario.reader_sdk.component.object.content;

/**
 * A page of an edition's article view.
 */
public class ArticlePage extends ReaderPage {
    public ArticlePage() {
        super();
    }
}
