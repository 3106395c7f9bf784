/*
 * A FloatingActionButton that keeps a checked flag, flips it on each click and adds state_checked
 * to its drawable state, so state-list drawables and tints can style the checked look.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FloatingCheckableButton extends FloatingActionButton implements Checkable {
    /**
     * Merged into the drawable state only while the button is checked.
     */
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    private boolean isChecked = false;

    public FloatingCheckableButton(Context context) {
        super(context);
    }

    public FloatingCheckableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingCheckableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so that state_checked fits when it is merged.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public boolean performClick() {
        // Toggling before super.performClick means click listeners already see the new checked
        // value.
        toggle();
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        // Returning early for an unchanged value avoids needless drawable refreshes.
        if (isChecked == checked) {
            return;
        }
        isChecked = checked;
        refreshDrawableState();
    }

    @Override
    public void toggle() {
        setChecked(!isChecked);
    }
}
