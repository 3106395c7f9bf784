/*
 * Callback the gallery fires after a page change in full screen.
 */
package com.ixrovex.universalnews.contentdisplay;

public interface PageChangeListener {
    void onPageChanged();
}
