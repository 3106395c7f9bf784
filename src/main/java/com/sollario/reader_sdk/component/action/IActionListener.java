package com.sollario.reader_sdk.component.action;

/**
 * Observes the reader's actions; returns true when it handled the action.
 */
public interface IActionListener {
    boolean handleAction(Action action);
}
