package com.sollario.reader_sdk.fragment.pagebrowser;

/**
 * A page browser, as the reader knows it.
 */
public interface IPageBrowserFragment {
    java.util.List<? extends com.sollario.reader_sdk.component.listener.IBrowsable> getPages();
}
