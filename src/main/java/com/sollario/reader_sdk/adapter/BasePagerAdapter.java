/*
 * Pages are counted from the contents list when one is set, and otherwise from the parent
 * adapter's count of cached fragments. Subclasses put their setup in init().
 */
package com.sollario.reader_sdk.adapter;

import androidx.fragment.app.FragmentManager;

import java.util.List;

public abstract class BasePagerAdapter<T, L extends List<T>> extends FragmentPagerAdapter
{
	private static final String TAG = BasePagerAdapter.class.getSimpleName();

	protected L mContents;

	public BasePagerAdapter(FragmentManager fm, L contents, int behaviour)
	{
		super(fm, behaviour);
		mContents = contents;
		init();
	}
	public BasePagerAdapter(FragmentManager fm, L contents)
	{
		this(fm, contents, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
	}
	
	public BasePagerAdapter(FragmentManager fm)
	{
		super(fm);
		init();
	}

	/**
	 * Runs from each constructor after mContents is assigned. The FragmentManager-only constructor
	 * leaves mContents null. Subclass field initializers have not yet run when this is called.
	 */
	protected void init() {
	}
	
	public L getContents()
	{
		return mContents;
	}

	public int getCount() {
		//fall back to the number of cached fragments when there are no contents
		int count = super.getCount();
		if (mContents != null)
		{
			count = mContents.size();
		}
		return count;
	}
	
	public void setContents(L items)
	{
		mContents = items;
	}
}
