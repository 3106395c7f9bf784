/*
 * Shows the items of one special section in a staggered grid whose column count comes from a
 * resource and is rebuilt after each configuration change. Data comes in through
 * notifyDataChanged: before onCreateView has made the adapter, the list is parked in
 * mPendingSpecialSectionItems and replayed there; afterwards it is copied into
 * mSpecialSectionItems, sorted by the adapter's sort mode and shown. The last clicked item name is
 * kept in shared preferences so scrollToLast can return to it and resetListPositon can clear it.
 * Scroll events and resets are sent to the parent fragment, which must be a
 * SpecialSectionPageFragment.
 */
package com.dorbeza.specialsection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dorbeza.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows one special section's items in a staggered grid. Items that arrive before onCreateView are
 * held in the pending list and applied once onCreateView has built the adapter.
 */
public class SpecialSectionListFragment extends Fragment {

    protected RecyclerView mRecyclerView;
    protected SpecialSectionContentItemAdapter mSpecialSectionItemAdapter;
    protected FrontPageItem mFrontPageItem;
    protected View mRootView;

    private static final String TAG =
            "com.dorbeza.specialsection.SpecialSectionListFragment";

    private SpecialSectionListFragment mFragment;
    private static Typeface mTypeFaceTitle;
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;
    protected ArrayList<SpecialSectionItem> mSpecialSectionItems;
    /**
     * Filled only while the adapter does not exist yet, i.e. before onCreateView, and replayed in
     * onCreateView.
     */
    protected ArrayList<SpecialSectionItem> mPendingSpecialSectionItems;
    private ViewGroup mContainer;
    private SharedPreferences mSharedPreferences;

    /**
     * Use this factory method to create a new instance of
     * this fragment with the provided parameters.
     * @return A new instance of fragment SpecialSectionListFragment.
     */
    public static SpecialSectionListFragment newInstance(FrontPageItem frontPageItem) {
        SpecialSectionListFragment fragment = new SpecialSectionListFragment();
        Bundle args = new Bundle();

        // The key must match the one read back in onCreate.
        args.putParcelable("k_front_page_item", frontPageItem);

        fragment.setArguments(args);

        return fragment;
    }

    public SpecialSectionListFragment() {
        // Required empty public constructor
    }

    /**
     * Refills mSpecialSectionItems in place, so it stays the same list instance that was handed to
     * the adapter's constructor. Needs the adapter and mRootView, which only exist once
     * onCreateView has run.
     */
    private void applyDataChanges(ArrayList<SpecialSectionItem> specialSectionItems){
        mSpecialSectionItems.clear();
        mSpecialSectionItems.addAll(specialSectionItems);

        // Sort modes 0 to 5 each pick a comparator; any other value leaves the items in the order
        // they arrived.
        switch (mSpecialSectionItemAdapter.getSortBy()) {
            case 0: {
                Collections.sort(mSpecialSectionItems, new SpecialSectionItem.RankInverseComparator());
                break;
            }

            case 1: {
                Collections.sort(mSpecialSectionItems, new SpecialSectionItem.RankComparator());
                break;
            }

            case 2: {
                Collections.sort(mSpecialSectionItems, new SpecialSectionItem.PriceComparator());
                break;
            }

            case 3: {
                Collections.sort(mSpecialSectionItems, new SpecialSectionItem.PriceInverseComparator());
                break;
            }

            case 4: {
                Collections.sort(mSpecialSectionItems, new SpecialSectionItem.NameLexicographicComparator());
                break;
            }

            case 5: {
                Collections.sort(mSpecialSectionItems, new SpecialSectionItem.NameInverseLexicographicComparator());
                break;
            }

        }

        // The progress spinner and logo are hidden only after the sorted data is in place;
        // scrollToLast then finds the item by name in the new order.
        mSpecialSectionItemAdapter.notifyDataSetChanged();
        mRootView.findViewById(R.id.busy_progress).setVisibility(View.GONE);
        mRootView.findViewById(R.id.centered_logo).setVisibility(View.GONE);
        showHideEmptyScreen();
        scrollToLast();
    }

