package com.sollario.reader_sdk.component.action;

/**
 * An action listener of a reader screen, which adds its own params (edition, page) to the actions
 * it sends.
 */
public abstract class ReaderActionListener implements IActionListener {
    public abstract void addParams(Action action);
}
