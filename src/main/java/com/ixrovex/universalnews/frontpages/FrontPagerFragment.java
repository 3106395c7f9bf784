package com.ixrovex.universalnews.frontpages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.ct.R;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.data.dataobjects.TaxonomyItem;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.BaseActivity;
import com.ixrovex.universalnews.MainActivity;
import com.ixrovex.universalnews.MainCallbacks;
import com.ixrovex.universalnews.SearchFragment;
import com.ixrovex.universalnews.navigation.SlidingTabLayout;
import com.ixrovex.universalnews.util.UIUtilities;

import java.util.ArrayList;

/**
 * Hosts the swipeable front pages with their sliding tabs and the notification badge in the
 * toolbar menu. The instance is retained, so its fields outlive configuration changes while the
 * view is rebuilt.
 */
public class FrontPagerFragment extends Fragment {
    private BroadcastReceiver mRefreshBroadcastReceiver;
    private BroadcastReceiver mReadBroadcastReceiver;
    private Fragment mFragment;
    private FrontPagerAdapter mFrontPageAdapter;
    private MainCallbacks mCallbacks;
    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mFrontViewPager;
    private View mRootView;
    TextView notifCount;
    private boolean mInitialCreate = false;
    private MenuItem mNotifCountMenuItem;
    private Handler mHandler;
    private ViewGroup mContainer;
    private boolean mShowMenuNotificationAlert = false;
    private int mSelectedPage = 0;

    /**
     * Returns 0 when the fragment or its context is not available.
     */
    private int getUnreadNotificationCount() {
        if (mFragment != null && mFragment.getContext() != null) {
            // stored in prefs as a count of unread notifications
            SharedPreferences prefs = PreferenceManager.
                    getDefaultSharedPreferences(mFragment.getContext());
            return prefs.getInt("prefs_new_notif_count", 0);
        }
        return 0;
    }

    public static FrontPagerFragment newInstance() {
        return new FrontPagerFragment();
    }

