package com.sollario.timessdk.ui.fragment.reader.popover;

/**
 * A reader page or popover that reports page views: told when it becomes the visible page and when
 * it stops being visible.
 */
public interface ITrackableFragment {
    void onPageViewed();

    void pageNotVisible();
}
