package com.sollario.timessdk.ui.fragment.reader.popover;

/**
 * The host of the edition-updated popover: it closes the popover and then carries out the reader's
 * choice (reload the edition's content, download the newer edition, or show the current page on
 * its own).
 */
public interface IEditionUpdatedListener {
    void closeDialog();

    void forceUpdateContent(String editionGuid);

    void downloadNewEdition();

    void openCurrentPageAsStandalone(boolean isUpdate);
}
