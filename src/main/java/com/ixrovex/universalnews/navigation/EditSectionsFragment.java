/*
 * Loads the front page items asynchronously into mFrontPageItems and shows them in a drag-sortable
 * list. Each row's checkbox either toggles the item's visibility or, for topic rows, unfollows the
 * topic and offers an undo snackbar. Drops reorder that same list in place, and the adapter reads
 * straight from it. Once loading has finished, onPause passes the enabled items to the activity
 * callbacks, reports a customization event if the id set differs from the snapshot taken at load,
 * and persists the order. onAttach must run before onCreateView, which uses App.
 */
package com.ixrovex.universalnews.navigation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.ct.R;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.data.dataobjects.TaxonomyItem;
import com.cyvarix.next.interfaces.CompletionListener;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.BaseActivity;
import com.ixrovex.universalnews.MainCallbacks;

import java.util.ArrayList;
import java.util.List;

public class EditSectionsFragment extends Fragment {

	/**
	 * The minimum number of sections the user can have visible
	 */
	private final int MIN_VISIBLE_ITEMS = 1;
	
	// *** Variables ***
	
	private UniversalNewsApplication App;
	
	/**
	 * Contains all the items displayed in the section list view.
	 */
	private List<FrontPageItem> mFrontPageItems = new ArrayList<FrontPageItem>();

    /**
     * Contains all the items displayed in the section list when fragment was opened
     */
    private List<FrontPageItem> mStartFrontPageItems = new ArrayList<FrontPageItem>();

    /**
     * Contains all visible items in the section list view.
     */
    private ArrayList<FrontPageItem> mOrderedVisibleFrontPageItems = new ArrayList<FrontPageItem>();

    /**
     * Rebuilds and returns the shared mOrderedVisibleFrontPageItems field itself, so each call
     * overwrites the previous result and any caller holding the returned list sees it change.
     * Input order is kept: [A(on), B(off), C(on)] gives [A, C].
     */
    private ArrayList<FrontPageItem> getVisibleFrontPageItems(List<FrontPageItem> frontPageItems) {
        mOrderedVisibleFrontPageItems.clear();
        for (FrontPageItem frontPageItem : frontPageItems) {
            if (frontPageItem.isEnabled()) {
                mOrderedVisibleFrontPageItems.add(frontPageItem);
            }
        }
        return mOrderedVisibleFrontPageItems;
    }
	
	/**
	 * The adapter for the front page item list view.
	 */
	private Adapter mSectionsAdapter;
	
	/**
	 * Callbacks used by the Main Activity
	 */
	private MainCallbacks mCallbacks;

	/**
	 * Progress bar to indicate when data is being loaded.
	 */
	private ProgressBar mProgressBar;

	
	// *** Constructors ***
	
	public EditSectionsFragment() {
	}
	
	public static EditSectionsFragment newInstance() { 
		return new EditSectionsFragment();
	}
	
	
	// *** Lifecycle Methods ***
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts are in one try, so the activity's application must be a
        // UniversalNewsApplication and the activity must implement MainCallbacks, or attaching
        // fails at once rather than later in onPause.
        try {
            App = (UniversalNewsApplication)activity.getApplication();
            mCallbacks = (MainCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement MainCallbacks.");
        }
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((BaseActivity)getActivity()).hideToolbarLogo();
		View rootView = inflater.inflate(R.layout.fragment_navigation_drawer_edit_sections, container, false);
		
		// Progress Bar
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_front_items);
		// The bar stays visible until the load callback runs, and onPause treats its visibility as
		// the flag for whether data has arrived, so nothing is reported or persisted before then.
		mProgressBar.setVisibility(View.VISIBLE);
		
