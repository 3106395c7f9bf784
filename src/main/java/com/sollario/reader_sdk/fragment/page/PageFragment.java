package com.sollario.reader_sdk.fragment.page;

import com.sollario.reader_sdk.component.listener.PageCallback;
import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.fragment.BaseContentFragment;

/**
 * A page (or spread) of the reader's pager.
 */
public abstract class PageFragment extends BaseContentFragment<PageGroup> {

    /**
     * Checks the ids of the pages the reader shows.
     */
    public interface Listener_UniqueIdChecker {
    }

    public Listener_UniqueIdChecker mUniqueIdChecker;
    public PageCallback mPageCallback;
}
