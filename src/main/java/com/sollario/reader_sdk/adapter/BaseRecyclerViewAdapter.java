/*
 * Adapts a list of items to RecyclerView rows and tracks a multi-selection keyed by row position.
 * onCreateViewHolder inflates the layout the subclass picks for the view type, asks the subclass
 * for a holder, and then wires its listeners. A long press toggles the selection of the row whose
 * position is stored in the view's tag, then hands the event to the caller's long-click listener.
 * Fonts come from the shared styling manager at construction. Many methods catch any Throwable and
 * report it through ReaderManager.reportError instead of throwing.
 */
package com.sollario.reader_sdk.adapter;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.viewholders.BaseRecyclerViewVH;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerViewAdapter <T, S extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<S>
{
	private static final String TAG = BaseRecyclerViewAdapter.class.getSimpleName();

	protected List<T> mList;
	protected OnClickListener mItemClickListener;
	/**
	 * Only the two-listener constructor builds this. setListeners installs it on every row, so
	 * with the other constructors rows get no long-click handler and long-press selection is off.
	 */
	protected OnLongClickListener mInternalLongClickListener;
	/**
	 * The caller's handler runs after the selection toggle, and its return value becomes the
	 * result of the long press.
	 */
	protected OnLongClickListener mItemLongClickListener;
	protected Typeface mPrimaryFont;
	protected Typeface mSecondaryFont;
	protected Handler mHandler;
	public boolean mIsVisible = true;

	protected int mSelectionColour;
	/**
	 * Only true values are stored, because selectItem deletes a position rather than storing
	 * false. As a result, size() equals the number of selected rows.
	 */
	protected SparseBooleanArray mSelectedItems;
	protected int mTextColour = 0;

	public BaseRecyclerViewAdapter() {
		super();
		init();
	}

	public BaseRecyclerViewAdapter(final OnClickListener itemClickListener) {
		super();
		try
		{
			this.mItemClickListener = itemClickListener;
			init();
		}
		catch (Throwable tr)
		{
			ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			ex.setInternalException(tr);
			ReaderManager.reportError(ex);
		}
	}

	public BaseRecyclerViewAdapter(final OnClickListener itemClickListener, final OnLongClickListener longClickListener) {
		super();
		try
		{
			this.mItemClickListener = itemClickListener;
			// Reads the row position from the R.id.tag_metaPosition tag. Without an Integer tag
			// the selection is left alone, but the caller's listener still runs. Example: for tag
			// 3 with nothing selected, position 3 is stored and row 3 is rebound.
			mInternalLongClickListener = v -> {
				try
				{
					Object objPosition = v.getTag(R.id.tag_metaPosition);

					if (objPosition instanceof Integer)
					{
						selectItem((Integer) objPosition);
					}

					if (mItemLongClickListener != null)
					{
						return mItemLongClickListener.onLongClick(v);
					}
				}
				catch (Throwable tr)
				{
					ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
					ex.setInternalException(tr);
					ReaderManager.reportError(ex);
				}
				// Reached when there is no caller listener or when an error was caught, so the
				// long press counts as unhandled.
				return false;
			};
			this.mItemLongClickListener = longClickListener;

			init();
		}
		catch (Throwable tr)
		{
			ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			ex.setInternalException(tr);
			ReaderManager.reportError(ex);
		}
	}

	/**
	 * Called from every constructor. The handler and the selection map are created before the font
	 * lookup, so a styling failure still leaves both usable, with the fonts left unset.
	 */
	private void init() {
		mHandler = new Handler(Looper.getMainLooper());
		mSelectedItems = new SparseBooleanArray();
		try {
			mPrimaryFont = ReaderManagerInstance.getInstance().getStylingManager().getPrimaryFont();
			mSecondaryFont = ReaderManagerInstance.getInstance().getStylingManager().getSecondaryFont();
		}
		catch (Throwable tr)
		{
			ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			ex.setInternalException(tr);
			ReaderManager.reportError(ex);
		}
	}
	
	/**
	 * Every row is rebound because any of them may have been drawn as selected.
	 */
	public void cancelSelections () {
		try
		{
			mSelectedItems.clear();
			notifyDataSetChanged();
		}
		catch (Throwable tr)
		{
			ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			ex.setInternalException(tr);
			ReaderManager.reportError(ex);
		}
	}
	
	public int getItemCount()
	{
		int count = 0;
		if (mList != null && mList.size() > 0) {
			count = mList.size();
		}
		return count;
	}

	public abstract int getItemViewType(int position);
	
	public List<T> getItems () {
		return mList;
	}

	public abstract int getLayout(int viewType);

	/**
	 * Returns null, not an empty list, when the list is null or empty or nothing is selected.
	 * Items come out in ascending position order because SparseBooleanArray keys are sorted; for
	 * example, selections 5 and 2 give item 2 and then item 5. A stored position at or past the
	 * list size makes mList.get throw.
	 */
	public List<T> getSelection() {
		List<T> objects = null;
		if (mList != null) {
			if (mList.size() > 0) {
				int totalSelections = mSelectedItems.size();
				if (totalSelections > 0) {
					objects = new ArrayList<>();
					for (int i = 0; i < totalSelections; i++) {
						objects.add(mList.get(mSelectedItems.keyAt(i)));
					}
				}
			}
		}
		return objects;
	}
	
	protected abstract S getViewHolder(View view, int viewType);
	
	/**
	 * Drops every pending post on the main-thread handler and clears the field, so any later use
	 * of mHandler has to check for null.
	 */
	public void onAdapterDestroyed()
	{
		try
		{
			if(mHandler != null)
			{
				mHandler.removeCallbacksAndMessages(null);
				mHandler = null;
			}
		}
		catch (Throwable tr)
		{
			ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			ex.setInternalException(tr);
			ReaderManager.reportError(ex);
		}
	}

	/**
	 * Listeners are wired once per holder here rather than on each bind, so they stay with the
	 * holder through recycling.
	 */
	public S onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
		S vh = getViewHolder(view, viewType);

		setListeners(vh);

		return vh;
	}

	@Override
	public void onViewRecycled(S holder) {
		super.onViewRecycled(holder);
		try {
			// Only holders derived from BaseRecyclerViewVH get the recycle hook.
			if (holder instanceof BaseRecyclerViewVH) {
				((BaseRecyclerViewVH) holder).recycleViewHolder();
			}
		}
		catch (Throwable tr)
		{
			ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			ex.setInternalException(tr);
			ReaderManager.reportError(ex);
		}
	}

	/**
	 * The same value serves as the selection key and as the adapter position to rebind. Calling
	 * this twice with 4 leaves row 4 unselected.
	 */
	public void selectItem(int metaPosition) {
		try
		{
			if (mSelectedItems.get(metaPosition)) {
				mSelectedItems.delete(metaPosition);
			} else {
				mSelectedItems.put(metaPosition, true);
			}
			notifyItemChanged(metaPosition);
		}
		catch (Throwable tr)
		{
			ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			ex.setInternalException(tr);
			ReaderManager.reportError(ex);
		}
	}

	public void setItemClickListener(final OnClickListener itemClickListener)
	{
		this.mItemClickListener = itemClickListener;
	}
	
	/**
	 * Only the reference is swapped. RecyclerView is not notified and selections are kept, so
	 * stored positions refer to the new list.
	 */
	public void setItems(List<T> items) {
		try
		{
			this.mList = items;
		}
		catch (Throwable tr)
		{
			ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			ex.setInternalException(tr);
			ReaderManager.reportError(ex);
		}
	}
	
	public void setListeners (S vh)
	{
		try
		{
			// A holder that implements OnClickListener handles its own row clicks;
			// mItemClickListener is not attached here.
			if (vh instanceof OnClickListener) {
				vh.itemView.setOnClickListener((OnClickListener) vh);
			}
			vh.itemView.setOnLongClickListener(mInternalLongClickListener);
		}
		catch (Throwable tr)
		{
			ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			ex.setInternalException(tr);
			ReaderManager.reportError(ex);
		}
	}

	public void setSelectionColour (int colour){
		mSelectionColour = colour;
	}

	public void setTextColour(int colour)
	{
		mTextColour = colour;
	}
}
