/*
 * Abstract pager adapter over PageGroups that picks a fragment kind from the dual-page-spread flag
 * and from which sides a group holds, leaving the four fragment factories to subclasses. getItem
 * takes the fragment from the base class and adds arguments: content id, page type, edition id,
 * last-modified time and the two layout flags, recording each id in fragmentIds by position.
 * updateContents either pushes changed groups into fragments already loaded, when only content
 * changed, or resets the whole adapter. The edition, flags, checker and callback are read when a
 * fragment is made, so they need setting before fragments are created; failures are reported
 * through ReaderManager, not thrown.
 */
package com.sollario.reader_sdk.adapter.reader;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.adapter.BasePagerAdapter;
import com.sollario.reader_sdk.component.listener.PageCallback;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.component.object.content.PageGroups;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.fragment.BaseContentFragment;
import com.sollario.reader_sdk.fragment.page.PageFragment;
import com.sollario.reader_sdk.util.PSUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class PagesAdapter extends BasePagerAdapter<PageGroup, PageGroups> {

    private static final String TAG = "PS_PagesAdapter";

    private ReaderEdition mEdition;
    private boolean mFitToWidth;
    /**
     * Chooses between single-page and cover, rear-cover or spread fragments in makeFragment, and
     * is also passed to each fragment as arg_double_page_spread.
     */
    private boolean mDualPageSpread;
    private PageFragment.Listener_UniqueIdChecker mUniqueIdChecker;
    private PageCallback mPageCallback;

    public PagesAdapter(final FragmentManager fm) {
        super(fm);
    }

    public PagesAdapter(final FragmentManager fm, final PageGroups pageGroups) {
        super(fm, pageGroups);
    }

    @Override
    protected boolean checkValidFrag(final Fragment f) {
        return f instanceof PageFragment;
    }

    public abstract PageFragment getCoverPageFragment(PageGroup group);

    public abstract PageFragment getDPSPageFragment(PageGroup group);

    public ReaderEdition getEdition() {
        return mEdition;
    }

    public boolean getFitToWidth() {
        return mFitToWidth;
    }

    @Override
    public Fragment getItem(final int pos) {
        final Fragment f = super.getItem(pos);
        try {
            Bundle b = f.getArguments();
            if (b == null)
                b = new Bundle();
            putArguments(b, getPageGroup(pos), pos);
            f.setArguments(b);
        } catch (Throwable t) {
            ContentException e = new ContentException(ContentException.Reason.EXCEPTION, TAG, t);
            ReaderManager.reportError(e);
        }
        return f;
    }

    /**
     * Uses the group's primary page id and, for a two-page group with a right page, joins the
     * right page's getId onto it via PSUtils.insertSeparator. A null group or a group without a
     * page yields null.
     */
    protected String getItemId(final PageGroup page) {
        String itemId = null;
        try {
            BaseReaderPage left = page.getPage();
            if (left != null) {
                itemId = left.getPageId();
                if (page.hasBoth()) {
                    BaseReaderPage right = page.getRight();
                    if (right != null)
                        itemId = PSUtils.insertSeparator(itemId, right.getId());
                }
            }
        } catch (Throwable t) {
            ContentException e = new ContentException(ContentException.Reason.EXCEPTION, TAG, t);
            ReaderManager.reportError(e);
        }
        return itemId;
    }

    public abstract PageFragment getPageFragment(PageGroup group);

    protected PageGroup getPageGroup(final int pos) {
        final PageGroups pageGroups = getContents();
        // Returns null for a negative or too-large position or with no contents; for example, pos
        // 5 with 5 groups gives null.
        if (pageGroups != null && pos >= 0 && pos < pageGroups.size())
            return pageGroups.get(pos);
        return null;
    }

    public abstract PageFragment getRearCoverPageFragment(PageGroup group);

    public PageFragment.Listener_UniqueIdChecker getUniqueIdChecker() {
        return mUniqueIdChecker;
    }

    public boolean isDualPageSpread() {
        return mDualPageSpread;
    }

    @Override
    public Fragment makeFragment(final int pos) {
        // In spread mode a group with only a right page gets the cover fragment, one with only a
        // left page gets the rear-cover fragment, and one with both or neither gets the spread
        // fragment. The checker and callback are set straight on the fragment's fields, not in its
        // Bundle.
        Fragment f;
        final PageGroup group = getContents().get(pos);
        if (isDualPageSpread()) {
            if (!group.hasLeft() && group.hasRight()) {
                f = getCoverPageFragment(group);
            } else
            if (group.hasLeft() && !group.hasRight()) {
                f = getRearCoverPageFragment(group);
            } else {
                f = getDPSPageFragment(group);
            }
        } else {
            f = getPageFragment(group);
        }
        ((PageFragment)f).mUniqueIdChecker = mUniqueIdChecker;
        ((PageFragment)f).mPageCallback = mPageCallback;
        return f;
    }

    protected void putArguments(final Bundle b, final PageGroup page, final int pos) {
        try {
            // A null or empty id is neither put in the Bundle nor recorded in fragmentIds; it is
            // only logged.
            String itemId = getItemId(page);
            if (!TextUtils.isEmpty(itemId))
                b.putString("arg_contentId", itemId);
            //Store
            if (!TextUtils.isEmpty(itemId))
                fragmentIds.put(pos, itemId);
            else
                Log.e(TAG, "missing itemId");
            // A null page, as getPageGroup gives for an out-of-range position, throws here; the
            // catch reports it, and the keys that follow, including both layout flags, are not
            // written.
            b.putString("arg_page_type", page.getPageType());
            ReaderEdition edition = getEdition();
            if (edition != null) {
                String editionId = edition.getEditionGuid();
                if (!TextUtils.isEmpty(editionId))
                    b.putString("arg_edition_id", editionId);
                else
                    Log.e(TAG, "missing editionGuid");
                // Written whenever an edition is set, even when its GUID is missing.
                b.putLong("arg_last_modified", edition.getLastModified());
            }
            b.putBoolean("arg_fit_to_width", getFitToWidth());
            b.putBoolean("arg_double_page_spread", isDualPageSpread());
        } catch (Exception e) {
            ContentException fe = new ContentException(ContentException.Reason.EXCEPTION, TAG, e);
            ReaderManager.reportError(fe);
        }
    }

    public void setDualPageSpread(boolean flag) {
        mDualPageSpread = flag;
    }

    public void setEdition(ReaderEdition e) {
        mEdition = e;
    }

    public void setFitToWidth(boolean flag) {
        mFitToWidth = flag;
    }

    public void setPageCallback(final PageCallback callback) {
        mPageCallback = callback;
    }

    public void setUniqueIdChecker(final PageFragment.Listener_UniqueIdChecker checker) {
        mUniqueIdChecker = checker;
    }

    /**
     * The in-place path runs only when the sizes match and neither orientation nor PDF zoom
     * changed. The keys of PSUtils.getDifference's map are used as positions into the loaded
     * fragments, and its values as the replacement groups.
     */
    public void updateContents(boolean orientationChanged, final PageGroups pages, boolean pdfPageZoom) {
        try {
            final Map<BaseContentFragment, PageGroup> updates = new HashMap<>();
            if ( (mContents != null && mContents.size() == pages.size()) && (!orientationChanged) && (!pdfPageZoom)
            ) {
                Map<Integer, Object> changes = PSUtils.getDifference(mContents, pages);
                if (changes.size() > 0) {
                    //################ Do check against fragments in use ####################
                    // First get currently loaded fragments
                    final SparseArray<Fragment> frags = getFragments();
                    for (Map.Entry<Integer, Object> entry : changes.entrySet()) {
                        // If any changed position has no loaded BaseContentFragment, the adapter
                        // is fully reset and the method returns before any fragment is updated, so
                        // a mix of in-place updates and a reset never happens.
                        Fragment frag = frags.get(entry.getKey());
                        if (frag instanceof BaseContentFragment) {
                            Object value = entry.getValue();
                            // A changed position with a null value is skipped and not pushed to
                            // its fragment.
                            if (value != null) {
                                updates.put((BaseContentFragment)frag, (PageGroup)value);
                            }
                        } else {
                            setContents(pages);
                            fragmentIds.clear();
                            getFragments().clear();
                            notifyDataSetChanged();
                            return;
                        }
                    }
                }
                // When no differences were found, or all of them were null, the stored contents
                // are not replaced and nothing is notified.
                if (updates.size() > 0) {
                    setContents(pages);
                    //do update
                    for (Map.Entry<BaseContentFragment, PageGroup> update : updates.entrySet()) {
                        BaseContentFragment frag = update.getKey();
                        PageGroup pg = update.getValue();
                        frag.update(pg);
                    }
                }
            } else {
                // Ids and cached fragments are cleared together with the contents before
                // notifyDataSetChanged, so no entry stored for a position carries over to the new
                // list.
                setContents(pages);
                fragmentIds.clear();
                getFragments().clear();
                notifyDataSetChanged();
            }
        } catch (Throwable t) {
            ContentException me = new ContentException(ContentException.Reason.EXCEPTION, TAG, t);
            ReaderManager.reportError(me);
        }
    }
}
