/*
 * Shows special-section items as ranked pins on a Google map, with an overlay card for the pin the
 * user picks. Item lists come in through notifyDataChanged or the map-ready callback and are
 * redrawn by applyDataChanges. That method swaps the stored list on a background thread and posts
 * the map clearing and marker adds to a main-thread Handler. Marker clicks recolor pins and fill
 * the card through setCardData, and the selected item's name is kept in shared preferences so a
 * redraw highlights it again. All state sits in static fields that onCreate must fill before the
 * other methods run.
 */
package com.dorbeza.specialsection;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.AndroidxSupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.ui.IconGenerator;
import com.dorbeza.LatApp;
import com.dorbeza.R;
import com.dorbeza.config.AppConfig;
import com.selrator.IMainApp;
import com.selrator.config.DefaultConfigManager;
import com.evrerel.adsinf.AdsConfig;
import com.lorvalor.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

/**
 * Every field except mContainer is static, so static helpers and map callbacks reach the newest
 * instance through mFragment; creating another instance overwrites the shared state.
 */
public class SpecialSectionMapFragment extends Fragment {

	/**
	 * Null until onMapReady and again after onDestroy; drawing code checks it, including inside
	 * posted runnables that may run after destruction.
	 */
	private static GoogleMap mMap;
	/**
	 * Set in onCreate; static helpers use it for the activity, resources, string formatting and
	 * the parent fragment.
	 */
	private static Fragment mFragment;
	/**
	 * Set by a marker click or by the redraw that adds the selected item's pin; cleared by a map
	 * click and at the start of each redraw, since map.clear removes the old marker.
	 */
	private static Marker mSelectedMarker;
	private static Marker mUserPositionMarker;
	private static View mRootView;
	/**
	 * Matched to items by name only, and drawn with the selected pin drawable.
	 */
	private static SpecialSectionItem mSelectedSpecialSectionItem;
	/**
	 * Created in onCreate on the thread that runs it, so runnables posted from the background task
	 * touch the map on that thread.
	 */
	private static Handler mHandler;
	private static Typeface mTypeFacePin;
	private static Typeface mTypeFaceTitle;
	/**
	 * Created on the first getIcon call and reused; getIcon resets its background, content and
	 * padding for every pin.
	 */
	static IconGenerator mIconGenerator;
	/**
	 * Background of the last icon built; its intrinsic width also sizes the rank label.
	 */
	static Drawable mDrawable;
	/**
	 * Items currently drawn; also the lock shared by the redraw task and the marker click
	 * listener, and the source for name lookups.
	 */
	protected static ArrayList<SpecialSectionItem> mSpecialSectionItems;
	/**
	 * Copy from notifyDataChanged; onMapReady draws it first when non-empty, and each redraw
	 * empties it.
	 */
	protected static ArrayList<SpecialSectionItem> mPendingSpecialSectionItems;

	/**
	 * Holds the "prefs_special_section_clicked_item" and "prefs_special_section_last_panel" keys,
	 * among others.
	 */
	private static SharedPreferences mSharedPreferences;
	/**
	 * Parent view from onCreateView; onConfigurationChanged listens to its layout passes.
	 */
	private ViewGroup mContainer;

	/**
	 * A new map child is created on each onCreateView and replaces the previous one in the layout.
	 */
	private static AndroidxSupportMapFragment mMapFragment;

	/**
	 * Passing null throws a NullPointerException from addAll.
	 */
	public void notifyDataChanged(ArrayList<SpecialSectionItem> items)
	{
		// Stores a copy; the map is redrawn from it now if it is ready, otherwise once onMapReady
		// runs, which gives it first priority there.
		mPendingSpecialSectionItems = new ArrayList<>();
		mPendingSpecialSectionItems.addAll(items);
		if(mMap != null)
			applyDataChanges(mPendingSpecialSectionItems);
	}

