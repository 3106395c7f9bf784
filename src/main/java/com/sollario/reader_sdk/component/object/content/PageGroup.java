/*
 * Pairs up to two pages for display and answers questions about the pair. The left slot comes
 * first in every lookup, so a group holding a single page reports that page whichever side it is
 * on. Page-wide queries such as page number and page type come from the first page present. The
 * group holds the page references it is given, and setPageById swaps a page in place.
 */
package com.sollario.reader_sdk.component.object.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One or two pages shown together: a single page, or the left and right pages of a spread.
 */
public class PageGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private BaseReaderPage mLeft;
    private BaseReaderPage mRight;

    /**
     * A single page on the left (isLeft) or on the right side.
     */
    public PageGroup(BaseReaderPage page, boolean isLeft) {
        // The other side stays null, so hasBoth is false.
        if (isLeft) mLeft = page;
        else mRight = page;
    }

    public PageGroup(BaseReaderPage left, BaseReaderPage right) {
        mLeft = left;
        mRight = right;
    }

    public PageGroup(BaseReaderPage page) {
        // A single page given without a side goes on the left.
        this(page, true);
    }

    /**
     * The group's first page: the left one, else the right one.
     */
    public BaseReaderPage getPage() {
        // Returns null only when both sides are empty.
        return mLeft != null ? mLeft : mRight;
    }

    public BaseReaderPage getLeft() {
        return mLeft;
    }

    public BaseReaderPage getRight() {
        return mRight;
    }

    public boolean hasLeft() {
        return mLeft != null;
    }

    public boolean hasRight() {
        return mRight != null;
    }

    /** Whether the group shows two pages side by side. */
    public boolean isDualPage() {
        return hasBoth();
    }

    public boolean hasBoth() {
        return mLeft != null && mRight != null;
    }

    public String getPageType() {
        BaseReaderPage page = getPage();
        return page != null ? page.getPageType() : null;
    }

    public int getPageNum() {
        BaseReaderPage page = getPage();
        // An empty group reports -1; for a spread of pages 4 and 5 this gives 4, the left page.
        return page != null ? page.getPageNum() : -1;
    }

    public int getPageCount() {
        // Gives 0, 1 or 2 by counting the sides that are present.
        return (mLeft != null ? 1 : 0) + (mRight != null ? 1 : 0);
    }

    public List<BaseReaderPage> getPages() {
        // Lists left before right and skips empty sides, so a group with only a right page gives a
        // one-item list.
        List<BaseReaderPage> pages = new ArrayList<>(2);
        if (mLeft != null) pages.add(mLeft);
        if (mRight != null) pages.add(mRight);
        return pages;
    }

    public BaseReaderPage getPageById(String id) {
        if (id == null) return null;
        if (mLeft != null && id.equals(mLeft.getId())) return mLeft;
        if (mRight != null && id.equals(mRight.getId())) return mRight;
        return null;
    }

    public BaseReaderPage getPageByPnum(int pageNum) {
        // The left page is checked first, so if both pages share a number the left one is
        // returned.
        if (mLeft != null && mLeft.getPageNum() == pageNum) return mLeft;
        if (mRight != null && mRight.getPageNum() == pageNum) return mRight;
        return null;
    }

    /**
     * Replaces the page of this group that has the same id.
     */
    public boolean setPageById(BaseReaderPage page) {
        // A page without an id cannot be matched and is refused.
        if (page == null || page.getId() == null) return false;
        // When both sides share the id, only the left page is replaced.
        if (mLeft != null && page.getId().equals(mLeft.getId())) {
            mLeft = page;
            return true;
        }
        if (mRight != null && page.getId().equals(mRight.getId())) {
            mRight = page;
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PageGroup)) return false;
        PageGroup that = (PageGroup) o;
        // Equality and hashing follow the pages' own equals and hashCode, and the sides matter:
        // left A with right B differs from left B with right A.
        return java.util.Objects.equals(mLeft, that.mLeft) && java.util.Objects.equals(mRight, that.mRight);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(mLeft, mRight);
    }
}
