/*
 * Gives every item the same spacing on all four sides.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CardPaddingDecoration extends RecyclerView.ItemDecoration {
    private int mHorPadding;
    private int mVertPadding;

    public CardPaddingDecoration(int horizontalPadding, int verticalPadding) {
        mHorPadding = horizontalPadding;
        mVertPadding = verticalPadding;
    }

    /**
     * With (8, 4), every item gets left and right insets of 8 and top and bottom insets of 4. Two
     * items stacked vertically are therefore 8 apart, since each adds its own 4.
     */
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mHorPadding, mVertPadding, mHorPadding, mVertPadding);
    }
}
