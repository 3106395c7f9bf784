package com.sollario.timessdk.ui.fragment.reader.popover;

/**
 * Told when the old-article popover closes; the guid names the content to update, or is null when
 * the reader keeps what it shows.
 */
public interface IOldContentListener {
    void closeDialog(String guid);
}
