/*
 * Adds a fixed pixel gap on all four sides of each RecyclerView item.
 */
package com.ixrovex.authentication.inapppurchases;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The same space around every offer card.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbours each add their own gap: with space 8, cards sit 16 apart and 8 from the
        // edges.
        outRect.set(space, space, space, space);
    }
}
