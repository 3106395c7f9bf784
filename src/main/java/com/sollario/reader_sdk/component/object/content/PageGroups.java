package com.sollario.reader_sdk.component.object.content;

import android.util.Log;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.util.PSUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list of page groups built from a flat page list. In dual page mode, the first and last pages
 * stand alone and the pages between them are paired. Otherwise every page gets its own group. A
 * reversal is requested through mReverseRequired and applied once, in place, to the stored page
 * list when the groups are next rebuilt. Each applied reversal flips mReversed.
 */
public class PageGroups extends ArrayList<PageGroup> implements Serializable {
    private static final String TAG = "PS_PageGroups";
    protected List<PageGroup> mDoublePages;
    protected List<PageGroup> mSinglePages;
    private List<BaseReaderPage> mPageList;
    private boolean mDualPageMode = false;
    private boolean mReverseRequired;
    private boolean mReversed;

    /**
     * Initialises a new PageGroups List setting its capacity
     *
     * @param size number of elements in the group
     */
    public PageGroups(final int size) {
        // Both the group list and the page list start empty; the size is only a capacity hint.
        super(size);
        this.mPageList = new ArrayList<>(size);
    }

    /**
     * Creates a new list by copying the entries of a provided {@linkplain PageGroups}
     *
     * @param copy the PageGroups to copy from
     */
    public PageGroups(final PageGroups copy) {
        super(copy);
        try {
            // The page list is copied here, so a pending reversal applied by refreshGroups below
            // reorders this copy and not the source's list.
            mPageList = new ArrayList<>(copy.getPageList());
            mDualPageMode = copy.isDualPageMode();
            mReverseRequired = copy.mReverseRequired;
            mReversed = copy.mReversed;
            // The manual group lists are shared with the source by reference, not copied.
            mDoublePages = copy.mDoublePages;
            mSinglePages = copy.mSinglePages;
            // Replaces the groups copied by super(copy) with groups rebuilt from the page list.
            refreshGroups();
        } catch (Throwable err) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(err);
            ReaderManager.reportError(ex);
        }
    }

    /**
     * Initialises a new PageGroups List with the provided pages, this will automatically populate
     * the list using single pages
     *
     * @param pageList the pages to use to populate this instance
     */
    public PageGroups(final List<? extends BaseReaderPage> pageList) {
        try {
            // The caller's list is kept by reference, so later reversals reorder it in place. With
            // the defaults here (single page mode, no pending reversal), every page gets its own
            // group.
            this.mPageList = (List<BaseReaderPage>) pageList;
            refreshGroups();
        } catch (Throwable err) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(err);
            ReaderManager.reportError(ex);
        }
    }

    /**
     * Constructs a new PageGroups instance with the details provided
     *
     * @param pageList     {@linkplain List<BaseReaderPage>} The pages that this instance should contain
     * @param dualPageMode {@link Boolean} If true, the list will contain double page groups otherwise it will only contain
     *                     single page groups
     * @param reverse      {@link Boolean} If true, the provided pages will be reversed from their natural order
     */
    public PageGroups(final List<BaseReaderPage> pageList, final boolean dualPageMode, final boolean reverse) {
        try {
            // mReversed is still false in a new instance, so this sets a pending reversal exactly
            // when reverse is true.
            if (reverse != mReversed) {
                mReverseRequired = reverse;
            }

            this.mPageList = pageList;
            // Stores the mode and rebuilds the groups, which also applies any pending reversal to
            // pageList in place.
            setDualPageMode(dualPageMode);
        } catch (Throwable err) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(err);
            ReaderManager.reportError(ex);
        }
    }

    /**
     * Returns the double page span groups for this instance
     *
     * @return a {@linkplain List} containing the double page span groups
     */
    public List<PageGroup> getDoublePages() {
        return mDoublePages;
    }

    /**
     * Returns the first page in the set
     *
     * @return a {@linkplain BaseReaderPage} representing the first page
     */
    public BaseReaderPage getFirstPage() {
        return getPageByIndex(getFirstPageIndex());
    }

    /**
     * Returns the index of the first page
     *
     * @return an {@code int} representing the first pages index
     */
    public int getFirstPageIndex() {
        // Based on the group count: 0, or the last group once reversed. On an empty list, a
        // reversed instance gives -1.
        return isReversed() ? (size() - 1) : 0;
    }

    /**
     * Returns the group index for the page with the given id
     *
     * @param id the id of the page
     * @return an {@code int} representing the index
     */
    public int getIndexForId(final String id) {
        // Returns -1 when no group holds a page with this id, or when the lookup fails.
        BaseReaderPage page = getPageById(id);
        if (page != null) {
            try {
                return getIndexForPage(page);
            } catch (Throwable err) {
                ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                ex.setInternalException(err);
                ReaderManager.reportError(ex);
            }
        }
        return -1;
    }


    /**
     * Return the index of the supplied page
     *
     * @param page the page to retrieve the index for
     * @return an {@code int} representing the group index
     */
    public int getIndexForPage(final BaseReaderPage page) {
        // A linear scan that returns the first group holding the page. A null page or no match
        // gives -1.
        try {
            int groupCount = size();
            if (page != null) {
                for (int stepper = 0; stepper < groupCount; stepper++) {
                    PageGroup grp = get(stepper);
                    if (grp != null) {
                        // Match by id when the page has one, otherwise by page number
                        String id = page.getId();
                        if ((id != null ? grp.getPageById(id) : grp.getPageByPnum(page.getPageNum())) != null) {
                            return stepper;
                        }
                    }
                }
            }
        } catch (Throwable err) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(err);
            ReaderManager.reportError(ex);
        }
        return -1;
    }

    /**
     * Returns the group index for the page with the given Pnum
     *
     * @param pnum the Pnum of the page
     * @return an {@code int} representing the index
     */
    public int getIndexForPnum(final int pnum) {
        BaseReaderPage page = getPageByPnum(pnum);
        if (page != null) {
            try {
                return getIndexForPage(page);
            } catch (Throwable err) {
                ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                ex.setInternalException(err);
                ReaderManager.reportError(ex);
            }
        }
        return -1;
    }

    /**
     * Returns the last page in the set
     *
     * @return a {@linkplain BaseReaderPage} representing the last page
     */
    public BaseReaderPage getLastPage() {
        return getPageByIndex(getLastPageIndex());
    }

    /**
     * Returns the index of the last page in the set
     *
     * @return an {@code int} representing the last pages index
     */
    public int getLastPageIndex() {
        // With no pages and no reversal this is -1, which getPageByIndex turns into null.
        return isReversed() ? 0 : getPageCount() - 1;
    }

    /**
     * Returns the {@linkplain BaseReaderPage} with the provided ID.
     *
     * @param id the ID of the page to retrieve
     * @return a {@linkplain BaseReaderPage} or {@code null}
     */
    public BaseReaderPage getPageById(final String id) {
        BaseReaderPage pg = null;
        try {
            // Groups are searched in order and the first match wins. A null group raises an
            // exception that is reported, and null is returned.
            for (PageGroup aGroup : this) {
                pg = aGroup.getPageById(id);
                if (pg != null) {
                    break;
                }
            }
        } catch (Throwable err) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(err);
            ReaderManager.reportError(ex);
        }
        return pg;
    }

    /**
     * Returns the page at the index provided
     *
     * @param index the page index to get the page for
     * @return a {@linkplain BaseReaderPage} or {@code null}
     */
    public BaseReaderPage getPageByIndex(final int index) {
        BaseReaderPage pg = null;
        try {
            // Indexes the flat page list, which is in reversed order once a reversal has been
            // applied. Out-of-range indices give null instead of throwing.
            if (mPageList != null && index >= 0 && index < mPageList.size()) {
                pg = mPageList.get(index);
            }
        } catch (Throwable err) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(err);
            ReaderManager.reportError(ex);
        }
        return pg;
    }

    /**
     * Returns the {@linkplain BaseReaderPage} with the provided Pnum.
     *
     * @param pnum the Pnum of the page to retrieve
     * @return a {@linkplain BaseReaderPage} or {@code null}
     */
    public BaseReaderPage getPageByPnum(final int pnum) {
        BaseReaderPage pg = null;
        try {
            for (PageGroup aGroup : this) {
                pg = aGroup.getPageByPnum(pnum);
                if (pg != null) {
                    break;
                }
            }
        } catch (Throwable err) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(err);
            ReaderManager.reportError(ex);
        }
        return pg;
    }

    /**
     * Returns the page count for all groups in the set
     *
     * @return an {@code int} representing the total page count in the set
     */
    public int getPageCount() {
        // A null page list counts as zero pages.
        return mPageList == null ? 0 : mPageList.size();
    }

    public List<BaseReaderPage> getPageList() {
        return mPageList;
    }

    /**
     * Returns the single page span groups for this instance
     *
     * @return a {@linkplain List} containing the single page span groups
     */
    public List<PageGroup> getSinglePages() {
        return mSinglePages;
    }

    /**
     * Converts a {@linkplain PageGroups} instance to a {@linkplain List<List>}
     *
     * @return the converted List
     */
    public List<List<BaseReaderPage>> groupsToList() {
        // Null groups are skipped, so the result can be shorter than the group count. Each inner
        // list is a new list holding that group's pages.
        List<List<BaseReaderPage>> results = new ArrayList<>(size());
        try {
            for (PageGroup group : this) {
                if (group != null) {
                    List<BaseReaderPage> grpList = new ArrayList<>(group.getPageCount());
                    grpList.addAll(group.getPages());
                    results.add(grpList);
                }
            }
        } catch (Throwable err) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(err);
            ReaderManager.reportError(ex);
        }
        return results;
    }

    /**
     * Indicates whether the list uses single or double page spans
     *
     * @return a {@link Boolean} if true, double page span pairs are in use.
     */
    public boolean isDualPageMode() {
        return mDualPageMode;
    }

    /**
     * Returns a boolean indicating whether the provided page is the first page in this list
     *
     * @param page the page to check
     * @return a {@link Boolean} indicating the first page status for the given page
     */
    public boolean isFirstPage(final BaseReaderPage page) {
        // Requires a page with a non-null id and a non-empty list; otherwise the
        // NullPointerException is not caught here. Ids are compared ignoring case.
        BaseReaderPage firstPage = getPageByIndex(getFirstPageIndex());
        return page.getId().equalsIgnoreCase(firstPage.getId());
    }

    /**
     * Returns a boolean indicating whether the provided page is the last page in this list
     *
     * @param page the page to check
     * @return a {@link Boolean} indicating the last page status for the given page
     */
    public boolean isLastPage(final BaseReaderPage page) {
        // Same preconditions as isFirstPage.
        BaseReaderPage lastPage = getPageByIndex(getLastPageIndex());
        return page.getId().equalsIgnoreCase(lastPage.getId());
    }

    /**
     * Whether or not the current page list has been reversed
     *
     * @return A boolean indicating whether or not the pages have been reversed
     */
    public boolean isReversed() {
        return mReversed;
    }

    /**
     * Converts a {@linkplain List} to a {@linkplain PageGroups}
     *
     * @param pages The pages to add for this instance
     * @return The converted List
     */
    public PageGroups listToGroups(List<BaseReaderPage> pages) {
        // A null page list yields an empty instance rather than null.
        if (pages == null) {
            return new PageGroups(0);
        } else {
            List<PageGroup> dualPageGroupList;
            // Manually set double page groups are used only when that list is non-empty.
            if ((dualPageGroupList = mDoublePages) != null && dualPageGroupList.size() > 0) {
                //Dual pages have been set manually, so we'll use them
                try {
                    // The pending reversal is applied to pages here whichever mode follows. In
                    // dual page mode the manual groups below are returned unchanged.
                    if (mReverseRequired) {
                        reversePages(pages);
                    }

                    if (mDualPageMode) {
                        PageGroups pageGroups = new PageGroups(mDoublePages.size());
                        // The returned instance holds the same group objects as mDoublePages, and
                        // its own page list stays empty.
                        pageGroups.addAll(mDoublePages);
                        return pageGroups;
                    } else {
                        int pageCount = pages.size();
                        if (pageCount > 0) {
                            PageGroups retVal = new PageGroups(pageCount);
                            for (int a = 0; a < pageCount; a++) {
                                BaseReaderPage page = pages.get(a);
                                // The second argument is false only for the first page.
                                retVal.add(new PageGroup(page, a != 0));
                            }

                            return retVal;
                        }
                    }
                } catch (Exception e) {
                    // Failures in this branch are printed, not reported, and give an empty
                    // instance. An empty page list in single page mode also ends up here.
                    e.printStackTrace();
                }

                return new PageGroups(0);
            } else {
                int initialCapacity = pages.size();
                if (mDualPageMode) {
                    // Only a capacity hint. For example, 10 pages give capacity 5 but end up as 6
                    // groups: [0], [1,2], [3,4], [5,6], [7,8], [9]. The list grows as needed.
                    initialCapacity /= 2;
                }
                PageGroups retVal = new PageGroups(initialCapacity);
                try {
                    int pageCount = pages.size();
                    if (pageCount > 0) {
                        //Reverse page list if required
                        //We only reverse the pages if we haven't done so already
                        if (mReverseRequired) {
                            reversePages(pages);
                        }

                        // Reversing before grouping means pairs follow the reversed order: 4 pages
                        // become [3], [2,1], [0].
                        if (mDualPageMode) {
                            //First page, set as single
                            retVal.add(new PageGroup(pages.get(0), false));

                            //Enumerate through all pages and group them into spanned pairs
                            for (int a = 1; a < pageCount - 1; a += 2) {
                                retVal.add(new PageGroup(pages.get(a), pages.get(a + 1)));
                            }

                            //Last page, set as single
                            if (pageCount > 1 && pageCount % 2 == 0) {
                                retVal.add(new PageGroup(pages.get(pageCount - 1)));
                            }
                        } else {
                            //Enumerate through all pages and group them into singles
                            for (int a = 0; a < pageCount; a++) {
                                BaseReaderPage page = pages.get(a);
                                retVal.add(new PageGroup(page, a != 0));
                            }
                        }
                    }
                } catch (Throwable err) {
                    ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                    ex.setInternalException(err);
                    ReaderManager.reportError(ex);
                }
                return retVal;
            }
        }
    }

    /**
     * Updates the {@linkplain PageGroup}s using the current PageList
     */
    public void refreshGroups() {
        try {
            // Groups are always rebuilt from scratch; a null page list leaves the instance with no
            // groups.
            clear();
            addAll(listToGroups(mPageList));
        } catch (Throwable err) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(err);
            ReaderManager.reportError(ex);
        }
    }

    /**
     * Marks the page list for reversal and rebuilds the groups.
     */
    public void reversePages() {
        try {
            // Each call requests one more reversal, so the stored list flips again on every call
            // and isReversed flips with it.
            mReverseRequired = true;
            refreshGroups();
        } catch (Throwable err) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(err);
            ReaderManager.reportError(ex);
        }
    }

    /**
     * Reverses the supplied page list if a reversal is pending.
     *
     * @param pages the pages to reverse in place
     */
    public void reversePages(final List<BaseReaderPage> pages) {
        try {
            if (mReverseRequired) {
                // Reverses the caller's list in place. Clearing the pending flag stops the next
                // rebuild from reversing it back.
                Collections.reverse(pages);
                mReverseRequired = false;
                mReversed = !mReversed;
            }
        } catch (Throwable err) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(err);
            ReaderManager.reportError(ex);
        }
    }

    /**
     * Set the double page span groups
     *
     * @param doublePages the double page span groups to use
     */
    public void setDoublePages(List<PageGroup> doublePages) {
        // Only stored. It takes effect on the next rebuild, and only if non-empty.
        mDoublePages = doublePages;
    }

    /**
     * Changes the spanning mode within this instance.
     *
     * @param dualPageMode a {@link Boolean} that indicates whether this instance should include double page spans.
     */
    public void setDualPageMode(final boolean dualPageMode) {
        try {
            // The groups are rebuilt even when the mode is unchanged, which also applies any
            // pending reversal.
            mDualPageMode = dualPageMode;
            refreshGroups();
        } catch (Throwable err) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(err);
            ReaderManager.reportError(ex);
        }
    }

    /**
     * Updates a page in this instance using the supplied {@linkplain BaseReaderPage}
     *
     * @param page the page to store
     * @return the group index of the page
     */
    public int setPage(final BaseReaderPage page) {
        int groupIndex = getIndexForPage(page);
        try {
            if (groupIndex > -1) {
                // The group is updated in place; set stores the same object back.
                PageGroup aGroup = get(groupIndex);
                aGroup.setPageById(page);
                this.set(groupIndex, aGroup);

                //Now update in Page List
                int max = mPageList.size() - 1;
                // Replaces only the first entry with an exactly matching id, which is
                // case-sensitive, unlike isFirstPage. A null id on the page raises an exception
                // that is reported.
                for (int seek = 0; seek <= max; seek++) {
                    BaseReaderPage aPage = mPageList.get(seek);
                    if (page.getId().equals(aPage.getId())) {
                        this.mPageList.set(seek, page);
                        break;
                    }
                }
            } else if (PSUtils.isDebug()) {
                Log.e(TAG, "setPage: groupIndex was less than 0");
            }
        } catch (Throwable err) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(err);
            ReaderManager.reportError(ex);
        }

        // Returns -1 when no group holds the page.
        return groupIndex;
    }

    public void setPageList(final List<BaseReaderPage> pageList) {
        // Does not rebuild the groups; call refreshGroups afterwards.
        mPageList = pageList;
    }

    /**
     * Set the single page span groups
     *
     * @param singlePages the single page span groups to use
     */
    public void setSinglePages(List<PageGroup> singlePages) {
        // Only stored; listToGroups never reads the single page groups.
        mSinglePages = singlePages;
    }

    /**
     * Updates the {@linkplain PageGroups} instance using the current spanning mode
     *
     * @param pageList the pages to insert into the set
     */
    public void update(final List<BaseReaderPage> pageList) {
        try {
            // Keeps the current mode and passes reverse as false, which cancels a pending
            // reversal.
            update(pageList, mDualPageMode);
        } catch (Throwable err) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(err);
            ReaderManager.reportError(ex);
        }
    }

    /**
     * Updates the {@linkplain PageGroups} instance using the provided spanning mode.
     *
     * @param pageList     the pages to insert into the set
     * @param dualPageMode whether or not this instance should use the dual page spanning mode
     */
    public void update(final List<BaseReaderPage> pageList, final boolean dualPageMode) {
        try {
            update(pageList, dualPageMode, false);
        } catch (Throwable err) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(err);
            ReaderManager.reportError(ex);
        }
    }

    /**
     * Updates the {@linkplain PageGroups} instance using the supplied values
     *
     * @param pageList     the pages to insert into the set
     * @param dualPageMode whether or not this instance should use a dual page spanning mode
     * @param reverse      whether or not the supplied pages should be reversed from their natural order
     */
    public void update(final List<BaseReaderPage> pageList, final boolean dualPageMode, final boolean reverse) {
        try {
            // Overwrites any pending reversal, so false cancels one not yet applied. mReversed is
            // left unchanged.
            this.mReverseRequired = reverse;
            // Kept by reference, so a requested reversal reorders the caller's list.
            this.mPageList = pageList;
            setDualPageMode(dualPageMode);
        } catch (Throwable err) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(err);
            ReaderManager.reportError(ex);
        }
    }
}
