/*
 * Supplies one SpecialSectionItemFragment per item to a ViewPager. Fragments created for each
 * position are cached in a SparseArray until the pager destroys them. Fragments that are
 * BusyFragment instances are reported as gone, so the pager rebuilds them.
 */
package com.ixrovex.universalnews.specialsection;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.cyvarix.next.data.dataobjects.SpecialSectionItem;
import com.ixrovex.universalnews.BusyFragment;

import java.util.ArrayList;

public class SpecialSectionItemPagerAdapter extends FragmentStatePagerAdapter {

    String TAG = SpecialSectionItemPagerAdapter.class.getSimpleName();

    /**
     * Keyed by page position. destroyItem clears an entry, and getItem fills it.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

    private ArrayList<SpecialSectionItem> specialSectionItems;


    public SpecialSectionItemPagerAdapter(FragmentManager fm, ArrayList<SpecialSectionItem> specialSectionItems) {
        super(fm);
        this.specialSectionItems = specialSectionItems;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        //destroy current fragment from memory
        registeredFragments.remove(position);
        if(((Fragment)object).isAdded()) {
            super.destroyItem(container, position, object);
        }
    }

    @Override
    public int getCount() {
        return specialSectionItems.size();
    }

    // Returns the fragment to display for that page
    @Override
    public Fragment getItem(int position) {
            Fragment result = null;

            // Positions outside 0 to size-1, or a missing list, return null.
            if (position >= 0 && specialSectionItems != null && position <= specialSectionItems.size() -1) {
                result = SpecialSectionItemFragment.newInstance(specialSectionItems.get(position));
                result.getArguments().putInt("page", position);
                // A new fragment is always built first, but if one is already cached for this
                // position the cached one is returned instead and the new one is dropped.
                if (registeredFragments.indexOfKey(position) >= 0) {
                    result = registeredFragments.get(position);
                }
                else {
                    registeredFragments.put(position, result);
                }
            }
            return result;
    }

    @Override
    public int getItemPosition(Object object) {
        if (object instanceof BusyFragment) {
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // The superclass restoreState is not called, so saved fragment states are not reapplied;
        // the pager only refreshes from the current item list.
        notifyDataSetChanged();
    }
}