	/**
	 * Waits for the next layout pass so the new orientation's resources are in effect. It then
	 * hides the photo and hours row in landscape; in portrait it shows the photo, and shows hours
	 * only when the shown item has some.
	 */
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);

		mContainer.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					public void onGlobalLayout() {
						// Removed on the first call, so each configuration change triggers one
						// update.
						mContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						// The layout pass can arrive after the fragment has left its activity;
						// views are then left alone.
						if(getActivity() != null && isAdded())
						{
							if(!mFragment.isDetached())
							{
								RoundNetworkImageView rniv = (RoundNetworkImageView)mRootView.findViewById(R.id.cell_main_image);
								final View hoursView = mRootView.findViewById(R.id.cell_hours);
								if(rniv != null && !mFragment.isDetached()) {
									if(mFragment.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
									{
										rniv.setVisibility(View.GONE);
										hoursView.setVisibility(View.GONE);
									} else
									{
										rniv.setVisibility(View.VISIBLE);
										// Before any card has been shown this is null, which keeps
										// the hours row hidden.
										String hours = mShownSpecialSectionItem == null ? null : mShownSpecialSectionItem.getHours();
										hoursView.setVisibility(hours != null && hours.length() > 0 ? View.VISIBLE : View.GONE);
									}
								}
							}
						}
					}
				});
	}

	public static SpecialSectionMapFragment newInstance() 
	{
		return new SpecialSectionMapFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragment = this;
		mSharedPreferences = mFragment.getActivity().getSharedPreferences("secure_preferences", Context.MODE_PRIVATE);	
		mSpecialSectionItems = new ArrayList<SpecialSectionItem>();
		mHandler = new Handler();
		// Both font asset paths come from string resources; the pin font is used for rank digits,
		// the title font for names.
		mTypeFacePin = Typeface.createFromAsset(mFragment.getActivity().getAssets(), getResources().getString(R.string.font_special_section_pin));
		mTypeFaceTitle = Typeface.createFromAsset(mFragment.getActivity().getAssets(), mFragment.getResources().getString(R.string.font_special_title));
	}


	/**
	 * Keeps the container, inflates the layout, and places a fresh map child in R.id.jgold_map.
	 * The map itself arrives later through setUpMap's callback.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		mContainer = container;
		mRootView = inflater.inflate(R.layout.fragment_special_section_map, container, false);
		((TextView)mRootView.findViewById(R.id.title_banner)).setTypeface(mTypeFaceTitle, Typeface.BOLD);
		mMapFragment = new AndroidxSupportMapFragment();
		getChildFragmentManager().beginTransaction()
				.replace(R.id.jgold_map, mMapFragment)
				.commit();
		setUpMap();
		return mRootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runnables still queued see the null map and skip their work; the pending list is left as
		// it is.
		mMap = null;
		mSpecialSectionItems.clear();
	}

	/**
	 * Builds the pin options on the calling thread, which is the background task during a redraw.
	 * The icon is the selected drawable when the name matches the selected item and the default
	 * drawable otherwise; with no icon, for example when the fragment is detached, no marker is
	 * added. Only the map call is posted to the Handler.
	 */
	private static void addMarker(SpecialSectionItem ssi)
	{
			
		final MarkerOptions finMarkerOptions = new MarkerOptions()
		.position(new LatLng(ssi.getLat(), ssi.getLon()))
		.title(ssi.getName())
		.snippet(ssi.getAddress());
		boolean setSelected = false;
		BitmapDescriptor bitmapDescriptor;
		// Example: with "A" selected and this item named "A" at rank 3, the pin is the selected
		// drawable with a white "3".
		if(mSelectedSpecialSectionItem != null && mSelectedSpecialSectionItem.getName().equals(ssi.getName()))
		{
			setSelected = true;
			bitmapDescriptor = getIcon(R.drawable.map_pin_selected_state, String.valueOf(ssi.getRank()));
			if(bitmapDescriptor == null)
				return;
			finMarkerOptions.icon(bitmapDescriptor);
		} else
		{
			bitmapDescriptor = getIcon(R.drawable.map_pin_default, String.valueOf(ssi.getRank()));
			if(bitmapDescriptor == null)
				return;
			finMarkerOptions.icon(bitmapDescriptor);
		}				
		// Copied into a final local so the runnable can read it.
		final boolean finSetSelected = setSelected;

		mHandler.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				if(mMap != null)
				{
					// Checked again when the runnable runs because a map click in between can
					// clear the selection. The selected path records the marker and shown item,
					// persists the name, and asks the parent, which must be a
					// SpecialSectionPageFragment, to scroll.
					if(finSetSelected && mSelectedSpecialSectionItem != null)
					{
						mSelectedMarker = mMap.addMarker(finMarkerOptions);
						mShownSpecialSectionItem = mSelectedSpecialSectionItem;
						mSharedPreferences.edit().putString("prefs_special_section_clicked_item", mSelectedSpecialSectionItem.getName()).apply();
						((SpecialSectionPageFragment)mFragment.getParentFragment()).scrollToLast();
					} else
					{
						mMap.addMarker(finMarkerOptions);
					}
				}
			}
		});
	}


	/**
	 * Opens the selected marker's info window, showing its name and address snippet, 2000 ms
	 * later, and only if a selected marker exists by then.
	 */
	private static void bringSelectedMarkerToFront() 
	{
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() 
			{
				if(mSelectedMarker != null)
				{
					mSelectedMarker.showInfoWindow();
				}
			}
		}, 2000);
	}


	/**
	 * Replaces the stored items and redraws the map markers in the background.
	 */
	private static void applyDataChanges(final ArrayList<SpecialSectionItem> items) 
	{
		// Copied first, because the task clears mSpecialSectionItems and
		// mPendingSpecialSectionItems, and either may be the list passed in; the loop and refill
		// read only this copy.
		final ArrayList<SpecialSectionItem> finItems = new ArrayList<>(items);
		// The Context argument is not read. Tasks started with execute run one after another, so
		// back-to-back redraws do not interleave.
		class DataChangesAsyncTask extends AsyncTask<Context, Void, Void> 
		{
			@Override
			protected Void doInBackground(Context... params) 
			{
				// Shares the lock with the marker click listener, so a click never looks up names
				// in a half-replaced list.
				synchronized(mSpecialSectionItems)
				{
					if(finItems != null)
					{
						// The coming map.clear removes the old marker, so the reference is dropped
						// here.
						mSelectedMarker = null;
						mSpecialSectionItems.clear();
						mSpecialSectionItems.addAll(finItems);
					}

					if(mMap != null)
					{
						// Posted before any addMarker runnable, so the Handler clears the map
						// before the new pins go on.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								if(mMap != null)
									mMap.clear();
							}
						});
						// Restores the persisted selection, so a pin picked before the redraw
						// stays highlighted. A name missing from the new items yields null; with
						// no stored name the previous selection is kept.
						String lastClickedSpecialSection =  mSharedPreferences.getString("prefs_special_section_clicked_item", null);
						if(lastClickedSpecialSection != null)
							mSelectedSpecialSectionItem = getSpecialSectionItemFromTitle(lastClickedSpecialSection);
						for(final SpecialSectionItem ssi : finItems) 
						{
							// An item is skipped when either coordinate is zero; latitude 40.7
							// with longitude 0.0 gets no pin.
							if(ssi.getLat() != 0.0f && ssi.getLon() != 0.0f)
								addMarker(ssi);
						}
						bringSelectedMarkerToFront();
					}
					if(mPendingSpecialSectionItems != null)
						mPendingSpecialSectionItems.clear();
					if(mSpecialSectionItems.size() <= 0 && finItems.size() > 0)
						mSpecialSectionItems.addAll(finItems);
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) 
			{
				super.onPostExecute(null);
				if(SpecialSectionLocationManager.getInstance().isGPSEnabled())
					addUserLocationMarker();
			}
		}
		new DataChangesAsyncTask().execute(mFragment.getActivity());
	}

	/**
	 * Clears only the in-memory selection. The stored name stays, so the next redraw reselects it.
	 */
	public void resetSelected() {
		mSelectedSpecialSectionItem = null;
	}

	/**
	 * Linear scan returning the first item whose name equals the title, or null. With duplicate
	 * names the first one wins, and a null title matches nothing.
	 */
	private static SpecialSectionItem getSpecialSectionItemFromTitle(String title) 
	{
		for(SpecialSectionItem ssi : mSpecialSectionItems)
		{
			if(ssi.getName().equals(title))
				return ssi;
		}
		return null;
	}

	/**
	 * Redraws the selected marker's pin with the selected item's rank; callers first check that
	 * both are set. An IllegalArgumentException from building or setting the icon leaves the pin
	 * as it was.
	 */
	private static void setMarkerColor(boolean selected) {

		if(mSelectedMarker == null)
			return;
		try
		{
			final BitmapDescriptor bitmapDescriptor = selected ? getIcon(R.drawable.map_pin_selected_state, String.valueOf(mSelectedSpecialSectionItem.getRank())) : 
				getIcon(R.drawable.map_pin_default, String.valueOf(mSelectedSpecialSectionItem.getRank()));
			mSelectedMarker.setIcon(bitmapDescriptor);
		} catch(IllegalArgumentException e)
		{
			return;
		}
	}

	/**
	 * Renders a pin bitmap: the drawable as background with the rank text centered on it. The
	 * default drawable gets text in the primary color and any other gets white. Returns null when
	 * the fragment is not attached to an activity.
	 */
	private static BitmapDescriptor getIcon(int drawableResId, String text) {
		if(mIconGenerator == null)
			mIconGenerator = new IconGenerator(mFragment.getActivity());

		if(!mFragment.isAdded() || mFragment.getActivity() == null || mFragment.isDetached())
			return null;
		
		mDrawable = ResourcesCompat.getDrawable(mFragment.getResources(), drawableResId, null);
		mIconGenerator.setBackground(mDrawable);

		if(mFragment == null || mFragment.getActivity() == null || mFragment.isDetached())
			return null;
		TextView textView = new TextView(mFragment.getActivity());
		// Matching the label to the drawable's width lets center gravity put the digits in the
		// middle of the pin.
		textView.setWidth(mDrawable.getIntrinsicWidth());
		textView.setText(text);
		textView.setGravity(Gravity.CENTER);
		if(mTypeFacePin != null)
			textView.setTypeface(mTypeFacePin);

		if(!mFragment.isAdded())
			return null;

		if(drawableResId == R.drawable.map_pin_default)
			textView.setTextColor(ResourcesCompat.getColor(mFragment.getResources(), R.color.special_section_primary_color, null));
		else
			textView.setTextColor(Color.WHITE);
		mIconGenerator.setContentView(textView);
		// The cast applies to the product, so density 2.625 gives 23 px of top padding.
		mIconGenerator.setContentPadding(0, (int)(mFragment.getResources().getDisplayMetrics().density*9), 0, 0);
		return BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon());
	}

	/**
	 * Level 1 marks the shown item as a favorite and 0 as not; nothing changes when no card has
	 * been shown.
	 */
	public void updateSavedState() {
		if(mShownSpecialSectionItem != null)
		{
			ImageView buttonSave = (ImageView) mRootView.findViewById(R.id.cell_button_save);
			if(buttonSave != null)
				buttonSave.setImageLevel(UIUtilities.isItemFavorited(mFragment.getActivity(), mSharedPreferences, mShownSpecialSectionItem) ? 1 : 0);
		}
	}

	/**
	 * Item last shown in the card. A map click hides the card but leaves this set, so orientation
	 * handling and updateSavedState still use it.
	 */
	private static SpecialSectionItem mShownSpecialSectionItem;
	/**
	 * Fills and shows the overlay card for the item, persists it as selected, scrolls the parent,
	 * and installs a map click that deselects it. Needs a ready map, because it sets a listener on
	 * mMap.
	 */
	private static void setCardData(final SpecialSectionItem item)
	{
		mShownSpecialSectionItem = item;
		mSelectedSpecialSectionItem = item;
		mSharedPreferences.edit().putString("prefs_special_section_clicked_item", mSelectedSpecialSectionItem.getName()).apply();
		((SpecialSectionPageFragment)mFragment.getParentFragment()).scrollToLast();
		mRootView.findViewById(R.id.map_overlay_card).setVisibility(View.VISIBLE);
		mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {			
			@Override
			public void onMapClick(LatLng latLng) 
			{		
				// Restores the default pin and clears the selection and both stored keys. The card
				// is hidden even when nothing was selected.
				if(mSelectedMarker != null && mSelectedSpecialSectionItem != null)
				{
					setMarkerColor(false);
					mSelectedMarker = null;
					mSelectedSpecialSectionItem = null;			
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					// Putting null removes the key, so a later redraw finds no stored selection.
					editor.putString("prefs_special_section_last_panel", null);
					editor.putString("prefs_special_section_clicked_item", null);
					editor.apply();
				}		
				mRootView.findViewById(R.id.map_overlay_card).setVisibility(View.GONE);
			}
		});


		// Layouts that contain card_view_flag take the card click on that view and give card_view
		// a listener that does nothing; other layouts use card_view itself.
		View cardView = mRootView.findViewById(R.id.card_view_flag);
		if(cardView == null)
			cardView = mRootView.findViewById(R.id.card_view);
		else
			mRootView.findViewById(R.id.card_view).setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// intentionally empty: consumes clicks on the card itself
				}
			});

		// Stores the map as last panel and this item as clicked, then passes the whole list and
		// the name to the activity, which must implement MainCallbacks.
		cardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{		
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putString("prefs_special_section_last_panel", "prefs_special_section_map");		
				editor.putString("prefs_special_section_clicked_item", item.getName());
				editor.apply();

				((MainCallbacks)mFragment.getActivity()).onSpecialSectionItemSelected(mSpecialSectionItems, item.getName());	
			}
		});

		TextView title = (TextView)mRootView.findViewById(R.id.cell_title);
		if(mTypeFaceTitle != null)
			title.setTypeface(mTypeFaceTitle);
		title.setText(item.getName());

		TextView rankView = (TextView)mRootView.findViewById(R.id.special_section_list_rank);
		if(mTypeFacePin != null)
			rankView.setTypeface(mTypeFacePin);
		rankView.setText(String.valueOf(item.getRank()));

		//distance
		TextView distanceView = (TextView)mRootView.findViewById(R.id.cell_distance);
		Location userLocation = SpecialSectionLocationManager.getInstance().getUserLocation();
		String distanceMiles = "";
		Location itemLocation = new Location("");
		itemLocation.setLatitude(item.getLat());
		itemLocation.setLongitude(item.getLon());
		// The " mi" suffix keeps this string non-empty, so only the GPS state decides whether the
		// distance shows.
		distanceMiles = UIUtilities.convertMetersToMiles(itemLocation.distanceTo(userLocation)) + " mi";
		if(distanceMiles.length() > 0 && SpecialSectionLocationManager.getInstance().isGPSEnabled())
		{
			distanceView.setVisibility(View.VISIBLE);
			distanceView.setText(distanceMiles);
		} else
		{
			distanceView.setVisibility(View.GONE);
		}


		// Formats the navigation URL resource with the address turned into plain text and then
		// percent-encoded. For example, "A &amp; B" becomes "A & B" and then "A%20%26%20B"; a null
		// address is passed as null.
		final View directionsFab = mRootView.findViewById(R.id.directions_fab);
		directionsFab.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				String navLink = mFragment.getString(R.string.special_section_nav_url, item.getAddress() == null ? null
						: Uri.encode(Html.fromHtml(item.getAddress(), Html.FROM_HTML_MODE_LEGACY).toString()));
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(navLink));
				mFragment.startActivity(intent);
			} 
		});


		//price
		TextView priceView = (TextView)mRootView.findViewById(R.id.cell_price);
		int price = item.getPrice();
		String prices = "";
		// One "$" per price level: 3 gives "$$$", and 0 or less leaves it empty and hidden.
		for(int i=0; i< price; i++)
		{
			prices+="$";
		}
		if(prices.length() > 0 && priceView != null)
		{
			priceView.setVisibility(View.VISIBLE);
			priceView.setText(prices);
		} else
		{
			priceView.setVisibility(View.GONE);
		}

		//address
		TextView addressView = (TextView)mRootView.findViewById(R.id.cell_address);
		String address = item.getAddress();
		if(addressView != null)
		{
			if(address != null && address.length() > 0 && addressView != null)
			{
				addressView.setVisibility(View.VISIBLE);
				addressView.setText(address);
			} else
			{
				addressView.setVisibility(View.GONE);
			}
		}

		//phone number
		TextView phoneNumberView = (TextView)mRootView.findViewById(R.id.cell_phone_number);
		if(phoneNumberView != null)
		{
			String phoneNumber = item.getPhone_number();
			if(phoneNumber != null && phoneNumber.length() > 0 && phoneNumberView != null)
			{
				phoneNumberView.setVisibility(View.VISIBLE);
				phoneNumberView.setText(phoneNumber);
			} else
			{
				phoneNumberView.setVisibility(View.GONE);
			}
		}


		//website
		TextView websiteView = (TextView)mRootView.findViewById(R.id.cell_website);
		if(websiteView != null)
		{
			String website = item.getWebsite();
			if(website != null && website.length() > 0 && websiteView != null)
			{
				websiteView.setVisibility(View.VISIBLE);
				websiteView.setText(website);
			} else
			{
				websiteView.setVisibility(View.GONE);
			}
		}

		//Hours
		TextView hoursView = (TextView)mRootView.findViewById(R.id.cell_hours_text);
		if(hoursView != null)
		{
			// Visibility is toggled on the whole hours row while the text goes into the inner
			// view.
			final View hoursLayout = mRootView.findViewById(R.id.cell_hours);
			String hours = item.getHours();
			if(hours != null && hours.length() > 0 && hoursView != null)
			{
				hoursLayout.setVisibility(View.VISIBLE);
				hoursView.setText(hours);
			} else
			{
				hoursLayout.setVisibility(View.GONE);
			}

			// Orientation has the last word: in landscape the hours row is hidden, and in portrait
			// it is shown only when there are hours.
			if(mFragment.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				hoursLayout.setVisibility(View.GONE);
			} else if(hours != null && hours.length() > 0)
			{
				hoursLayout.setVisibility(View.VISIBLE);
			}
		}


		// The photo is hidden in landscape but its URL is still resized and loaded.
		final RoundNetworkImageView rniv = (RoundNetworkImageView)mRootView.findViewById(R.id.cell_main_image);
		if(rniv != null)
		{
			if(mFragment.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				rniv.setVisibility(View.GONE);
			} else
			{
				rniv.setVisibility(View.VISIBLE);
			}
			
			String photoURL = item.getImage_url();
			if(photoURL != null)
			{
				photoURL = formatPhotoUrl(rniv, photoURL);
				if(rniv != null)
					setImageURLOnIV(rniv, photoURL);
			}
		}

		//set the tag of the save button
		final ImageView imageView = (ImageView) mRootView.findViewById(R.id.cell_button_save);
		if(imageView != null)
		{
			imageView.setTag(R.id.special_section_item, item);
			UIUtilities.applyLargerTouchDeligateToButton(imageView);

			//set its default icon
			imageView.setImageLevel(UIUtilities.isItemFavorited(mFragment.getActivity(), mSharedPreferences, item) ? 1 : 0);
			imageView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					handleFavoriteClicked(v);
				}
			});
		}
		TextView headerTitle = (TextView)mRootView.findViewById(R.id.flag_title);
		if(mTypeFaceTitle != null && headerTitle != null)
		{
			headerTitle.setTypeface(mTypeFaceTitle);
		}
	}

	/**
	 * Replaces a trailing "/digits/WxH" with "/<layout width>x<a third of the window height>". For
	 * example, ".../12/640x480" with width 300 and a 1920 px window becomes ".../300x640"; URLs
	 * without that ending are returned unchanged.
	 */
	private static String formatPhotoUrl(	final RoundNetworkImageView rniv, String photoURL) 
	{
		final int newHeight = mFragment.getActivity().getWindow().getDecorView().getHeight()/3;
		photoURL = photoURL.replaceFirst("/[0-9]+/[0-9]+x[0-9]+$", "/"+rniv.getLayoutParams().width+"x"+newHeight);
		return photoURL;
	}

	/**
	 * Loads through the image loader of the app's main controller, which requires the application
	 * object to be a LatApp; the view is made visible once loading completes.
	 */
	private static void setImageURLOnIV(final NetworkImageView iv, final String url) 
	{
		iv.setImageUrl(url, ((LatApp)mFragment.getActivity().getApplicationContext()).getMainAppController().getAnimatedImageLoader(), new NetworkImageView.ImageLoadinglistener() 
		{			
			@Override
			public void onImageLoadComplete() {
				iv.setVisibility(View.VISIBLE);				
			}
		});		
	} 

	/**
	 * Reads the item from the tag set in setCardData. The favorite state comes from whether the
	 * returned set contains the item's name, and that state sets both the button level and the
	 * snackbar text.
	 */
	private static void handleFavoriteClicked(View view) 
	{
		SpecialSectionItem item = (SpecialSectionItem) view.getTag(R.id.special_section_item);
		final java.util.Set<String> favItems = UIUtilities.syncSpecialSectionFavItems(mFragment.getActivity(), mSharedPreferences, item.getName());
		boolean itemSaved = favItems.contains(item.getName()) ? true : false;

		ImageView buttonSave = (ImageView) view;
		buttonSave.setImageLevel(itemSaved ? 1 : 0);

		Snackbar snackbar = Snackbar.make(view, (itemSaved ? "Restaurant saved" : "Restaurant unsaved"), Snackbar.LENGTH_LONG);
		UIUtilities.centerSnackBarText(snackbar);
		snackbar.show();

		if(itemSaved && mFragment.getContext() != null)
		{
			final AdsConfig ads = ((AppConfig)((DefaultConfigManager)((IMainApp)mFragment.getContext().getApplicationContext()).getConfigManager()).getAppConfig()).getAds();
			if(ads != null && ads.getAdUnitId() != null)
			{
				ads.getAdUnitId();
			}
		} 
	}

	/**
	 * Turns on the my-location layer only after the map is ready and
	 * UIUtilities.checkLocationPermission returns true.
	 */
	public static void setMyMapLocationEnabled() 
	{
		if(mMap != null && UIUtilities.checkLocationPermission(mFragment.getActivity(), mRootView))
			mMap.setMyLocationEnabled(true);
	}

	private static void setUpMap() 
	{
		// On map ready it stores the map, enables location, centers the city at zoom 10.5, and
		// installs the marker click. It then draws from the first non-empty source: pending items,
		// then current items, then the content manager's special section.
		mMapFragment.getMapAsync(new OnMapReadyCallback() 
		{
			@Override
			public void onMapReady(GoogleMap map) 
			{
				mMap = map;

				setMyMapLocationEnabled();

				double lat = SpecialSectionLocationManager.getInstance().getCenterOfCityLocation().getLatitude();
				double lng = SpecialSectionLocationManager.getInstance().getCenterOfCityLocation().getLongitude();
				// Centers the camera on the city
				if(mMap != null)
				{
					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 10.5f));

					// Returning false lets the map run its default click behavior, which centers
					// the marker and opens its info window, after the card is filled.
					mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() 
					{
						public boolean onMarkerClick(Marker marker) 
						{							
							synchronized(mSpecialSectionItems)
							{
							//resets the last one
							if(mSelectedMarker != null && mSelectedSpecialSectionItem != null)
								setMarkerColor(false);

							//highlights the selected marker
							mSelectedMarker = marker;
							// Marker titles are item names from addMarker. The user dot has no
							// title, so clicking it clears the selection and shows no card.
							mSelectedSpecialSectionItem = getSpecialSectionItemFromTitle(marker.getTitle());

							if(mSelectedSpecialSectionItem != null)
							{
								setMarkerColor(true);
								setCardData(mSelectedSpecialSectionItem);
							}
							}
							return false;
						}
					});		
				}

				if(mPendingSpecialSectionItems != null && mPendingSpecialSectionItems.size() > 0)
				{
					applyDataChanges(mPendingSpecialSectionItems);
				} else if(mSpecialSectionItems != null && mSpecialSectionItems.size() > 0)
				{
					applyDataChanges(mSpecialSectionItems);
				} else
				{
					SpecialSection ss = ThirdPartyContentManager.getInstance(mFragment.getActivity()).getSpecialSection();
					if(ss.getItems().size() > 0)
					{
						applyDataChanges(ss.getItems());
					}
				}
			}
		});
	}

	/**
	 * Adds a new dot at the location manager's user position each time it is called;
	 * updateUserPositionMarker moves an existing one instead.
	 */
	private static void addUserLocationMarker() 
	{		
		final Location userLocation = SpecialSectionLocationManager.getInstance().getUserLocation();
		// Drops a marker at the user's location
		MarkerOptions options = new MarkerOptions();
		options.position(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()));
		options.icon(BitmapDescriptorFactory.fromResource(R.drawable.user_position_dot_icon));		
		if(mMap != null)
			mUserPositionMarker = mMap.addMarker(options);
	}

	/**
	 * Acts only when GPS is enabled. It moves the existing dot, or adds one when the map or the
	 * dot is missing; with no map, addUserLocationMarker skips the add.
	 */
	public void updateUserPositionMarker() 
	{
		if(SpecialSectionLocationManager.getInstance().isGPSEnabled())
		{
			if(mMap != null && mUserPositionMarker != null)
			{
				final Location userLocation = SpecialSectionLocationManager.getInstance().getUserLocation();
				mUserPositionMarker.setPosition(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()));
			} else
				addUserLocationMarker();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		// Only request code 13 is handled. When the first result is a grant, the location layer is
		// enabled, and a SecurityException from that call is ignored.
		case 13: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				if(mMap != null)
				{
					try{
						mMap.setMyLocationEnabled(true);
					}catch(java.lang.SecurityException se) {
					}
				}
			}
			return;
		}
		}
	}

}
