/*
 * Shows the list's special section items as cards in a RecyclerView and mixes ad slots into the
 * positions, plus one trailing empty slot. isAd decides which adapter positions are ads, and
 * injectedAdCount and contentIndex convert an adapter position back to an index in
 * specialSectionItems. In portrait with one column, position 0 is a banner holder that acts as a
 * header with a sort button; choosing a sort reorders the shared item list in place and rebinds
 * everything. Save buttons toggle favorites stored in shared preferences, and the ad offset and
 * chosen sort index are static, so all instances share them.
 */
package com.dorbeza.specialsection;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.dorbeza.LatApp;
import com.dorbeza.R;
import com.dorbeza.ads.A9AdUtil;
import com.dorbeza.config.AppConfig;
import com.dorbeza.customviews.AdMobDFP;
import com.selrator.IMainApp;
import com.selrator.config.DefaultConfigManager;
import com.evrerel.adsinf.AdsConfig;
import com.evrerel.android.commons.util.ReachabilityUtil;
import com.lorvalor.android.volley.toolbox.NetworkImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * A card adapter for the special section item list, with injected ad positions.
 */
public class SpecialSectionContentItemAdapter
		extends RecyclerView.Adapter<SpecialSectionContentItemAdapter.ViewHolder> {

	/**
	 * View type ids returned by getItemViewType; each holder also stores its own type, and
	 * onBindViewHolder and onViewRecycled switch on that stored value.
	 */
	final int ViewTypeNormal = 0;
	final int ViewTypeSaved = 1;
	final int ViewTypeGoogleAd = 2;
	final int ViewTypeGoogleAdBanner = 3;

	/**
	 * Default index of the first ad, and also the gap between the first and second ad.
	 */
	private final static int AD_INITIAL_THERE_AFTER_OFFSET = 6;
	/**
	 * The ad offset and sort choice are static, so every adapter instance shares them.
	 */
	private static int mAdInitialOffset = AD_INITIAL_THERE_AFTER_OFFSET;
	/**
	 * A float, so the division in injectedAdCount and the modulo in isAd are float operations;
	 * Math.ceil then rounds a partial ten-item block up to one more ad.
	 */
	private static final float AD_FREQUENCY = 10.0f;

	private SpecialSectionListFragment mSpecialSectionListFragment;
	/**
	 * Can be 0 if the decor view has not been laid out at construction; formatPhotoUrl reads it
	 * again when it is not positive.
	 */
	private int mDeviceWidth;
	/**
	 * Index into R.array.special_section_sort_options for the last chosen sort; being static, it
	 * survives new adapter instances, and onBindViewHolder uses it to label the header.
	 */
	private static int mSortBy;
	private FrontPageItem mFrontPageItem;
	/**
	 * Stays 0 until setColumnCount is called; any value other than 1 disables the header slot, the
	 * extra portrait ad and banner-type ads.
	 */
	private int mColumnCount;
	private Typeface mTypeFaceTitle;
	private SharedPreferences mSharedPreferences;
	/**
	 * The same list object the caller passed in, so the sort dialog reorders the caller's list
	 * too.
	 */
	private ArrayList<SpecialSectionItem> specialSectionItems;
	private Typeface mTypeFaceRank;
	private final LayoutInflater layoutInflater;
	/**
	 * When false, no ad slots and no trailing extra slot are counted, so adapter positions equal
	 * content indexes.
	 */
	boolean supportsAds = true;

	/**
	 * Constructs the special section card adapter.
	 *
	 * @param specialSectionListFragment
	 *            the list fragment hosting this adapter.
	 * @param specialSectionItems
	 *            collection of the items for special section adapter.
	 * @param frontPageItem
	 *            instance of front page item
	 */
	public SpecialSectionContentItemAdapter(
			SpecialSectionListFragment specialSectionListFragment,
			ArrayList<SpecialSectionItem> specialSectionItems,
			FrontPageItem frontPageItem) {
		// The fragment must already be attached, because the constructor reads its activity,
		// context and resources right away.
		this.mSpecialSectionListFragment = specialSectionListFragment;
		this.mFrontPageItem = frontPageItem;
		this.specialSectionItems = specialSectionItems;
		layoutInflater = LayoutInflater.from(mSpecialSectionListFragment
				.getContext());
		// The same private preferences file is used for favorite lookups and for the last panel
		// and clicked item written by the card click listener.
		mSharedPreferences = mSpecialSectionListFragment.getActivity()
				.getSharedPreferences("secure_preferences", Context.MODE_PRIVATE);

		// Both typefaces are loaded from asset paths held in string resources; setContent and the
		// ad holders apply them.
		mTypeFaceTitle = Typeface.createFromAsset(mSpecialSectionListFragment.getActivity()
				.getAssets(), mSpecialSectionListFragment.getResources()
				.getString(R.string.font_special_title));
		mTypeFaceRank = Typeface.createFromAsset(mSpecialSectionListFragment.getActivity()
				.getAssets(), mSpecialSectionListFragment.getResources()
				.getString(R.string.font_special_section_pin));

		mDeviceWidth = mSpecialSectionListFragment.getActivity().getWindow()
				.getDecorView().getWidth();
	}

	//generate the formatted photo url
	private String formatPhotoUrl(ViewHolder_Content holder,
			String photoUrl) {
		// Normal cards append the current decor view width in pixels to the URL, so a width of
		// 1080 turns "…/img" into "…/img1080"; saved cards rewrite the size suffix instead.
		String modifiedPhotoUrl = null;

		if(holder.viewType == ViewTypeNormal ){
			if(mDeviceWidth <= 0){
				mDeviceWidth = mSpecialSectionListFragment.getActivity().getWindow()
						.getDecorView().getWidth();
			}
			modifiedPhotoUrl = photoUrl + mDeviceWidth;
		}else {
			// Replaces a trailing "/W/WxH" with the row image size in whole pixels, in the same
			// form ("/240/240x240"). A URL without that suffix is returned unchanged.
			int size = mSpecialSectionListFragment.getResources()
					.getDimensionPixelSize(R.dimen.article_row_image_size);
			modifiedPhotoUrl =
					photoUrl.replaceFirst("/[0-9]+/[0-9]+x[0-9]+$", "/" + size + "/" + size + "x" + size);
		}

		return modifiedPhotoUrl;
	}

	/**
	 * Toggles the favorite state of the item stored in the save button's tag, then updates the
	 * icon level, the card color on the favorites page, shows a snackbar and asks the parent page
	 * fragment to show its navigation.
	 */
	private void handleSaveClicked(View view, CardView cardView) {
		String clickedLineItem;
		// The same id test as in getItemViewType separates the favorites page from the list page.
		if (mFrontPageItem.getId()
				.equals(String.valueOf(1000004))) {
			clickedLineItem = "favorites:front";
		} else {
			clickedLineItem = "front";
		}

		SpecialSectionItem clickedItem = (SpecialSectionItem) view
				.getTag(R.id.special_section_item);
		String title = clickedItem.getName();

		// The returned set is the favorites after the toggle, so membership of the title gives the
		// new state; the last argument is false on the favorites page and true elsewhere.
		Set<String> modifiedFavList = UIUtilities
				.syncSpecialSectionFavItems(
						mSpecialSectionListFragment.getActivity(), mSharedPreferences,
						title, !clickedLineItem.equals("favorites:front"));

		boolean isNowFav = modifiedFavList.contains(title);
		ImageView vSaveButton = (ImageView) view;
		vSaveButton.setImageLevel(isNowFav ? 1 : 0);

		// On the favorites page an unsaved item is not removed from the list; its card turns the
		// unsaved background color, and saving it again restores white.
		if (clickedLineItem.equals("favorites:front")) {
			if (!isNowFav) {
				cardView.setCardBackgroundColor(ContextCompat.getColor
						(mSpecialSectionListFragment.getActivity()
								, R.color.unsaved_state_background)); //restaurant del effect
			} else {
				cardView.setCardBackgroundColor(Color.WHITE);
			}
		}

		ImageView sectionItem = new ImageView(mSpecialSectionListFragment.getActivity());
		sectionItem.setTag(R.id.special_section_item, clickedItem);

		String message;
		if (isNowFav) {
			message = "Restaurant saved";
		} else {
			message = "Restaurant unsaved";
		}
		// The snackbar is anchored to R.id.container in the activity, so that view must exist in
		// the hosting layout.
		Snackbar snackbar = Snackbar.make(mSpecialSectionListFragment.getActivity().findViewById(R.id.container),
				message, Snackbar.LENGTH_LONG);
		UIUtilities.centerSnackBarText(snackbar);
		snackbar.show();

		//show tabs
		((SpecialSectionPageFragment) mSpecialSectionListFragment.getParentFragment())
				.showNavigation();

		if (mSpecialSectionListFragment.isAdded()
				&& mSpecialSectionListFragment.getContext() != null) {
			AppConfig appConfig = (AppConfig) ((DefaultConfigManager) ((IMainApp)mSpecialSectionListFragment
					.getContext().getApplicationContext()).getConfigManager())
					.getAppConfig();
			AdsConfig adsConfig = appConfig.getAds();
			if (adsConfig != null) {
					adsConfig.getAdUnitId();
			}
		}
	}

	/**
	 * Calculates the front page ad count that needs to be injected.
	 *
	 * @param contentSize size of the content.
	 * @return number of ads items.
	 */
	private int injectedAdCount(int contentSize) {
		// Counts ad slots among the first contentSize positions: with offset 6, a size of 25 gives
		// 1 for passing 6, plus ceil((25 - 12) / 10) = 2, plus 1 for the portrait header, so 4 in
		// total.
		int num = 0;
		if (supportsAds) {
			int adOffset = mAdInitialOffset;
			if (contentSize > adOffset) {
				num++;
				adOffset += AD_INITIAL_THERE_AFTER_OFFSET;
				if (contentSize > adOffset) {
					num += (int) Math.ceil((contentSize - adOffset) / AD_FREQUENCY);
				}
			}
			if (isPortrait() && mColumnCount == 1) {
				num++;
			}

			if (num < 0)
				num = 0;
		} else {
			num = 0;
		}
		return num;
	}

	/**
	 * The position is ignored: with a single column every ad, the header slot included, uses the
	 * banner layout.
	 */
	private boolean isBanner(int position) {
		return mColumnCount == 1;
	}

	/**
	 * Is the device currently in a portrait orientation?
	 * @return true if portrait, else false.
	 */
	private boolean isPortrait() {

		// A detached fragment counts as not portrait, which removes the header slot from isAd and
		// injectedAdCount and so shifts the whole position mapping.
		if (mSpecialSectionListFragment.isAdded()) {
			return mSpecialSectionListFragment.getResources().getConfiguration()
					.orientation == Configuration.ORIENTATION_PORTRAIT;
		}

		return false;
	}

	/**
	 * The image view is made visible once the loader reports completion, after setContent has
	 * already shown its container.
	 */
	private void setImageURLOnIV(final NetworkImageView vImageView, String url) {
		// Set the background image.
		vImageView.setImageUrl(url, ((LatApp) mSpecialSectionListFragment.getActivity()
				.getApplicationContext()).getMainAppController()
				.getAnimatedImageLoader(),
				new NetworkImageView.ImageLoadinglistener() {// Trigger a callback once the image is loaded and set in the
					//view
					@Override
					public void onImageLoadComplete() {
						vImageView.setVisibility(View.VISIBLE);
					}

				});
	}

	//set onEmpty
	private void setToEmpty(TextView vTextView) {
		// Null views are skipped, because a holder may lack some of its text views.
		if (vTextView != null) {
			vTextView.setText("");
		}
	}

	/**
	 * Builds a single-choice list dialog from the same string array the header shows; the tapped
	 * index is taken directly as the sort choice.
	 */
	private void showSortDialog(final ViewHolder_GoogleAdBanner googleBannerHolder) {

		String [] sortOptions = mSpecialSectionListFragment.getResources()
				.getStringArray(R.array.special_section_sort_options);

		AlertDialog.Builder builder = new AlertDialog.Builder(mSpecialSectionListFragment.getActivity());

		String htmlTitle = mSpecialSectionListFragment.getContext().getResources().
				getString(R.string.btn_special_sort_title);
		// Colors the whole title with the section's primary color by spanning from 0 to its
		// length.
		Spannable wordtoSpan = new SpannableString(htmlTitle);
		wordtoSpan.setSpan(new ForegroundColorSpan(mSpecialSectionListFragment.getContext()
				.getResources().getColor(R.color.special_section_primary_color)), 0,
				htmlTitle.length(), 0);
		builder.setTitle(wordtoSpan);

		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Case numbers must stay in the same order as the entries of
				// R.array.special_section_sort_options, since the header text is read from that
				// array with mSortBy.
				mSortBy = which;

				switch (mSortBy)
				{
					case 0:
						Collections.sort(specialSectionItems, new SpecialSectionItem.RankInverseComparator
								());
						break;
					case 1:
						Collections.sort(specialSectionItems, new SpecialSectionItem.RankComparator
								());
						break;
					case 2:
						Collections.sort(specialSectionItems, new SpecialSectionItem.PriceComparator
								());
						break;
					case 3:
						Collections.sort(specialSectionItems, new SpecialSectionItem
								.PriceInverseComparator());
						break;
					case 4:
						Collections.sort(specialSectionItems, new SpecialSectionItem
								.NameLexicographicComparator());
						break;
					case 5:
						Collections.sort(specialSectionItems, new SpecialSectionItem
								.NameInverseLexicographicComparator());
						break;
				}
				// Everything is rebound after the in-place sort, and the fragment then resets its
				// list position, presumably to the top.
				notifyDataSetChanged();
				mSpecialSectionListFragment.resetListPositon();
			}
		};

		builder.setItems(sortOptions, onClickListener);
		builder.show();
	}


	/**
	 * Gets the special content position given the adjusted position in ViewPager.
	 * The adjustment needs to accommodate the injected ad positions.
	 *
	 * @param position the position of the item in ViewPager.
	 * @return content index in the article column list.
	 */
	public int contentIndex(int position) {
		// Treats the position as a content size and subtracts the ads counted before it: with
		// offset 6 in portrait with one column, position 7 gives 7 - 2 = 5, and position 0 gives 0
		// - 1 = -1 for the header slot.
		return position - injectedAdCount(position);
	}

	/**
	 * Returns the adapter position of the item with the same rank.
	 * @param item the item to look for
	 * @return the adapter position, or -1 if not found
	 */
	public int getAdapterIndex(SpecialSectionItem item){
		// A linear scan that matches by rank, not by object identity, and returns the first non-ad
		// position with an equal rank.
		int adapterSize = getItemCount();
		for(int i=0;i<adapterSize;i++){
			// An exception for one position is ignored and the scan moves on to the next position.
			try{
				SpecialSectionItem currentItem = getItemData(i);
				if(!isAd(i) && currentItem != null &&  currentItem.getRank() == item.getRank()){
					return i;
				}
			}catch (Exception e){
				//Do Nothing
			}
		}
		return -1;
	}

	@Override
	public int getItemCount() {
		// Example: 25 items in portrait with one column give 25 + 4 ads + 1 trailing slot = 30
		// positions; contentIndex maps the last slot to 25, so it binds no item.
		int size = specialSectionItems.size();
		int adj = size;
		if (supportsAds) {
			adj += injectedAdCount(size);
			adj++;
		}
		return adj;
	}

	/**
	 * Gets the article data item based on the position of the item in the adapter.
	 *
	 * @param position position of the item in the adapter.
	 * @return the article data item, null otherwise.
	 */
	public SpecialSectionItem getItemData(int position) {
		// -1 is the header slot at position 0, and indexes past the end come from the trailing
		// slot; both yield null.
		int realPosition = contentIndex(position);

		if (realPosition == -1) {
			return null;
		} else if (realPosition < specialSectionItems.size()) {
			return specialSectionItems.get(realPosition);
		} else {
			return null;
		}
	}

	@Override
	public int getItemViewType(int position) {
		if (isAd(position)) {
			return isBanner(position) ? ViewTypeGoogleAdBanner : ViewTypeGoogleAd;
		} else {
			// Content cards use the saved layout on the favorites page, which the constructor of
			// ViewHolder_Content turns into a different stub.
			return mFrontPageItem.getId().equals(String.valueOf(1000004)) ?
					ViewTypeSaved : ViewTypeNormal;
		}
	}

	public int getSortBy() {
		return mSortBy;
	}

	/**
	 * Is this item at the given position an ad?
	 *
	 * @param position position of the item in the adapter.
	 * @return true if it is an ad, else false.
	 */
	public boolean isAd(int position) {
		// The header slot exists only when ads are supported and the list is in portrait with a
		// single column.
		if (position == 0 && supportsAds && isPortrait() && mColumnCount == 1) {
			return true;
		}

		// With the default offset, ads fall at 6 and 12 and then every ten positions (22, 32, …),
		// no matter how many items exist.
		int there_after_offset = mAdInitialOffset + AD_INITIAL_THERE_AFTER_OFFSET;
		if (supportsAds) {
			if (position == mAdInitialOffset || position == there_after_offset) {
				return true;
			} else {
				int offset = (position - there_after_offset);
				if (offset % AD_FREQUENCY == 0 && offset > 0) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		//do nothing on invalid position
		if (position < 0) {
			return;
		}

		// The holder's stored view type is used instead of recomputing it for the position.
		switch (holder.viewType) {
			case ViewTypeNormal:
			case ViewTypeSaved:
				ViewHolder_Content vh1 = (ViewHolder_Content) holder;
				// Guards the trailing slot, whose content index equals the list size.
				if (contentIndex(position) < specialSectionItems.size()) {
					final SpecialSectionItem sectionItems = specialSectionItems
							.get(contentIndex(position));
					vh1.vImageView.setVisibility(View.VISIBLE);
					// Clears the previous image before setContent starts a new load, so a recycled
					// card does not briefly show an old photo.
					vh1.vImageView.setImageDrawable(null);
					setContent(vh1, sectionItems, position);
				}
				break;

			case ViewTypeGoogleAdBanner:
				final ViewHolder_GoogleAdBanner googleBannerHolder =
						(ViewHolder_GoogleAdBanner) holder;
				// Position 0 is the header: it shows the current sort label and opens the sort
				// dialog, and no ad is requested for it.
				if (position == 0) {
					String[] sortOptions = mSpecialSectionListFragment.getResources()
							.getStringArray(R.array.special_section_sort_options);
					googleBannerHolder.vSortText.setText(sortOptions[mSortBy]);
					googleBannerHolder.vTitleText.setVisibility(View.VISIBLE);
					googleBannerHolder.vSort.setVisibility(View.VISIBLE);
					googleBannerHolder.vSort.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							showSortDialog(googleBannerHolder);
						}
					});
				} else {
					// Other banner positions hide the header views and request a 320x50 ad into
					// the container, using the ad unit id from the app config and a default
					// drawable resource.
					googleBannerHolder.vTitleText.setVisibility(View.GONE);
					googleBannerHolder.vSort.setVisibility(View.GONE);
					googleBannerHolder.vAdContainerView.setVisibility(View.VISIBLE);

					AppConfig appConfig = (AppConfig) ((DefaultConfigManager) ((IMainApp)mSpecialSectionListFragment
							.getActivity().getApplicationContext()).getConfigManager())
							.getAppConfig();
					AdsConfig adsConfig = appConfig.getAds();
					ViewGroup adContainer = googleBannerHolder.vAdContainerView;
					String adUnitId = adsConfig.getAdUnitId();
					String publisherId = "";
					String slotUUID = "YOUR_APS_SLOT_UUID";
					Map <String, String> additionalInfo = null;
					int defaultAdImageResId = R.drawable.default_ad_320x50;
					boolean isShowRemoteImages = false;
					boolean isLogTransaction = false;
					A9AdUtil.sendA9DtbAdRequest(mSpecialSectionListFragment.getContext(),
							320,
							50,
							slotUUID,
							adUnitId,
							additionalInfo,
							publisherId,
							adContainer,
							isShowRemoteImages,
							defaultAdImageResId,
							isLogTransaction,
							appConfig.getAdsA9().getEnableSampleTestIds());
				}
				googleBannerHolder.vTitleText.setTypeface(mTypeFaceTitle, Typeface.BOLD);
				// currentId is set on every bind, so it follows the latest position the holder
				// shows.
				googleBannerHolder.currentId = "ad" + position;
				break;

			case ViewTypeGoogleAd:
				final ViewHolder_GoogleAd googleHolder =
						(ViewHolder_GoogleAd) holder;
				// The section title is shown only on an ad that sits at position 0.
				if (position == 0) {
					googleHolder.vTitleText.setVisibility(View.VISIBLE);
				} else {
					googleHolder.vTitleText.setVisibility(View.GONE);
				}
				googleHolder.vTitleText.setTypeface(mTypeFaceTitle, Typeface.BOLD);
				googleHolder.currentId = "ad" + position;
				String adZone = mSpecialSectionListFragment.getString(
						R.string.special_section_ad_zone);

				// The ad is requested only with an activity, a network that is connected or
				// connecting, and targeting not disabled; otherwise the container stays empty.
				if (mSpecialSectionListFragment.getActivity() != null &&
						ReachabilityUtil.isConnectedOrConnecting(mSpecialSectionListFragment
								.getActivity()) &&
						!((LatApp)mSpecialSectionListFragment.getContext().getApplicationContext()).
								isTargetingDisabled()
						) {
					AdMobDFP.Ad.INSTANCE
							.initFrontAd(mSpecialSectionListFragment.getActivity(),
									R.id.dfp_ad_container,
									adZone,
									false,
									true,
									googleHolder.vAdContainerView,
									new AdResponseCallbacks() {
										@Override
										public void onReceiveAd(View view) {
											// nothing to do
										}

										@Override
										public void onReceiveAd(Bitmap source) {
											// do nothing
										}

										@Override
										public void onFailedReceivingAd(String error) {
											// do nothing
										}
									});
				}
				break;
			default:
				break;
		}

	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view;
		// Unknown view types fall through to the content layout through the default label.
		switch (viewType) {
			//need to specify the layout
			case ViewTypeSaved:
			case ViewTypeNormal:
			default:
				view = LayoutInflater.from(viewGroup.getContext()).inflate(
						R.layout.special_section_article_card, viewGroup, false);

				return new ViewHolder_Content(view, viewType);

			case ViewTypeGoogleAdBanner:
				view = LayoutInflater.from(viewGroup.getContext()).inflate(
						R.layout.special_section_ad_google_banner, viewGroup, false);

				return new ViewHolder_GoogleAdBanner(view);
			case ViewTypeGoogleAd:
				view = LayoutInflater.from(viewGroup.getContext()).inflate(
						R.layout.special_section_ad_google, viewGroup, false);

				return new ViewHolder_GoogleAd(view);
		}
	}

	@Override
	public void onViewDetachedFromWindow(ViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
	}

	@Override
	public void onViewRecycled(ViewHolder holder) {
		// Only ViewTypeNormal content holders are cleared here; saved-type holders match no case.
		switch (holder.viewType) {
			case ViewTypeNormal:
				ViewHolder_Content vh1 = (ViewHolder_Content) holder;

				setToEmpty(vh1.vTitle);
				setToEmpty(vh1.vTopic);

				// Hiding the image and its container undoes setContent, which shows them again
				// only when the next item has a URL.
				if (vh1.vImageView != null) {
					vh1.vImageView.setImageBitmap(null);
					vh1.vImageView.setVisibility(View.GONE);
					if (vh1.vImageViewContainer != null) {
						vh1.vImageViewContainer.setVisibility(View.GONE);
					}
				}

				// Cancels any pending task tied to the holder and drops it so it is not cancelled
				// twice.
				if (vh1.cancelableTask != null) {
					vh1.cancelableTask.cancel();
					vh1.cancelableTask = null;
				}

				break;
			case ViewTypeGoogleAdBanner:
				final ViewHolder_GoogleAdBanner googleBannerHolder =
						(ViewHolder_GoogleAdBanner) holder;
						// Removes the previous ad view so a reused holder starts with an empty
						// container before the next bind requests a new one.
						if(googleBannerHolder.vAdContainerView!=null) {
							googleBannerHolder.vAdContainerView.removeAllViews();
						}
				break;
			case ViewTypeGoogleAd:
				final ViewHolder_GoogleAd googleHolder =
						(ViewHolder_GoogleAd) holder;

				if(googleHolder.vAdContainerView!=null) {
					googleHolder.vAdContainerView.removeAllViews();
				}
				break;

		}
		super.onViewRecycled(holder);
	}

	/**
	 * Sets the column count of the list.
	 *
	 * @param columnCount number of columns in the grid.
	 */
	public void setColumnCount(int columnCount) {
		// Must be set before positions are counted, because isAd, injectedAdCount and isBanner
		// read it on every call.
		mColumnCount = columnCount;
	}

	/**
	 * Sets the content of this view.
	 *
	 * @param vh       view holder reference
	 * @param data     the data to fill the article with
	 * @param position position of the item in the adapter
	 */
	public void setContent(final ViewHolder_Content vh,
	                       SpecialSectionItem data, int position) {
		// A null item leaves the holder's views as onBindViewHolder left them.
		if (data != null) {

			RoundNetworkImageView vImageView = null;
			String url = data.getImage_url();
			// The image is loaded only when both the URL and the image view exist; the assignment
			// inside the condition keeps the view for the call below.
			if (url != null
					&& (vImageView = vh.vImageView) != null) {
				if (vh.vImageViewContainer != null) {
					vh.vImageViewContainer.setVisibility(View.VISIBLE);
				}
				setImageURLOnIV(vImageView, formatPhotoUrl(vh, url));
			}

			if (data.getName() != null) {
				vh.vTitle
						.setText(Html.fromHtml(data.getName(), 0));
				vh.vTitle.setVisibility(View.VISIBLE);
				if (mTypeFaceTitle != null) {
					vh.vTitle.setTypeface(mTypeFaceTitle);
				}
			}

			vh.vRank.setText(String.valueOf(data.getRank()));

			if (mTypeFaceRank != null) {
				vh.vRank.setTypeface(mTypeFaceRank);
			}

			String distance = "";

			// The distance is measured from the item's coordinates to the user's location and
			// converted to miles, but it is shown only while GPS is reported enabled.
			Location userLocation = SpecialSectionLocationManager.getInstance().getUserLocation();
			Location destinationLocation = new Location("");
			destinationLocation.setLatitude(data.getLat());
			destinationLocation.setLongitude(data.getLon());

			distance = UIUtilities
					.convertMetersToMiles(destinationLocation.distanceTo
							(userLocation)) + " Miles away";

			if (SpecialSectionLocationManager.getInstance().isGPSEnabled()) {
				vh.vDistance.setText(distance);
				vh.vDistance.setVisibility(View.VISIBLE);
			} else {
				vh.vDistance.setVisibility(View.GONE);
			}
			String priceIndicator = "";
			// One "$" per price level, then a separator: price 3 and address "12 Main St" give
			// "$$$ | 12 Main St", and price 0 gives " | 12 Main St".
			for (int i = 0; i < data.getPrice(); i++) {
				priceIndicator += "$";
			}
			priceIndicator = priceIndicator + " | ";

			vh.vAddress.setText(priceIndicator + data.getAddress());

			// The item travels in the button's tag because handleSaveClicked receives only the
			// clicked view and card.
			vh.vSaveButton.setTag(R.id.special_section_item,
					specialSectionItems.get(contentIndex(position)));

			UIUtilities.applyLargerTouchDeligateToButton(vh.vSaveButton);
			vh.vSaveButton.setVisibility(View.VISIBLE);

			boolean isItemFavorized = UIUtilities
					.isItemFavorited(mSpecialSectionListFragment.getActivity(),
							mSharedPreferences,
							specialSectionItems.get(contentIndex(position)));

			// Icon level 1 marks a favorite and 0 does not, the same convention handleSaveClicked
			// uses.
			vh.vSaveButton.setImageLevel((isItemFavorized ? 1 : 0));
			final CardView fCardView = vh.vCardView;

			vh.vSaveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleSaveClicked(v, fCardView);
				}
			});
		}
	}

	/**
	 * Sets the offset where an initial ad should be injected. Items are numbered from 0 to n - 1
	 * where n is the adapter size.
	 *
	 * @param val the new offset.
	 */
	public void setInitialAdOffset(int val) {
		// The offset is static, so a new value changes ad positions and item counts for every
		// adapter instance.
		mAdInitialOffset = val;
	}

	/**
	 * Sets if ads are supported.
	 *
	 * @param val true for ads, else false.
	 */
	public void setSupportsAds(boolean val) {
		supportsAds = val;
	}

	/**
	 * Holder for banner-type ad positions, which includes the position 0 header with its title and
	 * sort controls.
	 */
	public class ViewHolder_GoogleAdBanner extends ViewHolder {
		private TextView vSortText;
		private View vSort;
		private TextView vTitleText;
		private ViewGroup vAdContainerView;

		public ViewHolder_GoogleAdBanner(View itemView) {
			super(itemView, ViewTypeGoogleAdBanner);
			vAdContainerView = (ViewGroup) itemView.findViewById(R.id.dfp_banner_container);
			vTitleText = (TextView) itemView.findViewById(R.id.card_title);
			vSort = itemView.findViewById(R.id.btn_special_section_sort);
			vSortText = (TextView) itemView.findViewById(R.id.btn_special_section_sort_text);

		}
	}

	/**
	 * Holder for multi-column ad positions, whose container id is also passed to initFrontAd.
	 */
	public class ViewHolder_GoogleAd extends ViewHolder {
		private TextView vTitleText;
		private ViewGroup vAdContainerView;
		
		public ViewHolder_GoogleAd(View itemView) {
			super(itemView, ViewTypeGoogleAd);
			vAdContainerView = (ViewGroup) itemView.findViewById(R.id.dfp_ad_container);
			vTitleText = (TextView) itemView.findViewById(R.id.card_title);
		}
	}

	/**
	 * Holder for an item card, built from one of two stubs that share the same inner view ids.
	 */
	public class ViewHolder_Content extends ViewHolder {
		private TextView vAddress;
		private TextView vRank;
		private RoundNetworkImageView vImageView;

		private View vImageViewContainer;
		private TextView vTitle;
		private TextView vTopic;

		private TextView vDistance;

		private View vMainCellArea;
		private CardView vCardView;
		private ImageView vSaveButton;
		private Cancellable cancelableTask;


		public ViewHolder_Content(View itemView, int viewType) {
			super(itemView, viewType);

			// The stub must be inflated before the lookups below, because the title, image, rank
			// and other views live inside it.
			View cellMain = itemView
					.findViewById(viewType == ViewTypeNormal ? R.id.list_story_stub
							: R.id.fav_story_stub);
			ViewStub stub = (ViewStub) cellMain;
			stub.inflate();

			vTitle = (TextView) itemView.findViewById(R.id.cell_title);
			vDistance = (TextView) itemView.findViewById(R.id.cell_distance);
			vImageView = (RoundNetworkImageView) itemView
					.findViewById(R.id.cell_main_image);
			vImageViewContainer = itemView
					.findViewById(R.id.cell_main_image_container);
			vMainCellArea = itemView.findViewById(R.id.cell_main_area);
			vCardView = (CardView) itemView.findViewById(R.id.card_view);
			vRank = (TextView) itemView.findViewById(R.id.special_section_list_rank);
			vAddress = (TextView) itemView.findViewById(R.id.cell_address);
			vSaveButton = (ImageView) itemView.findViewById(R.id.cell_button_save);

			// Cards without a main cell area get no click listener.
			if (vMainCellArea != null) {

				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// A negative adapter position means the holder is removed or not yet laid
						// out, and the trailing extra slot has no item, so the click is ignored.
						if (getAdapterPosition() < 0 || contentIndex(getAdapterPosition())
								>= specialSectionItems.size()) {
							return;
						}

						// Records which panel was open and the name of the clicked item, then
						// passes the whole list and that name to the activity, which must
						// implement MainCallbacks.
						SpecialSectionItem clickedItem = specialSectionItems.get(contentIndex
								(getAdapterPosition()));

						//store last tabbed button
						SharedPreferences.Editor editor = mSharedPreferences.edit();

						if (mFrontPageItem.getId()
								.equals(String.valueOf(1000004))) {
							editor.putString("prefs_special_section_last_panel",
									"prefs_special_section_favorite");
						} else {
							editor.putString("prefs_special_section_last_panel",
									"prefs_special_section_list");
						}

						//store last clicked entry details
						editor.putString("prefs_special_section_clicked_item",
								clickedItem.getName());
						// apply writes asynchronously, and the in-memory values are already
						// visible to later reads.
						editor.apply();

						((MainCallbacks) mSpecialSectionListFragment
								.getActivity()).onSpecialSectionItemSelected(specialSectionItems,
								clickedItem.getName());
					}
				});
			}

		}

	}

	/**
	 * Base holder that records the view type it was created for, together with an id that ad binds
	 * set to "ad" plus the position.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		int viewType;
		String currentId;

		public ViewHolder(View itemView, int viewType) {
			super(itemView);
			this.viewType = viewType;
			currentId = "";
		}
	}

	/**
	 * Holds the task only weakly, so a holder does not keep a finished task alive.
	 */
	public static class Cancellable {
		private WeakReference<AsyncTask> weakAsyncTask = null;

		Cancellable(AsyncTask task) {
			weakAsyncTask = new WeakReference<>(task);
		}

		/**
		 * Does nothing if the task has been collected or is already cancelled; otherwise it
		 * cancels it and allows interrupting a running task.
		 */
		public void cancel() {
			AsyncTask task = weakAsyncTask.get();
			if (task != null) {
				if (!task.isCancelled()) {
					task.cancel(true);
				}
			}
		}


	}

}
