package com.sollario.reader_sdk.fragment.reader;

import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.PageGroups;

/**
 * The reader on screen, as the SDK, the newsstand and the toolbar screens ask about it: whether
 * pages fit the width, whether two pages show side by side, its edition, pages and current page,
 * and going to a page by its number.
 */
public interface IReader<T extends PageCollection> {
    boolean isFitToWidth();

    boolean isDualPageSpread();

    void goToPage(int pageNum);

    BaseReaderPage getCurrentPage();

    T getPageCollection();

    PageGroups getPageGroups();

    void setPostLoadPageJumpNum(int postLoadPageJumpNum);

    /** The next contents delivered count as a first load again (the post-load page jump applies). */
    void resetFirstLoad();

    /** Drops the shown contents, e.g. before the edition is loaded anew. */
    void resetContents();
}
