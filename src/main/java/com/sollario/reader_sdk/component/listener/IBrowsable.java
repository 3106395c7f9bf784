package com.sollario.reader_sdk.component.listener;

/**
 * Something shown in an edition list or a page browser: an edition, a page, a pullout.
 */
public interface IBrowsable {
    String getId();

    String getEditionGuid();

    String getPubGuid();

    String getImage();

    String getDate();

    String getName();

    String getDisplayName();

    long getLastModified();

    int getPageNum();

    String getPageId();

    String getIosPid();

    boolean shouldUseCustomName();

    boolean isEncrypted();
}
