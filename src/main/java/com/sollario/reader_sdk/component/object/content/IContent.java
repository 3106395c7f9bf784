/*
 * Declares what the reader needs from any stored item: where it lives (URL, directory, file name,
 * full path), what it belongs to, its flags, size and age, and how to merge another item into it.
 */
package com.sollario.reader_sdk.component.object.content;

/**
 * A piece of reader content, as stored, cached and downloaded.
 */
public interface IContent {
    String getContentDir();

    String getContentType();

    String getDisplayName();

    String getFileName();

    String getFullPath();

    String getId();

    String getKey();

    String getPageType();

    String getParentId();

    String getUrl();

    boolean addContent(IContent content);

    boolean hasContent();

    boolean isBookmarked();

    boolean isDownloaded();

    boolean isEncrypted();

    boolean isFromCache();

    boolean isFromZip();

    int getSizeOfContent();

    long getLastModified();
}
