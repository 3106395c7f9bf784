/*
 * Builds on FragmentStatePagerAdapter by caching, per position, each fragment it creates and
 * counting pages by the size of that cache. getItem returns the cached fragment or has the
 * subclass make one and caches it. destroyItem removes the position from the fragment cache and
 * from fragmentIds before the parent destroys the fragment. getItemPosition maps content fragments
 * back to positions through fragmentIds, and no state is saved because saveState returns null.
 */
package com.sollario.reader_sdk.adapter;

import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.fragment.BaseContentFragment;
import com.sollario.reader_sdk.util.PSUtils;

public abstract class FragmentPagerAdapter extends FragmentStatePagerAdapter
{
	private static final String TAG = "PS_FragmentPagerAdapter";

	private FragmentManager fragmentManager;
	private SparseArray<Fragment> fragments;
	/**
	 * Maps a position to a content id. Nothing in this class adds entries; getItemPosition reads
	 * it and destroyItem removes from it.
	 */
	protected SparseArray<String> fragmentIds = new SparseArray<>();

	public FragmentPagerAdapter(FragmentManager fm) {
		this(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
	}

     public FragmentPagerAdapter(FragmentManager fm, int behavior)
     {
         super(fm, behavior);
         fragmentManager = fm;
         fragments = new SparseArray<>();
     }

	/**
	 * Checks whether a fragment is valid.
	 * Always valid by default; subclasses may override.
	 */
	protected boolean checkValidFrag(Fragment fragment)
	{
		return true;
	}

	/**
	 * Errors in the cache cleanup are only printed, so the parent's destroyItem still runs.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		try {
			if(fragments != null)
				fragments.remove(position);
			if(fragmentIds != null)
				fragmentIds.remove(position);
		}catch (Throwable tr){
			tr.printStackTrace();
		}
		super.destroyItem(container, position, object);
	}

	/**
	 * Counts cached fragments, so the count is 0 until getItem has created some and again after
	 * onDestroy.
	 */
	@Override
     public int getCount()
     {
         int count = 0;
         if (fragments != null) {
             count = fragments.size();
         }
         return count;
     }

     public Fragment getExistingFragment(int position)
     {
         if (fragments != null && isInRange(position)) {
             return fragments.get(position);
         } else {
             return null;
         }
     }

     public SparseArray<Fragment> getFragments()
     {
         return fragments;
     }
     
	/**
	 * Example: the first call for position 2 runs makeFragment(2) and caches the result. Later
	 * calls return that same instance until destroyItem removes position 2.
	 */
	@Override
     public Fragment getItem(int position)
     {
         Fragment fragment = getExistingFragment(position);
         if (fragment == null)
         {
             fragment = makeFragment(position);
             fragments.put(position, fragment);
         }
         return fragment;
     }
	
     /**
      * For a BaseContentFragment, the first fragmentIds key whose value equals its content id is
      * returned; with no match, POSITION_NONE makes the pager drop it. Example: with 0 mapped to
      * "a" and 1 to "b", a fragment with id "b" gives 1. Other objects use the parent's answer,
      * which is POSITION_UNCHANGED by default.
      */
     @Override
	public int getItemPosition(Object object)
     {
		 int position;
		 String method;
		 if (object instanceof BaseContentFragment) {
			 method = ((BaseContentFragment) object).getContentId();
			 position = -1;
			 for (int i = 0; i < fragmentIds.size(); i++) {
				 if (TextUtils.equals(fragmentIds.valueAt(i), method)) {
					 position = fragmentIds.keyAt(i);
					 break;
				 }
			 }
			 if (position < 0) {
				 position = POSITION_NONE;
			 }
		 } else {
			 method = "super";
			 position = super.getItemPosition(object);
		 }
		 Log.d(TAG, method + ", getItemPosition: " + position);
         return position;
     }
     
	public boolean isInRange(final int position)
	{
		return (fragments != null && fragments.indexOfKey(position) > -1);
	}
	
	/**
	 * The object is cast without a check, so anything passed here must be a Fragment.
	 */
	public boolean isViewFromObject(View view, Object object)
     {
		 return ((Fragment) object).getView() == view;
     }

     public abstract Fragment makeFragment(int position);

	/**
	 * After this, getCount reports 0 and getExistingFragment returns null.
	 */
	public void onDestroy()
	{
		if(fragmentIds != null)
		{
			fragmentIds.clear();
			fragmentIds = null;
		}

		if(fragments != null)
		{
			fragments.clear();
			fragments = null;
		}

		fragmentManager = null;
	}

	/**
	 * Restore failures are swallowed and reported only when PSUtils.isDebug() is true.
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader)
	{
		try
		{
			super.restoreState(state, loader);
		}
		catch (Throwable tr)
		{
			if(PSUtils.isDebug()) {
				ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
				ex.setInternalException(tr);
				ReaderManager.reportError(ex);
			}
		}

	}

	@Override
	public Parcelable saveState()
	{
		// Because nothing is saved, restoreState has nothing from this adapter to restore after
		// recreation.
		return null; //don't save state
	}
}
