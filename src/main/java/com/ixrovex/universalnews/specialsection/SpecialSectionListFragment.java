/*
 * Shows the items of one special section in a vertical staggered grid whose layout also holds a
 * busy spinner, a centered logo, an empty view and an optional title banner. Items arrive through
 * notifyDataChanged, and if they come before onCreate has made the backing list they wait in a
 * pending list that onCreateView applies once the adapter exists. Each data apply hides the busy
 * views, updates the empty view and scrolls to the item whose name was last stored in shared
 * preferences. On a configuration change it notes the first visible item, rebuilds the grid with
 * the current column count on the next layout pass and scrolls back to it.
 */
package com.ixrovex.universalnews.specialsection;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.cyvarix.next.ct.R;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.data.dataobjects.SpecialSectionItem;
import com.ixrovex.universalnews.MainCallbacks;

import java.util.ArrayList;

public class SpecialSectionListFragment extends Fragment {
    private static final String TAG = SpecialSectionListFragment.class.getName();

    /**
     * Static, so it is shared by all instances; each onCreate reloads it from the font asset named
     * in resources, and onCreateView applies it in bold to the title banner.
     */
    private static Typeface mTypeFaceTitle;

    // Reference to the Activity
    protected MainCallbacks mCallbacks;

    /**
     * Set to this in onCreate; the layout listener and the scroll listener reach resources and the
     * parent fragment through it.
     */
    private SpecialSectionListFragment mFragment;

    // The front page item
    protected FrontPageItem mFrontPageItem;
    /**
     * Backing list passed to the adapter in onCreateView; it is cleared and refilled in place
     * rather than replaced, so the adapter keeps reading the same list. It is null until onCreate
     * runs, and notifyDataChanged uses that to decide whether to buffer.
     */
    protected ArrayList<SpecialSectionItem> mSpecialSectionItems;
    /**
     * Items received while the backing list was still null; onCreateView applies them and sets
     * this back to null.
     */
    protected ArrayList<SpecialSectionItem> mPendingSpecialSectionItems;

    protected SpecialSectionContentItemAdapter mSpecialSectionItemAdapter;
    protected View mRootView;
    protected RecyclerView mRecyclerView;
    /**
     * Parent container from onCreateView; its tree observer is used to wait for the layout that
     * follows a configuration change.
     */
    private ViewGroup mContainer;
    /**
     * Replaced by a new instance on each configuration change, so scroll calls must read this
     * field rather than keep an older reference.
     */
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;

    /**
     * Opened in onCreate; holds the last clicked item's name under the key that scrollToLast reads
     * and resetListPositon clears.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Copies the items into the shared backing list, refreshes the adapter, hides the spinner and
     * logo, updates the empty view, then restores the last clicked position. It needs the adapter
     * and root view, so it can only work after onCreateView.
     */
    private void applyDataChanges(ArrayList<SpecialSectionItem> inItems) {
        mSpecialSectionItems.clear();
        mSpecialSectionItems.addAll(inItems);
        mSpecialSectionItemAdapter.notifyDataSetChanged();
        mRootView.findViewById(R.id.busy_progress).setVisibility(View.GONE);
        mRootView.findViewById(R.id.centered_logo).setVisibility(View.GONE);
        showHideEmptyScreen();
        scrollToLast();
    }

    /**
     * Linear search over adapter positions, skipping positions for which getItemData returns null.
     * Returns the position of the first item whose name matches, or 0, so an unknown name scrolls
     * to the top; e.g. entries [null, "a", "b"] searched for "b" give 2.
     */
    private int getItemIndexFromName(String inFieldName) {
        for (int index = 0; index < mSpecialSectionItemAdapter.getItemCount(); index++) {
            SpecialSectionItem item = mSpecialSectionItemAdapter.getItemData(index);
            if (item == null) {
                continue;
            }
            if (item.getName().equals(inFieldName)) {
                return index;
            }

        }
        return 0;
    }

