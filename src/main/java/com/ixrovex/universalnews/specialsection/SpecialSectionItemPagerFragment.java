/*
 * Hosts a ViewPager that pages through special-section item details. onCreate clones the item list
 * from the arguments and keeps the selected name. onCreateView builds the adapter on the child
 * fragment manager, jumps to the page whose name matches case-insensitively, and records one page
 * view for it. mInitialCreate keeps that opening jump from being tracked twice, so page views come
 * from the explicit call at creation and from onPageSelected after it. The toolbar logo is hidden
 * while the menu is shown, and the toolbar is restored on destroy.
 */
package com.ixrovex.universalnews.specialsection;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvarix.next.ct.R;
import com.cyvarix.next.data.dataobjects.SpecialSectionItem;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.BaseActivity;
import com.ixrovex.universalnews.MainCallbacks;

import java.util.ArrayList;
import java.util.Locale;

public class SpecialSectionItemPagerFragment extends Fragment {

    private BaseActivity mBaseActivity;
    private MainCallbacks mCallbacks;

    /**
     * False while onCreateView positions the pager, and true afterwards, so only page changes made
     * after creation are tracked in onPageSelected.
     */
    boolean mInitialCreate = false;

    private ViewPager mSpecialSectionItemViewPager;
    private SpecialSectionItemPagerAdapter mSpecialSectionItemPagerAdapter;
    private ArrayList<SpecialSectionItem> mSpecialSectionItems;
    private String mSelectedSpecialSectionName;

    /**
     * Returns the position of the first item whose name matches case-insensitively under US locale
     * rules, or 0 when none match. For example, for the names "Alpha" and "Beta", the name "beta"
     * gives 1.
     */
    private int getIndexForName(String name) {
        int index = 0;
        for (SpecialSectionItem specialSectionItem : mSpecialSectionItems) {
            if (specialSectionItem.getName().toLowerCase(Locale.US).equals(name.toLowerCase(Locale.US))) {
                return index;
            }
            index++;
        }
        return 0;
    }

    public static SpecialSectionItemPagerFragment newInstance(ArrayList<SpecialSectionItem> parcelableSpecialSectionItems, String name) {
        SpecialSectionItemPagerFragment contentPagerFragment = new SpecialSectionItemPagerFragment();
        Bundle args = new Bundle();

        args.putParcelableArrayList("k_special_section_items", parcelableSpecialSectionItems);
        args.putString("k_special_section_item_name", name);
        contentPagerFragment.setArguments(args);
        return contentPagerFragment;
    }

    /*
* Once attached to activity, let's set the listener.
* This has the side effect of asserting that the calling activity
* implements MainCallbacks. If it doesn't, an exception will be thrown.
*/
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The BaseActivity cast is also inside the try, so an activity that is not a BaseActivity
        // fails with the same MainCallbacks message.
        try {
            mCallbacks = (MainCallbacks) activity;
            mBaseActivity = (BaseActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement MainCallbacks.");
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        try {
            ArrayList<SpecialSectionItem> specialSectionItemList =
                    args.getParcelableArrayList("k_special_section_items");

            // Items that fail to clone are skipped after the stack trace is printed, so the pager
            // list can be shorter than the list in the arguments, and positions refer to the
            // cloned list.
            mSpecialSectionItems = new ArrayList<SpecialSectionItem>();
            for (SpecialSectionItem specialSectionItem: specialSectionItemList) {
                try {
                    mSpecialSectionItems.add(specialSectionItem.clone());
                } catch (CloneNotSupportedException cnse) {
                    cnse.printStackTrace();
                }
            }

            mSelectedSpecialSectionName = args.getString("k_special_section_item_name");
        } catch (BadParcelableException bpe) {
            // Unreadable arguments remove this fragment. mSpecialSectionItems stays null when
            // reading the list throws, and onCreateView checks for that.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The toolbar logo stays hidden while this fragment contributes to the menu; onDestroy
        // brings the toolbar back.
        mBaseActivity.hideToolbarLogo();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without items (unreadable arguments) there is no view; the fragment is being removed.
        if (mSpecialSectionItems == null) {
            return null;
        }
        // Inflate the view for the fragment based on layout XML
        View view = inflater.inflate(R.layout.fragment_content_pager, container, false);

        // Locate the ViewPager in fragment_content_pager.xml
        mSpecialSectionItemViewPager = (ViewPager) view.findViewById(R.id.vpPager);
        mSpecialSectionItemPagerAdapter = new SpecialSectionItemPagerAdapter(getChildFragmentManager(), mSpecialSectionItems);

        mSpecialSectionItemViewPager.setAdapter(mSpecialSectionItemPagerAdapter);
        mSpecialSectionItemViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            // During creation mInitialCreate is false, so the setCurrentItem jump below is not
            // tracked here; later swipes record a page view for the newly selected item.
            @Override
            public void onPageSelected(int position) {
                if (mInitialCreate) {
                    OmnitureAnalytics.getSingleInstance().trackSpecialSectionPageView(getActivity(),
                            "restaurant",
                            AuthManager.Instance.isLoggedIn(),
                            AuthManager.Instance.getMasterId(getActivity()),
                            mSpecialSectionItems.get(position).getName());
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Order matters here: clear the flag, jump to the selected page, track it explicitly, then
        // set the flag so later selections are tracked by the listener.
        mInitialCreate = false;
        int index = getIndexForName(mSelectedSpecialSectionName);
        mSpecialSectionItemViewPager.setCurrentItem(index);
        OmnitureAnalytics.getSingleInstance().trackSpecialSectionPageView(getActivity(),
                "restaurant",
                AuthManager.Instance.isLoggedIn(),
                AuthManager.Instance.getMasterId(getActivity()),
                mSpecialSectionItems.get(index).getName());

        mInitialCreate = true;

        return view;
    }

    @Override
    public void onDestroy() {
        // This drops the adapter reference and asks the base activity to show its toolbar for the
        // container again before the fragment goes away.
        mSpecialSectionItemPagerAdapter = null;
        mBaseActivity.showToolbar(R.id.container);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
