package com.sollario.reader_sdk.component.object.content;

import java.util.List;

/**
 * One card of the page browser: an edition or a page, with its label, image and sub-pages.
 */
public class PageBrowserPage {
    public String id;
    public String date;
    public String name;
    public String displayName;
    public String url;
    public String meta;
    public boolean isEncrypted;
    public int number;
    public List<PageBrowserPage> subPages;

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