    /**
     * Stores the front page item in the arguments bundle so it survives fragment recreation;
     * onCreate reads it back under the same key.
     */
    public static SpecialSectionListFragment newInstance(FrontPageItem inFrontPageItem) {
        SpecialSectionListFragment fragment = new SpecialSectionListFragment();
        Bundle args = new Bundle();
        args.putParcelable("k_front_page_item", inFrontPageItem);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the empty view only while the backing list has no items; does nothing before the root
     * view exists.
     */
    private void showHideEmptyScreen() {
        if (mRootView != null) {
            mRootView.findViewById(R.id.saved_empty).setVisibility(mSpecialSectionItems.size() <= 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Redraws the adapter after its items were changed in place and refreshes the empty view; a
     * no-op before onCreateView has made the adapter.
     */
    public void notifyAdapterDataChanged() {
        if (mSpecialSectionItemAdapter != null) {
            mSpecialSectionItemAdapter.notifyDataSetChanged();
            showHideEmptyScreen();
        }
    }

    /**
     * Applies the items at once when the backing list exists, otherwise copies them into a new
     * pending list for onCreateView; the copy means later changes to the caller's list do not
     * alter what is applied.
     */
    public void notifyDataChanged(ArrayList<SpecialSectionItem> inItems) {
        if (mSpecialSectionItems != null) {
            applyDataChanges(inItems);
        } else {
            mPendingSpecialSectionItems = new ArrayList<SpecialSectionItem>();
            mPendingSpecialSectionItems.addAll(inItems);
        }

        showHideEmptyScreen();
    }

    /**
     * Throws a ClassCastException with a clear message when the host activity does not implement
     * MainCallbacks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (MainCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement MainCallbacks.");
        }
    }

    /**
     * Keeps the reading position across a change that may alter the column count: picks a target
     * item now and scrolls to it after the grid has been rebuilt.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Determine first visible item
        int pos0 = -1;
        int pos1 = -1;
        // Reads the first visible position of the first two spans; any exception leaves both at
        // -1.
        try {
            int[] pos = new int[2];
            mStaggeredGridLayoutManager.findFirstVisibleItemPositions(pos);
            pos0 = pos[0];
            pos1 = pos[1];
        } catch (Exception e) {
        }
        SpecialSectionItem ssi0 = mSpecialSectionItemAdapter.getItemData(pos0);
        if (ssi0 != null) {
            ssi0 = mSpecialSectionItemAdapter.getItemData(pos0);
        }
        SpecialSectionItem ssi1 = mSpecialSectionItemAdapter.getItemData(pos1);
        if (ssi1 != null) {
            ssi1 = mSpecialSectionItemAdapter.getItemData(pos1);
        }
        // Uses whichever of the two span items exists, or the one with the lower rank when both
        // do; e.g. ranks 7 and 5 select the rank 5 item. It stays null when neither exists.
        SpecialSectionItem finItem = null;
        if (ssi0 != null && ssi1 == null) {
            finItem = ssi0;
        } else if (ssi0 == null && ssi1 != null) {
            finItem = ssi1;
        } else if (ssi0 != null && ssi1 != null) {
            finItem = (ssi0.getRank() < ssi1.getRank()) ? ssi0 : ssi1;
        }

        // Steps back one adapter position unless that position holds an ad, so the item just above
        // the first visible one becomes the target; e.g. index 6 with no ad at 5 targets the item
        // at 5.
        int adapterPos = mSpecialSectionItemAdapter.getAdapterIndex(finItem);
        if (adapterPos > 0 && !mSpecialSectionItemAdapter.isAd(adapterPos - 1)) {
            finItem = mSpecialSectionItemAdapter.getItemData(adapterPos - 1);
        }
        super.onConfigurationChanged(newConfig);
        // Set the container view to scroll to the first visible item when the layout is changed
        final ViewTreeObserver observer = mContainer.getViewTreeObserver();
        final SpecialSectionItem finalFinItem = finItem;
        // Runs on the container's next layout pass and removes itself on the first pass, so the
        // rebuild happens once for this change.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Skips the rebuild when the fragment is no longer added, because getResources
                // would throw on a detached fragment.
                if (SpecialSectionListFragment.this.isAdded()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    // Create a layout manager for the recycler view
                    int columnCount = getResources().getInteger(R.integer.front_page_column_count);
                    // A new layout manager is built for the current column count, and the adapter
                    // receives the same column count and ad offset as in onCreateView.
                    mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(columnCount,
                            StaggeredGridLayoutManager.VERTICAL);
                    mSpecialSectionItemAdapter.setColumnCount(columnCount);
                    mSpecialSectionItemAdapter.setInitialAdOffset(mFragment.getResources().getInteger(R.integer.below_fold_offset));

                    mRecyclerView.setLayoutManager(mStaggeredGridLayoutManager);
                    // The index is looked up again after the adapter has the new column count and
                    // ad offset; a result of 0 or beyond the item count leaves the grid where it
                    // is.
                    if (finalFinItem != null) {
                        int fixedOffset = SpecialSectionListFragment.this.mSpecialSectionItemAdapter.getAdapterIndex(finalFinItem);
                        if (fixedOffset > 0 && fixedOffset < SpecialSectionListFragment.this.mSpecialSectionItemAdapter.getItemCount()) {
                            mStaggeredGridLayoutManager.scrollToPosition(fixedOffset);
                        }
                    }
                    if (observer.isAlive() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        observer.removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
    }

    /**
     * Opens the preferences, creates the empty backing list that notifyDataChanged checks, loads
     * the title font and reads the front page item. A bad parcel removes this fragment in a
     * transaction instead of crashing, leaving mFrontPageItem null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = this;
        mSharedPreferences = mFragment.getActivity().getSharedPreferences(
                "secure_preferences", Context.MODE_PRIVATE);
        mSpecialSectionItems = new ArrayList<SpecialSectionItem>();

        mTypeFaceTitle = Typeface.createFromAsset(mFragment.getActivity().getAssets(), mFragment.getResources().getString(R.string.font_special_title));
        // Get FrontPageItem (passed as an argument)
        Bundle args = getArguments();
        try {
            mFrontPageItem = (FrontPageItem) args.getParcelable("k_front_page_item");
        } catch (BadParcelableException bpe) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_content_front_page_special_section, container, false);

        // Initialize the front page recycler view
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.sectionRecyclerView);
        mContainer = container;

        // The adapter receives the backing list itself, so applyDataChanges can refill it in
        // place.
        mSpecialSectionItemAdapter = new SpecialSectionContentItemAdapter(SpecialSectionListFragment.this, mSpecialSectionItems, mFrontPageItem);

        mRecyclerView.setAdapter(mSpecialSectionItemAdapter);

        // Create a layout manager for the recycler view
        int columnCount = getResources().getInteger(R.integer.front_page_column_count);
        TextView titleView = (TextView) mRootView.findViewById(R.id.title_banner);

        // Only the front page item with id 1000004 gets the styled title banner and has ads turned
        // off; every other section hides the banner.
        if (mFrontPageItem != null && mFrontPageItem.getId().equals(String.valueOf(1000004))) {
            mSpecialSectionItemAdapter.setSupportsAds(false);
            titleView.setTypeface(mTypeFaceTitle, Typeface.BOLD);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(columnCount,
                StaggeredGridLayoutManager.VERTICAL);
        mSpecialSectionItemAdapter.setColumnCount(columnCount);
        mSpecialSectionItemAdapter.setInitialAdOffset(mFragment.getResources().getInteger(R.integer.below_fold_offset));

        mRecyclerView.setLayoutManager(mStaggeredGridLayoutManager);

        // Applies items that arrived before the view existed; an empty pending list counts as none
        // and only updates the empty view.
        if (mPendingSpecialSectionItems != null && mPendingSpecialSectionItems.size() > 0) {
            applyDataChanges(mPendingSpecialSectionItems);
            mPendingSpecialSectionItems = null;
        } else {
            showHideEmptyScreen();
        }
        // Add the scroll listener to track user scrolling
        mRecyclerView.setOnScrollListener(new HidingScrollListener() {
            // Scrolling hides or shows the parent's navigation; the parent must be a
            // SpecialSectionPageFragment or the cast throws.
            @Override
            public void onHide() {
                ((SpecialSectionPageFragment) mFragment.getParentFragment()).hideNavigation();
            }

            @Override
            public void onShow() {
                ((SpecialSectionPageFragment) mFragment.getParentFragment()).showNavigation();
            }
        });

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Clears the stored last clicked item so later data applies no longer jump to it, then scrolls
     * to the top; needs onCreate and onCreateView to have run.
     */
    public void resetListPositon() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("prefs_special_section_clicked_item", null);
        editor.apply();
        mStaggeredGridLayoutManager.scrollToPosition(0);
    }

    /**
     * Scrolls to the stored last clicked item by name; with no stored name or no layout manager it
     * does nothing, and an unknown name scrolls to position 0.
     */
    public void scrollToLast() {
        String lastClickedItemName = null;

        if (mSharedPreferences != null) {
            lastClickedItemName = mSharedPreferences.getString("prefs_special_section_clicked_item", null);
        }
        if (lastClickedItemName != null && mStaggeredGridLayoutManager != null) {
            mStaggeredGridLayoutManager.scrollToPosition(getItemIndexFromName(lastClickedItemName));
        }
    }
}
