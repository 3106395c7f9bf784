/*
 * Shows a list of special-section items as swipeable pages and opens at the item whose name
 * matches the requested one. newInstance packs the list and the name into arguments. onCreate
 * unpacks them and keeps clones of the items, and onCreateView hands that cloned list to a
 * SpecialSectionItemPagerAdapter backed by the child fragment manager. If the arguments cannot be
 * unparceled, the fragment starts with an empty list and removes itself.
 */
package com.dorbeza.specialsection;

import android.content.Context;
import android.content.res.Configuration;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorbeza.R;

import java.util.ArrayList;
import java.util.Locale;

public class SpecialSectionItemPagerFragment extends Fragment {

    /**
     * Set to true once the first view has been built; only the scroll callback reads it.
     */
    boolean mInitialCreate = false;
    private ArrayList<SpecialSectionItem> mSpecialSectionItems;
    private String mSelectedSpecialSectionName;
    private ViewPager mSpecialSectionItemViewPager;
    private SpecialSectionItemPagerAdapter mSpecialSectionItemPagerAdapter;

    /**
     * A linear, case-insensitive search that lowercases with the US locale. The first match wins
     * and no match gives 0. For items Cafe and Museum, "museum" gives 1 and "Park" gives 0.
     */
    private int getIndexForName(String specialSectionItemName) {
        int cnter = 0;
        for (SpecialSectionItem ssi: mSpecialSectionItems) {
            if (ssi.getName().toLowerCase(Locale.US).equals(specialSectionItemName.toLowerCase(Locale.US))) {
                return cnter;
            }
            cnter++;
        }
        return 0;
    }

    public static SpecialSectionItemPagerFragment newInstance(ArrayList<SpecialSectionItem> specialSectionItems, String specialSectionItemName) {
        SpecialSectionItemPagerFragment specialSectionItemPagerFragment = new SpecialSectionItemPagerFragment();
        Bundle args = new Bundle();
        // These fixed keys are the ones onCreate reads back. The list is stored as Parcelables,
        // which is why SpecialSectionItem implements that interface.
        args.putParcelableArrayList("k_special_section_items", specialSectionItems);
        args.putString("k_special_section_item_name", specialSectionItemName);
        specialSectionItemPagerFragment.setArguments(args);
        return specialSectionItemPagerFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        try {
            ArrayList<SpecialSectionItem> specialSectionItems = args.getParcelableArrayList("k_special_section_items");
            // Each item is cloned, so the pages work on their own objects rather than the ones
            // held in the arguments bundle.
            this.mSpecialSectionItems = new ArrayList<SpecialSectionItem>();
            for (SpecialSectionItem specialSectionItem: specialSectionItems) {
                try {
                    this.mSpecialSectionItems.add(specialSectionItem.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            mSelectedSpecialSectionName = args.getString("k_special_section_item_name");
        } catch (BadParcelableException e) {
            this.mSpecialSectionItems = new ArrayList<SpecialSectionItem>();
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
        // Registers for options-menu callbacks; onCreateOptionsMenu only defers to the base class.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content_pager, container, false);
        mSpecialSectionItemViewPager = (ViewPager) view.findViewById(R.id.vpPager);
        // The child manager ties the page fragments to this fragment's lifecycle. The adapter
        // shares mSpecialSectionItems rather than a copy.
        mSpecialSectionItemPagerAdapter = new SpecialSectionItemPagerAdapter(getChildFragmentManager(), mSpecialSectionItems);
        mSpecialSectionItemViewPager.setAdapter(mSpecialSectionItemPagerAdapter);
        mSpecialSectionItemViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mInitialCreate) {
                }
            }
            @Override
            public void onPageSelected(int position) {
                // The same call is made once after the view is built and again on every page
                // selection.
                UIUtilities.getAdKey(getActivity());
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Runs after the adapter is set, so the index refers to its pages; a name with no match
        // lands on the first page.
        int mSelectedSpecialSectionIndex = getIndexForName(this.mSelectedSpecialSectionName);
        mSpecialSectionItemViewPager.setCurrentItem(mSelectedSpecialSectionIndex);
        this.mInitialCreate = true;
        // The call is only made while the fragment is attached, when getActivity refers to the
        // host.
        if (this.isAdded()) {
            UIUtilities.getAdKey(getActivity());
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Drops the adapter reference on destroy; onCreateView builds a new adapter each time it
        // runs.
        mSpecialSectionItemPagerAdapter = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
