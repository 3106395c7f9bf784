package com.sollario.timessdk.ui.fragment.reader.popover;

import android.view.ViewTreeObserver;
import android.widget.ScrollView;

/**
 * Once the helper screen's details are laid out, shows their scroll bar (without fading) only when
 * the details are taller than their scroll view; listens once.
 */
public class DetailsScrollbarsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final FragmentHelperScreenBrightcovePlayer mFragment;

    public DetailsScrollbarsLayoutListener(FragmentHelperScreenBrightcovePlayer fragment) {
        mFragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        ScrollView scroll = mFragment.getMScroll();
        if (scroll == null) return;
        scroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        boolean scrolls = scroll.getChildCount() > 0 && scroll.getChildAt(0).getHeight() > scroll.getHeight();
        scroll.setVerticalScrollBarEnabled(scrolls);
        scroll.setScrollbarFadingEnabled(!scrolls);
    }
}
