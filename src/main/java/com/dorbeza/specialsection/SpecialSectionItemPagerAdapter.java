/*
 * Supplies a ViewPager with one page fragment per item in a shared list, building each page
 * through SpecialSectionItemFragment.newInstance and adding its index to the page's arguments
 * under "page". Created pages are remembered by position in a sparse array until destroyItem drops
 * them, and getItem returns the remembered page when one exists. The list is held by reference, so
 * getCount reports whatever size the owning fragment's list currently has.
 */
package com.dorbeza.specialsection;

import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class SpecialSectionItemPagerAdapter extends FragmentStatePagerAdapter {
    String TAG = "SpecialSectionItemPagerAdapter";
    /**
     * Keyed by page position; an entry lives from getItem until destroyItem for that position.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
    private ArrayList<SpecialSectionItem> specialSectionItems;

    SpecialSectionItemPagerAdapter(FragmentManager fragmentManager, ArrayList<SpecialSectionItem> specialSectionItems) {
        super(fragmentManager);
        this.specialSectionItems = specialSectionItems;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Forgets the position first, then lets the state adapter save and remove the fragment
        // only if it is still attached to its manager.
        registeredFragments.remove(position);
        if (((Fragment) object).isAdded()) {
            super.destroyItem(container, position, object);
        }
    }

    @Override
    public int getCount() {
        return specialSectionItems.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Out-of-range positions or a missing list return null instead of throwing; with 3 items,
        // only positions 0 to 2 build a page.
        if (position < 0 || specialSectionItems == null || position > specialSectionItems.size() - 1) {
            return null;
        }
        Fragment returnFragment = SpecialSectionItemFragment.newInstance(specialSectionItems.get(position));
        returnFragment.getArguments().putInt("page", position);
        // If this position is already registered, the earlier fragment is returned and the one
        // just built is discarded.
        if (registeredFragments.indexOfKey(position) >= 0) {
            return registeredFragments.get(position);
        }
        registeredFragments.put(position, returnFragment);
        return returnFragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager remove this page on notifyDataSetChanged and ask for it
        // again; every other page keeps its place.
        if (object instanceof BusyFragment) {
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // Super reclaims the page fragments restored by the manager. The pager then
        // refreshes from the current list.
        super.restoreState(state, loader);
        notifyDataSetChanged();
    }

}
