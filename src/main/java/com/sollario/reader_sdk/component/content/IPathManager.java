/*
 * Declares where the reader's files go: joining path parts, the temporary and persistent roots and
 * folders under them, and the folder of a piece of content, edition or page, which can differ when
 * it is bookmarked. PSContentManager uses the temporary "cache" and "zips" folders and an
 * edition's folder.
 */
package com.sollario.reader_sdk.component.content;

import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.PageCollection;

/**
 * Where the reader keeps its files: temporary and persistent folders per publication and edition.
 */
public interface IPathManager {
    String buildPath(String rootPath, String... path);
    String getCurrentPathForContent(IContent reader);
    String getPathForEdition(PageCollection collection, boolean isBookmarked);
    String getPathForPage(BaseReaderPage page, boolean isBookmarked);
    String getPersistentCacheDir();
    String getPersistentDirFor(String... pathExtras);
    String getTempCacheDir();
    String getTempDirFor(String... pathExtras);
    String getUpdatedPathForContent(IContent reader);
    void setPersistentPath(String path);
    void setTempPath(String path);
}
