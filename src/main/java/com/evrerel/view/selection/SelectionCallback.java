package com.evrerel.view.selection;

/** Told when the reader starts and ends selecting text in a view. */
public interface SelectionCallback {

    void startSelection(SelectableView view);

    void stopSelection(SelectableView view);
}