		// get front page items
		App.getDataManager().getFrontPageItems(false, new CompletionListener() {
			
			@Override
			public void onCompletion(boolean isSuccess, Object data) {
				// On failure both lists are left unchanged, but the bar is still hidden below,
				// which lets onPause go through its save path.
				if (isSuccess) {
					mFrontPageItems.clear();
					mFrontPageItems.addAll((ArrayList<FrontPageItem>)data);
                    // Snapshot of the loaded items, compared in onPause against the edited list to
                    // decide whether a customization event is tracked.
                    mStartFrontPageItems.addAll((ArrayList<FrontPageItem>)data);
				}


				mProgressBar.setVisibility(View.GONE);
				
				// update the listview
				mSectionsAdapter.notifyDataSetChanged();
			}
		});
		
		DragSortListView listView = (DragSortListView) rootView.findViewById(R.id.edit_section_list_view);
		
		mSectionsAdapter = new Adapter(getActivity());
		listView.setAdapter(mSectionsAdapter);
		// A drop reorders mFrontPageItems through onDrop, which the adapter then redraws from.
		listView.setDropListener(onDrop);
		
		// set the DragSortController
		DragSortController controller = new DragSortController(listView);
		// Dragging starts only from the row's handle view, which the adapter binds to
		// holder.imageView.
		controller.setDragHandleId(R.id.nav_drag_handle);
		controller.setDragInitMode(0);
		listView.setFloatViewManager(controller);
		listView.setOnTouchListener(controller);
		
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Skipped while loading is still shown, so a pause before data arrives does not persist an
		// empty list.
		if (mProgressBar.getVisibility() != View.VISIBLE) {
			mCallbacks.onFrontPagesUpdated(getVisibleFrontPageItems(mFrontPageItems));
			// The two id sets are compared by their string forms; only a difference triggers
			// tracking, while persisting the order runs whenever loading has finished.
			if (!App.getDataManager().getStringSetIds(mFrontPageItems).toString()
                    .equals(App.getDataManager().getStringSetIds(mStartFrontPageItems).toString())) {
				String masterId = "";
				// With no signed-on consumer the master id is left as the empty string set above.
				if (AuthManager.Instance.getSignOnConsumer(App) != null) {
					masterId = AuthManager.Instance.getSignOnConsumer(App).getMasterId();
				}
				OmnitureAnalytics.getSingleInstance().trackNavCustomizationAction(App, AuthManager.Instance.isLoggedIn(), masterId);
			}
			App.getDataManager().persistFrontPageItemsOrder(mFrontPageItems);
		}
	}
	
	
	// *** Listeners ***
	
	/**
	 *  For when an item in the DragSortListView is dropped (after being dragged)
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		
		@Override
		public void drop(int from, int to) {
			// Moves the item within the backing list. Dragging from 0 to 2 on [A, B, C] first
			// removes A, leaving [B, C], then inserts it at 2, giving [B, C, A].
			if (from != to) {
				FrontPageItem item = mFrontPageItems.get(from);
				mFrontPageItems.remove(from);
				mFrontPageItems.add(to, item);
				mSectionsAdapter.notifyDataSetChanged();
			}
		}
	};
	
	
	// *** Adapter ***
	
	public class Adapter extends BaseAdapter {
		
		private Context mContext;
		
		public Adapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return mFrontPageItems.size();
		}

		@Override
		public FrontPageItem getItem(int position) {
			return mFrontPageItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, so an item's id changes whenever rows are moved or removed.
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {	
			
			ViewHolder holder;
			
			// Rows are recycled: a new row is inflated only when none is passed in, and its child
			// views are cached in a ViewHolder stored as the row's tag.
			if (view == null) {
				LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(R.layout.nav_sections_row, null);
				
				holder = new ViewHolder();
				holder.checkBox = (CheckBox) view.findViewById(R.id.nav_sections_checkBox);
				holder.textView = (TextView) view.findViewById(R.id.nav_sections_text);
				holder.imageView = (ImageView) view.findViewById(R.id.nav_drag_handle);
				
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			switch(mFrontPageItems.get(position).getPageType()) {
			case SPECIAL:
			case SECTION:
            case SAVED:
				// The old listener is cleared before setChecked so that rebinding a recycled row
				// does not fire the listener left from the row it showed before.
				holder.checkBox.setOnCheckedChangeListener(null);
				holder.checkBox.setChecked(mFrontPageItems.get(position).isEnabled());
				holder.checkBox.setButtonDrawable(R.drawable.checkbox_section_selector);
				holder.textView.setTextColor(getResources().getColor(android.R.color.black));
				holder.textView.setText(mFrontPageItems.get(position).getName());
				break;
			case TAXONOMY:
				holder.checkBox.setOnCheckedChangeListener(null);
				holder.checkBox.setChecked(mFrontPageItems.get(position).isEnabled());
				holder.checkBox.setButtonDrawable(R.drawable.checkbox_following);
				holder.textView.setTextColor(getResources().getColor(R.color.followed_topic));
				holder.textView.setText(mFrontPageItems.get(position).getName());
				break;
			}
			
			// The page type is stored on the checkbox and read back in the listener to choose
			// between toggling visibility and unfollowing.
			holder.checkBox.setTag(mFrontPageItems.get(position).getPageType());
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					// Reflects the state before this click, because setEnabled runs only in the
					// else branch below.
					List<FrontPageItem> enabledItems = getVisibleFrontPageItems(mFrontPageItems);
					
					// don't let the user change the only remaining visible item
					if (enabledItems.size() == MIN_VISIBLE_ITEMS && enabledItems.get(0).equals(mFrontPageItems.get(position))) {
						Toast.makeText(getActivity().getBaseContext(), 
								getResources().getString(R.string.err_message_edit_section), 
								Toast.LENGTH_SHORT).show();
						// Puts the checkbox back to its previous state so the last visible item
						// stays checked.
						buttonView.setChecked(!isChecked);
					} else {
						// *** Save the section if it isn't a Taxonomy Item ***
                        if (buttonView.getTag().equals(FrontPageItem.PageType.SECTION) ||
                                buttonView.getTag().equals(FrontPageItem.PageType.SAVED) ||
                                buttonView.getTag().equals(FrontPageItem.PageType.SPECIAL)) {
							// Only these three types change the enabled flag; a topic row's flag
							// is left alone because the row is removed instead.
							mFrontPageItems.get(position).setEnabled(isChecked);
						}
						
						// *** Remove the TaxonomyItem from the list ***
						if (buttonView.getTag().equals(FrontPageItem.PageType.TAXONOMY)) {
							
							final TaxonomyItem tx = mFrontPageItems.get(position).getTaxonomyItem();
							
							// The topic follow action is tracked only when the topic is not marked
							// saved.
							if (!tx.isSaved()) {
								final String masterId = AuthManager.Instance.getMasterId(mContext);
								
								OmnitureAnalytics.getSingleInstance().trackTopicFollowAction(mContext, tx.getName(), null, 
										AuthManager.Instance.isLoggedIn(), masterId);
							}
							
							// The row disappears at once; position is the final value captured
							// when the row was bound.
							mFrontPageItems.remove(position);
							
							App.getTopicManager().unfollow(tx);
							mSectionsAdapter.notifyDataSetChanged();
							
							Snackbar.make(buttonView, "Unfollowed", Snackbar.LENGTH_LONG)
							.setAction("UNDO", new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Undo reinserts a new FrontPageItem wrapping the same topic
									// at the captured position and follows the topic again.
									mFrontPageItems.add(position, new FrontPageItem(tx));
									App.getTopicManager().follow(tx);
									mSectionsAdapter.notifyDataSetChanged();
								}
							})
							.show();
						}
					}
				}
			});
			
			return view;
		}
		
		/**
		 * Caches a row's child views so a recycled row is rebound without looking them up again.
		 */
		private class ViewHolder {
			public CheckBox checkBox;
			public TextView textView;
			public ImageView imageView;
		}
		
	}

}
