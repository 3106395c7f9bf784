/*
 * Pager adapter that makes one fragment per FrontPageItem: a cached SpecialSectionPageFragment for
 * SPECIAL pages and a new FrontPageFragment for every other type. getItemPosition decides which
 * pages are rebuilt after notifyDataSetChanged, such as when setFrontPageItems swaps the list.
 * Special-section page-view tracking requested before that fragment exists is remembered in a flag
 * and run when getItem creates it.
 */
package com.ixrovex.universalnews.frontpages;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.ixrovex.universalnews.BusyFragment;
import com.ixrovex.universalnews.specialsection.SpecialSectionPageFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FrontPagerAdapter extends FragmentStatePagerAdapter {
  private ArrayList<FrontPageItem> mFrontPageItems;
  boolean trackSpecialSection = false;

  SpecialSectionPageFragment jGoldPageFragment;

  Map<Integer, String> mPrevPositionMap = new HashMap<>();

  /**
   * The list used is the caller's own list, not a copy; the first ArrayList is replaced
   * immediately.
   */
  public FrontPagerAdapter(FragmentManager fm, ArrayList<FrontPageItem> items) {
    super(fm);
    mFrontPageItems = new ArrayList<>();
    mFrontPageItems = items;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    Fragment fragment = (Fragment) object;
    // Only fragments still added to the manager are passed to the superclass for removal and state
    // saving.
    if (fragment.isAdded()) {
      super.destroyItem(container, position, object);
    }
  }

  @Override
  public int getCount() {
    return mFrontPageItems.size();
  }

  @Override
  public Fragment getItem(int position) {
    switch (mFrontPageItems.get(position).getPageType()) {
      case SPECIAL:
        // A single instance serves every SPECIAL position, so it is created once and reused.
        if (jGoldPageFragment == null) {
          jGoldPageFragment = SpecialSectionPageFragment.newInstance(getItemData(position));
          if (jGoldPageFragment.getFrontPageItem() != null) {
            mPrevPositionMap.put(position, jGoldPageFragment.getFrontPageItem().getId());
          }
          if (trackSpecialSection) {
            trackSpecialSection = false;
            trackSpecialSectionCurrentPage();
          }
        }
        return jGoldPageFragment;
    }
    FrontPageFragment frontPageFragment = FrontPageFragment.newInstance(getItemData(position));
    if (frontPageFragment.getFrontPageItem() != null) {
      mPrevPositionMap.put(position, frontPageFragment.getFrontPageItem().getId());
    }
    return frontPageFragment;
  }
  @Override
  public int getItemPosition(Object object) {

    // A FrontPageFragment hosted in a FrontPagerFragment is kept only if its item still sits at
    // the pager's current position. For example, an item now at index 3 while the current page is
    // 2 returns POSITION_NONE and is recreated, while the visible page stays. A FrontPageFragment
    // whose parent is not a FrontPagerFragment falls through to POSITION_UNCHANGED.
    if (object instanceof FrontPageFragment) {
      FrontPageFragment fragment = (FrontPageFragment) object;
      int position = getItemIndex(fragment.getFrontPageItem());
      Fragment parentFragment = fragment.getParentFragment();
      if(parentFragment instanceof FrontPagerFragment) {
        FrontPagerFragment frontPagerFragment = (FrontPagerFragment) parentFragment;
          /* don't reload the currently active fragment*/
        final int currentPosition = frontPagerFragment.getCurrentPosition();
        return position == -1 || position != currentPosition ? POSITION_NONE : POSITION_UNCHANGED;
      }
    }

    if (!(object instanceof BusyFragment)) {
      return POSITION_UNCHANGED;
    }
    return POSITION_NONE; // Busy placeholders are always replaced
  }

  @Override
  public CharSequence getPageTitle(int position) {
    FrontPageItem item = mFrontPageItems.get(position);
    return item.getPageType() == FrontPageItem.PageType.TAXONOMY ? item.getTaxonomyItem().getName()
        : item.getSectionItem().getName();
  }

  @Override
  public void restoreState(Parcelable state, ClassLoader loader) {
    notifyDataSetChanged();
  }


  public void setFrontPageItems(ArrayList<FrontPageItem> items) {
    mFrontPageItems = items;
    notifyDataSetChanged();
  }

  public void trackSpecialSectionCurrentPage() {
    if (jGoldPageFragment != null) {
      jGoldPageFragment.trackCurrentSpecialSectionFrontPageView();
    }
    else {
      trackSpecialSection = true;
    }
  }

  public void handleLocationPermissionGranted() {
    if (jGoldPageFragment != null) {
      jGoldPageFragment.handleLocationPermissionGranted();
    }
  }

  /**
   * Matches ids case-insensitively and returns -1 when no item matches.
   */
  public int getItemIndex(FrontPageItem frontPageItem) {
    for (int i = 0; i < mFrontPageItems.size(); i++) {
      if (mFrontPageItems.get(i).getId().equalsIgnoreCase(frontPageItem.getId()))
        return i;
    }
    return -1;
  }

  /**
   * Returns null when the list is null or the position is past its end.
   */
  public FrontPageItem getItemData(int position) {
    FrontPageItem retval = null;
    if (mFrontPageItems != null) {
      if (position < mFrontPageItems.size()) {
        retval = mFrontPageItems.get(position);
      }
    }
    return retval;
  }
}