    private void refreshCount() {
        if (mNotifCountMenuItem != null) {
            View menuItemView = mNotifCountMenuItem.getActionView();
            notifCount = (TextView) menuItemView.findViewById(R.id.notif_count);
            showNotifCount(false);

            // The preference is read off the main thread and the badge is set back on it through
            // mHandler, which onCreate builds on the main thread. The badge is hidden first and
            // shown again only when the count is above zero, so a zero count leaves it hidden.
            new Thread(new Runnable() {
                public void run() {
                    final int count = getUnreadNotificationCount();
                    if (count > 0) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                showNotifCount(true);
                                String displayCount = String.valueOf(count);
                                // The badge holds at most two characters: 7 shows "7", 12 shows
                                // "9+".
                                if (count > 9) {
                                    displayCount = "9+";
                                }
                                notifCount.setText(displayCount);
                            }
                        });
                    }
                }
            }).start();

            menuItemView.findViewById(R.id.notif_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) mFragment.getActivity()).onShowNotificationCenter();
                }
            });
        }
    }

    /**
     * Hiding uses transparent colors rather than view visibility, so the badge keeps its layout
     * space.
     */
    private void showNotifCount(boolean show) {
        if (show) {
            notifCount.setBackgroundResource(R.drawable.shape_notification_badge);
            notifCount.setTextColor(Color.WHITE);
        } else {
            notifCount.setBackgroundResource(R.color.transparent);
            notifCount.setTextColor(Color.TRANSPARENT);
        }
    }

    /**
     * Saved and section pages are both reported as section front views. A position with no item
     * data is not tracked.
     */
    private void trackFrontPageView(final int position) {
        // look up the front page data for this position
        FrontPageItem item = mFrontPageAdapter.getItemData(position);
        if (item != null) {
            String masterId = AuthManager.Instance.getMasterId(getActivity());

            switch (item.getPageType()) {
                case SECTION:
                    OmnitureAnalytics.getSingleInstance().trackSectionFrontPageView(getActivity(),
                            item.getSectionItem().getId(),
                            position,
                            AuthManager.Instance.isLoggedIn(),
                            masterId,
                            item.getSectionItem());
                    break;
                case TAXONOMY:
                    // taxo front page view
                    OmnitureAnalytics.getSingleInstance().trackTopicView(getActivity(),
                            item.getTaxonomyItem().getName(),
                            AuthManager.Instance.isLoggedIn(),
                            masterId);
                    break;
                case SPECIAL:
                    // let the adapter track the special section's current page
                    mFrontPageAdapter.trackSpecialSectionCurrentPage();
                    break;
                case SAVED:
                    OmnitureAnalytics.getSingleInstance().trackSectionFrontPageView(getActivity(),
                            item.getSectionItem().getId(),
                            position,
                            AuthManager.Instance.isLoggedIn(),
                            masterId,
                            item.getSectionItem());
                    break;
            }
        }
    }

    public FrontPagerFragment() {
    }

    public int getCurrentPosition() {
        // Valid only after onCreateView has created the pager.
        return mFrontViewPager.getCurrentItem();
    }

    public void handleLocationPermissionGranted(){
        if(mFrontPageAdapter!=null){
            mFrontPageAdapter.handleLocationPermissionGranted();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).showToolbarLogo();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context.getApplicationContext());
        // The shared application reference is filled on the first attach only.
        if (FrontPageContentItemAdapter.App == null) {
            FrontPageContentItemAdapter.App = (UniversalNewsApplication) context.getApplicationContext();
        }

        try {
            // The host activity must implement MainCallbacks. The cast failure is rethrown with a
            // clearer message.
            mCallbacks = (MainCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement MainCallbacks.");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change, mSelectedPage is restored once the new layout has settled.
        // The listener removes itself only while the fragment is attached, so the restore runs
        // once.
        ViewTreeObserver vto = mContainer.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (isAdded()) {
                    // API 16 renamed the removal method. Older versions need the deprecated name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    mFrontViewPager.setCurrentItem(mSelectedPage);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = this;
        mHandler = new Handler();
        // onCreate runs only once for a retained fragment, so mInitialCreate is set once and the
        // start-page jump cannot repeat after a rotation.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        mInitialCreate = true;
        mShowMenuNotificationAlert = AuthManager.Instance.getNotificationSegments(getActivity()).size() != 0;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.content_item_front, menu);
        // The badge can only be set once the menu item exists, so each menu inflation redoes it.
        mNotifCountMenuItem = menu.findItem(R.id.editNotifications);
        refreshCount();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        mRootView = inflater
                .inflate(R.layout.fragment_content_front_pager, container, false);

        mContainer = container;
        mFrontViewPager = (ViewPager) mRootView.findViewById(R.id.s2s_view_pager);

        mFrontPageAdapter = new FrontPagerAdapter(getChildFragmentManager(), mCallbacks.getFrontPageItems());
        mFrontViewPager.setAdapter(mFrontPageAdapter);

        mSlidingTabLayout = (SlidingTabLayout) mRootView.findViewById(R.id.sliding_tabs_sections);

        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // track the page view
                trackFrontPageView(position);
                mSelectedPage = position;
                //update the saved articles fragment on change
                Fragment fragment = mFrontPageAdapter.getItem(position);
                // No saved refresh is sent while the initial start page is still pending.
                if (!mInitialCreate && fragment instanceof FrontPageFragment) {
                    Bundle bundle = ((FrontPageFragment) fragment).getArguments();
                    try {
                        FrontPageItem item = (FrontPageItem) bundle.getParcelable("k_front_page_item");
                        if (item.getPageType() == FrontPageItem.PageType.SAVED) {
                            if (mFragment.getActivity() != null) {
                                UIUtilities.sendSavedRefreshIntent(mFragment.getActivity(), item, true);
                            }
                        }
                    } catch (BadParcelableException e) {
                        // the page item could not be read yet; skip the refresh
                    }
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mSlidingTabLayout.setCustomTabView(R.layout.tab_view, R.id.tabTitle);
        // The override is matched by tab title text.
        mSlidingTabLayout.setTabTitleColorOverride("Best Restaurants", mFragment.getResources().getColor(R.color.special_section_primary_color));
        mSlidingTabLayout.setViewPager(mFrontViewPager);

        //if the saved articles page is first on initial creation, start on a later page instead
        if (mInitialCreate && mFrontPageAdapter.getCount() > 2 && mFrontPageAdapter.getItemData(0).getPageType() == FrontPageItem.PageType.SAVED) {

            String marketId = mFragment.getResources().getString(com.ixrovex.tracking.R.string.market_id);
            if (Integer.valueOf(marketId).intValue() == 1) {
                mFrontViewPager.setCurrentItem(2);
                mSelectedPage = 2;
            } else {
                mFrontViewPager.setCurrentItem(1);
                mSelectedPage = 1;
            }
        }
        // mInitialCreate is cleared once the start page is set. While it stays true,
        // onPageSelected sends no saved-articles refresh.
        mInitialCreate = false;
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // same indicator color for every tab
                return getActivity().getResources().getColor(R.color.colorPrimary);
            }
        });
        return mRootView;
    }

    @Override
    public void onDestroy() {
        // The update methods check for a null adapter after this.
        mFrontPageAdapter = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                UIUtilities.replaceFragment(android.support.design.R.id.container, SearchFragment.newInstance(), (AppCompatActivity) getActivity());
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is ignored here.
        try {
            getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
        } catch (IllegalArgumentException ignore) {
            // ignore
        }
        try {
            getActivity().unregisterReceiver(mReadBroadcastReceiver);
        } catch (IllegalArgumentException ignore) {
            // ignore
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mCallbacks.onLockPortrait(true);

        // New receivers are registered on every resume and unregistered in onPause, so the badge
        // refreshes only while the fragment is resumed.
        mRefreshBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                refreshCount();
            }

        };

        mReadBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                refreshCount();
            }

        };
        getActivity().registerReceiver(mRefreshBroadcastReceiver, new IntentFilter(getResources().getString(R.string.refresh_notification_center)));
        getActivity().registerReceiver(mReadBroadcastReceiver, new IntentFilter(getResources().getString(R.string.article_read_action)));
    }

    public void pageToItemIfExists(FrontPageItem itemToSelect) {
        int index = mFrontPageAdapter.getItemIndex(itemToSelect);
        // The adapter returns -1 for an item it no longer holds. The pager then stays on its
        // current page.
        if (index != -1) {
            mFrontViewPager.setCurrentItem(index);
        }

    }

    public void setCurrentPosition(int position) {
        mFrontViewPager.setCurrentItem(position);
    }

    public void updateFrontPages(ArrayList<FrontPageItem> frontPageItems, TaxonomyItem taxonomyItem) {
        final FrontPageItem taxoItem = new FrontPageItem(taxonomyItem);

        // The item shown now is read before the data is replaced, so the same page can be
        // reselected even if its index moved, for example from 3 to 4.
        int currentPosition = mFrontViewPager.getCurrentItem();
        if (mFrontPageAdapter != null) {
            //get the current item with the current position
            FrontPageItem itemToSelect = mFrontPageAdapter.getItemData(currentPosition);
            //update the data in the front page adapter
            mFrontPageAdapter.setFrontPageItems(frontPageItems);
            //need to update the connection to this item
            mSlidingTabLayout.setViewPager(mFrontViewPager);
            pageToItemIfExists(itemToSelect);
            final int newItemIndex = mFrontPageAdapter.getItemIndex(taxoItem);

            // scroll to the new tab once the layout has settled
            mSlidingTabLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    mSlidingTabLayout.scrollToTab(newItemIndex, 0, true);
                    mSlidingTabLayout.removeOnLayoutChangeListener(this);
                }
            });

        }
    }

    public void updateFrontPagesPostReorderHide() {
        int currentPosition = mFrontViewPager.getCurrentItem();
        if (mFrontPageAdapter != null) {
            //get the current item with the current position
            FrontPageItem itemToSelect = mFrontPageAdapter.getItemData(currentPosition);
            //update the data in the front page adapter
            mFrontPageAdapter.setFrontPageItems(mCallbacks.getFrontPageItems());


            //need to update the connection to this item
            mSlidingTabLayout.setViewPager(mFrontViewPager);

            pageToItemIfExists(itemToSelect);

        }
    }
}
