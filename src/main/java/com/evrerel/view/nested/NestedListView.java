/*
 * Turns a RecyclerView into a vertical list that reports taps and tracks whether one of its texts
 * is being selected. Every touch event that reaches the item-touch hook is fed to a gesture
 * detector without being consumed. A single tap is mapped to the row under the finger and its
 * adapter position, which go to the item-click listener. The selection methods keep one active
 * flag and forward start and stop to the selection callback. The enabled flag is only stored here;
 * the selectable text view reads it before a long press starts a selection.
 */
package com.evrerel.view.nested;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrerel.view.selection.SelectionCallback;

/**
 * A vertical list (a RecyclerView with a linear layout) whose rows can be tapped and whose texts can be selected
 * when selection is on.
 */
public class NestedListView extends RecyclerView {

    private SelectionCallback selectionCallback;
    private boolean selectionEnabled = true;
    private boolean selectionActive;
    private OnItemClickListener itemClickListener;
    private final GestureDetector tapDetector;

    public NestedListView(Context context) {
        this(context, null);
    }

    public NestedListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The superclass constructor already sets any layout manager named in the XML attributes,
        // so the vertical one is only a default.
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        }
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (itemClickListener == null) {
                    return false;
                }
                View child = findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    itemClickListener.onItemClick(NestedListView.this, child, getChildAdapterPosition(child));
                    return true;
                }
                return false;
            }
        });
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                tapDetector.onTouchEvent(e);
                // Returning false leaves scrolling and the rows' own clicks untouched; the
                // detector only watches.
                return false;
            }
        });
    }

    /** The adapter position of the first row shown, or NO_POSITION. */
    public int getFirstVisiblePosition() {
        if (getLayoutManager() instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        }
        // Other layout managers fall back to the position of the first attached child; an empty
        // list gives NO_POSITION.
        return getChildCount() == 0 ? NO_POSITION : getChildAdapterPosition(getChildAt(0));
    }

    public void setSelectionCallback(SelectionCallback callback) {
        this.selectionCallback = callback;
    }

    public SelectionCallback getSelectionCallback() {
        return selectionCallback;
    }

    public void setSelectionEnabled(boolean enabled) {
        this.selectionEnabled = enabled;
    }

    public boolean isSelectionEnabled() {
        return selectionEnabled;
    }

    /** Whether the reader is selecting text in the list now. */
    public boolean isSelectionActive() {
        return selectionActive;
    }

    /** A view of the list starts a selection: the callback is told. */
    public void startSelection(com.evrerel.view.selection.SelectableView view) {
        // The flag goes on even without a callback, so stopSelection can clear it later.
        selectionActive = true;
        if (selectionCallback != null) {
            selectionCallback.startSelection(view);
        }
    }

    /** The selection of a view of the list ended. */
    public void stopSelection(com.evrerel.view.selection.SelectableView view) {
        // Ending a selection twice tells the callback only once.
        if (!selectionActive) {
            return;
        }
        selectionActive = false;
        if (selectionCallback != null) {
            selectionCallback.stopSelection(view);
        }
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
