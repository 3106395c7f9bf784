package com.evrerel.flagship.features.articles.models;

/** Where a run of text paragraphs starts in the body, its kind and how many paragraphs it has. */
public class TextBlockInfo {
    public String type;
    public int start;
    public int paragraphCount;
}