    /**
     * Linear search by name over the adapter's positions. Returns 0 when no match is found, so
     * scrollToLast then lands at the top of the list.
     */
    private int getItemIndexFromName(String nameValue) {
        int i;

        for (i = 0; i < mSpecialSectionItemAdapter.getItemCount(); i++) {
            SpecialSectionItem data = mSpecialSectionItemAdapter.getItemData(i);
            if (data != null && data.getName().equals(nameValue)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Does nothing before onCreateView, so a notifyDataChanged call that arrives early does not
     * touch the view.
     */
    private void showHideEmptyScreen() {
        if (mRootView != null) {
            mRootView.findViewById(R.id.saved_empty).setVisibility((mSpecialSectionItems.size() > 0 ) ? View.GONE : View.VISIBLE);
        }
    }

    public FrontPageItem getFrontPageItem() {
        return mFrontPageItem;
    }

    /**
     * Redraws the current items without re-sorting them; a no-op until the adapter exists.
     */
    public void notifyAdapterDataChanged() {
        if (null == mSpecialSectionItemAdapter) return;

        mSpecialSectionItemAdapter.notifyDataSetChanged();

        showHideEmptyScreen();
    }

    /**
     * Before the view exists each call replaces the pending list, so only the latest data is
     * replayed. The copy keeps later changes to the caller's list from reaching the pending list.
     */
    public void notifyDataChanged(ArrayList<SpecialSectionItem> specialSectionItems) {

        if (null != mSpecialSectionItems && null != mSpecialSectionItemAdapter) {
            applyDataChanges(specialSectionItems);
        } else {
            mPendingSpecialSectionItems = new ArrayList<>();
            mPendingSpecialSectionItems.addAll(specialSectionItems);
        }

        showHideEmptyScreen();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig){

        // The -1 values remain if the lookup throws. A two-entry array fits at most two spans, and
        // the layout manager throws when there are more. With one column the second entry stays -1.
        int startIndex = -1, offset = -1;
        try {
            // Get the first visible Story Item
            int[] first_pos = {-1, -1};
            // The layout manager fills one entry per span with that span's first visible position.
            mStaggeredGridLayoutManager.findFirstVisibleItemPositions(first_pos);
            startIndex = first_pos[0];
            offset  = first_pos[1];
        } catch(Exception je) {
        }

        // The two candidate positions are looked up in the adapter; a negative offset is skipped,
        // which covers the one-column case.
        SpecialSectionItem startResult = mSpecialSectionItemAdapter.getItemData(startIndex);
        SpecialSectionItem offsetResult = offset < 0 ? null : mSpecialSectionItemAdapter.getItemData(offset);

        SpecialSectionItem startItemData = (startResult != null) ? mSpecialSectionItemAdapter.getItemData(startIndex) : null;
        SpecialSectionItem endItemData = (offsetResult != null) ? mSpecialSectionItemAdapter.getItemData(offset) : null;
        SpecialSectionItem itemData = null;

        // With both candidates present the one with the lower rank becomes the anchor; for example
        // ranks 7 and 4 choose the item ranked 4.
        if ((startItemData != null) && (endItemData == null)) {
            itemData = startItemData;
        } else if ((startItemData == null) && (endItemData != null)) {
            itemData = endItemData;
        } else if ((startItemData != null) && (endItemData != null)) {
            if (startItemData.getRank() < endItemData.getRank()) {
                itemData = startItemData;
            } else {
                itemData = endItemData;
            }
        }

        final SpecialSectionItem _item = itemData;

        // backup 1 if ordinal > 0 && if storyItem is NOT an ad
        if (( mSpecialSectionItemAdapter.getAdapterIndex(_item) > 0) &&
                (!mSpecialSectionItemAdapter.isAd(mSpecialSectionItemAdapter.getAdapterIndex(_item) - 1))) {
            itemData = mSpecialSectionItemAdapter.getItemData(mSpecialSectionItemAdapter.getAdapterIndex(_item) - 1);
        }

        super.onConfigurationChanged(newConfig);

        // Rebuild the layout manager for the new column count once the layout settles
        final SpecialSectionItem anchorItem = itemData;
        // The new column count is read only after the next layout pass, once the resources for the
        // new configuration are in effect.
        final ViewTreeObserver observer = mContainer.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // The fragment may have been detached before the layout pass ran; resources
                    // cannot be read then.
                    if (!isAdded()) return;

                    int mColumnCount = getResources().getInteger(R.integer.front_page_column_count);
                    // A fresh layout manager is needed because its span count is set in the
                    // constructor.
                    mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(mColumnCount, StaggeredGridLayoutManager.VERTICAL);

                    mSpecialSectionItemAdapter.setColumnCount(mColumnCount);
                    mSpecialSectionItemAdapter.setInitialAdOffset(mFragment.getResources().getInteger(R.integer.below_fold_offset));
                    mRecyclerView.setLayoutManager(mStaggeredGridLayoutManager);

                    if (anchorItem != null) {
                        int index = mSpecialSectionItemAdapter.getAdapterIndex(anchorItem);
                        // Position 0 is already the start of the list, so only anchors further
                        // down are scrolled to.
                        if ((index > 0) && (index < mSpecialSectionItemAdapter.getItemCount())) {
                            mStaggeredGridLayoutManager.scrollToPosition(index);
                        }
                    }
                    observer.removeOnGlobalLayoutListener(this);
                }
            }
        );
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept so that the listener classes below can reach this fragment.
        mFragment = this;
        //Pref Init
        mSharedPreferences = getActivity().getSharedPreferences("secure_preferences", Context.MODE_PRIVATE);

        mSpecialSectionItems = new ArrayList<>();
        // The title typeface is held in a static field and loaded again on every onCreate.
        mTypeFaceTitle  = Typeface.createFromAsset(mFragment.getActivity().getAssets(), mFragment.getResources().getString(R.string.font_special_title));

        Bundle args = getArguments();

        try {
            mFrontPageItem = args.getParcelable("k_front_page_item");
        } catch( BadParcelableException bpe) {
            // If the argument cannot be unparcelled, mFrontPageItem stays null and the fragment
            // removes itself; onCreateView checks for that null.
            getActivity().getSupportFragmentManager()
                .beginTransaction()
                .remove(this)
                .commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_content_front_page_special_section, container, false);

        mRecyclerView = mRootView.findViewById(R.id.sectionRecyclerView);
        // Kept for onConfigurationChanged, which listens to this container's layout passes.
        mContainer = container;
        mSpecialSectionItemAdapter = new SpecialSectionContentItemAdapter(this, mSpecialSectionItems, mFrontPageItem);
        mRecyclerView.setAdapter(mSpecialSectionItemAdapter);

        int mColumnCount = getResources().getInteger(R.integer.front_page_column_count);
        //Section title banner, shown only for one specific section
        TextView titleText = mRootView.findViewById(R.id.title_banner);
        // The banner, in the bold title typeface, appears only for this one section id, and that
        // section also switches ads off in the adapter.
        if (null != mFrontPageItem && mFrontPageItem.getId().equals(String.valueOf(1000004))) {
            mSpecialSectionItemAdapter.setSupportsAds(false);
            titleText.setTypeface(mTypeFaceTitle, Typeface.BOLD);
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
        }

        mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(mColumnCount, StaggeredGridLayoutManager.VERTICAL);
        mSpecialSectionItemAdapter.setColumnCount(mColumnCount);
        mSpecialSectionItemAdapter.setInitialAdOffset(mFragment.getResources().getInteger(R.integer.below_fold_offset));
        mRecyclerView.setLayoutManager(mStaggeredGridLayoutManager);

        // Replays items that arrived before the view existed; the pending list is then cleared so
        // it is not applied twice.
        if ((null != mPendingSpecialSectionItems) && mPendingSpecialSectionItems.size() > 0) {
            applyDataChanges(mPendingSpecialSectionItems);
            mPendingSpecialSectionItems = null;
        } else {
            showHideEmptyScreen();
        }

        // Each callback casts the parent fragment, so this fragment must be hosted inside a
        // SpecialSectionPageFragment.
        mRecyclerView.addOnScrollListener(new HidingScrollListener() {

            @Override
            public void onHide() {
                ((SpecialSectionPageFragment)mFragment.getParentFragment()).hideNavigation();
            }

            @Override
            public void onShow() {
                ((SpecialSectionPageFragment)mFragment.getParentFragment()).showNavigation();
            }
        });

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void resetListPositon() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        String path = null;

        // Storing null removes the key, so scrollToLast finds no clicked item afterwards.
        editor.putString("prefs_special_section_clicked_item", path);

        editor.apply();
        mStaggeredGridLayoutManager.scrollToPosition(0);

        ((SpecialSectionPageFragment)mFragment.getParentFragment()).resetSelected();
    }

    // Scrolls back to the last clicked item, if one was stored
    public void scrollToLast() {
        // Does nothing until both the preferences and the layout manager exist, or when no clicked
        // item name is stored.
        String favoritedKey = null;

        if (null != mSharedPreferences) {
            favoritedKey = mSharedPreferences.getString("prefs_special_section_clicked_item", null);
        }

        if (null != favoritedKey) {
            if (null != mStaggeredGridLayoutManager) {
                int clickedStoryIndex = getItemIndexFromName(favoritedKey);
                mStaggeredGridLayoutManager.scrollToPosition(clickedStoryIndex);
            }
        }
    }
}
