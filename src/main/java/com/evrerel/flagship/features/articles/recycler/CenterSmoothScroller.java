/*
 * Smooth scroller that brings the target view to the centre of the visible area horizontally
 * instead of the start or end. Vertical snapping keeps the parent class's default.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

public abstract class CenterSmoothScroller extends LinearSmoothScroller {
    /**
     * Chosen to differ from the library's built-in snap values of -1, 0 and 1, so calculateDtToFit
     * can tell it apart.
     */
    private static final int SNAP_TO_CENTER = 0x2;

    public CenterSmoothScroller(Context context) {
        super(context);
    }

    @Override
    protected int getHorizontalSnapPreference() {
        return SNAP_TO_CENTER;
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        if (snapPreference == SNAP_TO_CENTER) {
            // Moves the view's midpoint onto the box's midpoint. For example, a view at 100–200 in
            // a box at 0–1000 gives (0 + 1000 − 300) / 2 = 350, which moves the view to 450–550,
            // centred on 500.
            return (boxStart + boxEnd - (viewStart + viewEnd)) / 2;
        }
        return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference);
    }
}
