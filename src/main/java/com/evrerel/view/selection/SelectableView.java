package com.evrerel.view.selection;

/** A view whose text the reader can select. */
public interface SelectableView {

    void copyTextToClipboard();

    CharSequence getSelectedText();

    void resetSelection();
}
