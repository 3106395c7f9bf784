/*
 * Binds a list of special-section items to a RecyclerView, weaving ad rows among the content rows
 * so adapter positions and list indexes differ. isAd and getItemViewType pick each position's row
 * kind, while injectedAdCount and contentIndex map an adapter position back to an index in
 * specialSectionItems. Content rows are filled by setContent, and their save buttons route to
 * handleSaveClicked, which updates shared preferences, the row's look, a snackbar and analytics.
 * The banner row at position 0 carries a sort control whose dialog reorders the shared item list
 * in place and refreshes the whole adapter. setColumnCount, setSupportsAds and setInitialAdOffset
 * change the ad layout and should be called before the list is laid out.
 */
package com.ixrovex.universalnews.specialsection;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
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

import com.android.volley.VolleyError;
import com.android.volley.toolbox.tribune.ImageLoader;
import com.android.volley.toolbox.tribune.NetworkImageView;
import com.cyvarix.next.ct.R;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.data.dataobjects.SpecialSectionItem;
import com.cyvarix.next.managers.DataManager;
import com.cyvarix.next.util.NetworkUtilities;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.MainCallbacks;
import com.ixrovex.universalnews.contentdisplay.AdResponseCallbacks;
import com.ixrovex.universalnews.customviews.AdMobDFP;
import com.ixrovex.universalnews.customviews.RoundNetworkImageView;
import com.ixrovex.universalnews.util.UIUtilities;
import com.ixrovex.universalnews.util.VolleySingleton;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Row kinds are chosen per position; the four ViewType constants match the literal case labels 0
 * to 3 used in the bind, create and recycle switches, so changing one value means changing those
 * labels too.
 */
public class SpecialSectionContentItemAdapter
        extends RecyclerView.Adapter<SpecialSectionContentItemAdapter.ViewHolder> {
    /**
     * Backing list shared with the fragment's caller; the sort dialog reorders it in place and the
     * click handler passes it whole to the activity.
     */
    protected ArrayList<SpecialSectionItem> specialSectionItems;
    /**
     * Each instance of the adapter keeps the fragment passed to its own constructor.
     */
    protected SpecialSectionListFragment mSpecialSectionListFragment;
    /**
     * Its id decides between the normal and the saved row layout and between the "front" and
     * "favorites:front" save behaviour.
     */
    protected FrontPageItem mFrontPageItem;
    final int ViewTypeNormal = 0;
    final int ViewTypeSaved = 1;
    final int ViewTypeGoogleAd = 2;
    final int ViewTypeGoogleAdBanner = 3;
    /**
     * Static, so setInitialAdOffset changes the ad positions of every adapter instance, not only
     * this one.
     */
    private static int mAdInitialOffset = 6;
    /**
     * Starts true; when false, getItemCount returns just the item count and no position is an ad.
     */
    boolean supportsAds = true;
    /**
     * Preferences file read for favorite state and written with the last panel and clicked item on
     * row taps.
     */
    private SharedPreferences mSharedPreferences;
    private Typeface mTypeFaceTitle;
    private Typeface mTypeFaceRank;
    /**
     * Read in the constructor, where it can still be 0 if the window has not been laid out;
     * formatPhotoUrl reads it again in that case.
     */
    private int mDeviceWidth;
    /**
     * Stays 0 until setColumnCount is called, and at 0 there is no header ad and ad rows use the
     * non-banner layout.
     */
    private int mColumnCount;

    public SpecialSectionContentItemAdapter(SpecialSectionListFragment specialSectionListFragment,
                                            ArrayList<SpecialSectionItem> sectionItems, FrontPageItem frontPageItem) {
        mSpecialSectionListFragment = specialSectionListFragment;
        mFrontPageItem = frontPageItem;
        specialSectionItems = sectionItems;

        // All three resources are loaded once here, so the fragment must already be attached to an
        // activity when the adapter is built.
        mSharedPreferences =
                mSpecialSectionListFragment.getActivity().getSharedPreferences("secure_preferences", Context.MODE_PRIVATE);

        mTypeFaceTitle = Typeface.createFromAsset(mSpecialSectionListFragment.getActivity().getAssets(),
                mSpecialSectionListFragment.getResources().getString(R.string.font_special_title));

        mTypeFaceRank = Typeface.createFromAsset(mSpecialSectionListFragment.getActivity().getAssets(),
                mSpecialSectionListFragment.getResources().getString(R.string.font_special_section_pin));

        mDeviceWidth = specialSectionListFragment.getActivity().getWindow().getDecorView().getWidth();
    }


    /**
     * Non-normal rows replace a trailing "/W/HxW"-style segment with the row image size in whole
     * pixels, in the same form ("/120/120x120"). Normal rows append
     * the width in pixels, so a width of 1080 adds "1080" to the end of the URL.
     */
    private String formatPhotoUrl(ViewHolder_Content viewHolder, String oldUrl) {
        // case 1: not a normal row, replace the trailing size segment with the row image size
        if (viewHolder.viewType != 0) {
            int size = mSpecialSectionListFragment.getResources().getDimensionPixelSize(R.dimen.article_row_image_size);
            // Only a URL ending in that pattern changes: with a size of 120, ".../640/480x640"
            // becomes ".../120/120x120", and any other URL passes through unchanged.
            oldUrl = oldUrl.replaceFirst("/[0-9]+/[0-9]+x[0-9]+$", "/" + size + "/" + size + "x" + size);
        } else {// case 2: normal row, append the screen width
            // A width of 0 means the decor view had no size yet; if the second read is still 0,
            // the digit "0" is appended.
            if (mDeviceWidth <= 0) {
                mDeviceWidth = mSpecialSectionListFragment.getActivity().getWindow().getDecorView().getWidth();
            }
            oldUrl += mDeviceWidth;
        }

        return oldUrl;
    }

    private void handleSaveClicked(View view, CardView cardView) {
        // The type string feeds both the card colouring and the analytics call, so the two page
        // kinds stay told apart here.
        String type = "front";
        String id = mFrontPageItem.getId();
        if (id.equals(String.valueOf(1000004))) {// save pressed on the favorite page
            type = "favorites:front";
        }

        // The item was stored on the button's tag by setContent when the row was bound.
        SpecialSectionItem selectedSSItem = (SpecialSectionItem) view.getTag(R.id.special_section_item);

        // Favorite state after the sync is taken from whether the returned collection holds the
        // item's name; the last argument is true on every page but the favorites page.
        boolean isFav = UIUtilities.syncSpecialSectionFavItems(
                mSpecialSectionListFragment.getActivity(), mSharedPreferences, selectedSSItem.getName(),
                !(type.equals("favorites:front"))).contains(selectedSSItem.getName());

        ImageView imgButton = (ImageView) view;
        // Level 1 shows the saved image and level 0 the unsaved one, the same mapping setContent
        // uses when binding.
        imgButton.setImageLevel(isFav ? 1 : 0);

        if (type.equals("favorites:front")) { // on the favorite page the card color reflects the saved state
            if (!isFav) {
                cardView.setCardBackgroundColor(ContextCompat.getColor(mSpecialSectionListFragment.getActivity(), R.color.unsaved_state_background)); // Unsaved state color
            } else { // re favorite
                cardView.setCardBackgroundColor(Color.WHITE);
            }
        }

        // Add the special section item to the image view tag as a temporary storage
        ImageView tempImageView = new ImageView(mSpecialSectionListFragment.getActivity());
        tempImageView.setTag(R.id.special_section_item, selectedSSItem);

        // 產生pop up message提醒user有按成功
        String message = isFav ? "Restaurant saved" : "Restaurant unsaved";
        Snackbar snackbar = Snackbar.make(mSpecialSectionListFragment.getActivity()
                .findViewById(R.id.drawer_layout), message, Snackbar.LENGTH_LONG);
        UIUtilities.centerSnackBarText(snackbar);
        snackbar.show();

        // The cast assumes the list fragment is hosted in a SpecialSectionPageFragment; any other
        // parent fails here with a ClassCastException.
        SpecialSectionPageFragment parentFragment =
                (SpecialSectionPageFragment) mSpecialSectionListFragment.getParentFragment();
        parentFragment.showNavigation();

        // Analytics get 1 for saved and 0 for unsaved, plus the page type and the login state and
        // id from AuthManager.
        OmnitureAnalytics.getSingleInstance().trackSpecialSectionPageAction(mSpecialSectionListFragment.getActivity(),
                "save", isFav ? 1 : 0, type, AuthManager.Instance.isLoggedIn(),
                AuthManager.Instance.getMasterId(mSpecialSectionListFragment.getActivity()),
                selectedSSItem.getName(), "front");
    }

    /**
     * Calculates how many ads should have been injected before this position.
     * Ads sit at the initial offset, six rows after it and then every ten rows; in single-columned
     * portrait an extra ad is placed at position 0.
     * This is used to calculate the formation of ads and locations of clicked items
     */
    private int injectedAdCount(int position) {
        // With supportsAds false the method returns 0, so contentIndex becomes the identity.
        int count = 0;

        if (supportsAds) {
            int injectedAds = 0;

            if (position > mAdInitialOffset) {
                injectedAds += 1; //item at position 6 has been taken

                int firstPatternPositionCutoff = mAdInitialOffset + 6; //position 12
                if (position > firstPatternPositionCutoff) {
                    // Ads after the cutoff come one per ten positions, rounded up; with offset 6,
                    // position 25 gives 1 + ceil(13/10) = 3, and 4 in single-column portrait.
                    injectedAds += Math.ceil((float) (position - firstPatternPositionCutoff) / 10.0F);
                }
            }

            // The header ad at position 0 is counted for every position, position 0 included,
            // which is why getItemData checks for index -1.
            if (isPortrait() && mColumnCount == 1) {
                injectedAds++;
            }

            count = injectedAds < 0 ? 0 : injectedAds;
        }

        return count;
    }

    /**
     * Only the column count matters, not the position: in a single column every ad row is a banner
     * row.
     */
    private boolean isBanner(int position) {
        int columnsCount = mColumnCount;
        boolean isBanner = false;
        if (columnsCount == 1) {
            isBanner = true;
        }
        return isBanner;
    }

    private boolean isPortrait() {
        boolean isPortrait = false;
        // When the fragment is not attached this reports false, so the header ad and its count
        // drop out until it is added again.
        if (mSpecialSectionListFragment.isAdded()) {
            isPortrait = mSpecialSectionListFragment.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT;
        }

        return isPortrait;
    }

    private void setImageURLOnIV(final NetworkImageView imageView, String imageUrl) {
        // The image view stays hidden until a response arrives, and onResponse then shows it; an
        // error leaves it hidden.
        imageView.setImageUrl(imageUrl,
                VolleySingleton.getInstance(mSpecialSectionListFragment.getActivity()).getImageLoader(),
                new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }

                    @Override
                    public boolean onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        imageView.setVisibility(View.VISIBLE);
                        return false;
                    }
                });
    }

    private void setToEmpty(TextView txt) {
        if (txt != null) {
            txt.setText("");
        }
    }

    private void showSortDialog(final ViewHolder_GoogleAdBanner googleBannerHolder) {
        // The order of this resource array must match the case indexes below, since the tapped
        // index picks the comparator and label.
        final String[] sortArray =
                mSpecialSectionListFragment.getResources().getStringArray(R.array.special_section_sort_options);

        AlertDialog.Builder builder = new AlertDialog.Builder(mSpecialSectionListFragment.getActivity());

        String strTitle =
                mSpecialSectionListFragment.getContext().getResources().getString(R.string.btn_special_sort_title);
        Spannable spannable = new SpannableString(strTitle);
        int strTitleColor = mSpecialSectionListFragment.getContext().getResources().getColor(R.color.special_section_primary_color);
        // The title text is coloured across its whole length with the section's primary colour.
        spannable.setSpan(new ForegroundColorSpan(strTitleColor), 0, strTitle.length(), 0);
        builder.setTitle(spannable);

        builder.setItems(sortArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each branch sets the sort label on the banner row, sorts the backing list in
                // place, redraws every row and scrolls back; an index outside 0 to 5 does nothing.
                switch (which) {
                    case 0: // rank, descending
                        googleBannerHolder.vSortText.setText("101 to 1");
                        Collections.sort(specialSectionItems, new SpecialSectionItem.RankInverseComparator());
                        notifyDataSetChanged();
                        mSpecialSectionListFragment.resetListPositon();
                        break;
                    case 1: // rank, ascending
                        googleBannerHolder.vSortText.setText("1 to 101");
                        Collections.sort(specialSectionItems, new SpecialSectionItem.RankComparator());
                        notifyDataSetChanged();
                        mSpecialSectionListFragment.resetListPositon();
                        break;
                    case 2: // low price
                        googleBannerHolder.vSortText.setText("$ to $$$$");
                        Collections.sort(specialSectionItems, new SpecialSectionItem.PriceComparator());
                        notifyDataSetChanged();
                        mSpecialSectionListFragment.resetListPositon();
                        break;
                    case 3: // high price
                        googleBannerHolder.vSortText.setText("$$$$ to $");
                        Collections.sort(specialSectionItems, new SpecialSectionItem.PriceInverseComparator());
                        notifyDataSetChanged();
                        mSpecialSectionListFragment.resetListPositon();
                        break;
                    case 4:// name A - Z
                        googleBannerHolder.vSortText.setText("A - Z");
                        Collections.sort(specialSectionItems, new SpecialSectionItem.NameLexicographicComparator());
                        notifyDataSetChanged();
                        mSpecialSectionListFragment.resetListPositon();
                        break;
                    case 5:// name Z - A
                        googleBannerHolder.vSortText.setText("Z - A");
                        Collections.sort(specialSectionItems, new SpecialSectionItem.NameInverseLexicographicComparator());
                        notifyDataSetChanged();
                        mSpecialSectionListFragment.resetListPositon();
                        break;
                }
            }
        });

        builder.show();
    }

    public int contentIndex(int position) {
        // Subtracts the ads counted before this position; with offset 6 in a multi-column layout,
        // position 25 maps to item 22.
        return position - injectedAdCount(position);
    }

    public int getAdapterIndex(SpecialSectionItem specialSectionItem) {
        // Scans every adapter position and returns the first one whose item has the same rank, so
        // items are matched by rank alone; -1 means no match.
        int index = -1;

        for (int i = 0; i < getItemCount(); i++) {
            try {
                // Ad positions give null from getItemData and are skipped, and any exception
                // thrown by a lookup is swallowed so the scan goes on.
                if (getItemData(i) != null && getItemData(i).getRank() == specialSectionItem.getRank()) {
                    index = i;
                    break;
                }
            } catch (Exception e) {
            }
        }
        return index;
    }

    @Override
    public int getItemCount() {
        // Ads are counted as if the list ended at its item count; with 30 items and offset 6 that
        // is 30 + 3 + 1 = 34, or 35 in single-column portrait.
        int count = specialSectionItems.size();

        if (supportsAds) {
            count += injectedAdCount(specialSectionItems.size()) + 1; // header row
        }

        return count;
    }

    // get each cell data
    public SpecialSectionItem getItemData(int position) {
        SpecialSectionItem specialSectionItem = null;
        // In single-column portrait, position 0 gives index -1, and ad positions can map onto an
        // item index, so callers must check isAd first.
        int index = contentIndex(position);
        if (index != -1 && index < specialSectionItems.size()) {
            specialSectionItem = specialSectionItems.get(index);
        }
        return specialSectionItem;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        if (isAd(position)) {
            // Whether an ad is a banner depends only on the column count.
            viewType = isBanner(position) ? ViewTypeGoogleAdBanner : ViewTypeGoogleAd;
        } else {
            // The same id check as in handleSaveClicked; the saved type makes the content holder
            // inflate the favorite stub.
            if (mFrontPageItem.getId().equals(String.valueOf(1000004))) {// 意义是在favorite page時用的view
                viewType = ViewTypeSaved;
            } else {
                viewType = ViewTypeNormal;
            }
        }
        return viewType;
    }

    /**
     * In single-columned portrait position 0 is an ad; otherwise ads sit at the initial offset,
     * six rows after it and every ten rows from there.
     */
    public boolean isAd(final int position) {
        boolean isPortrait = isPortrait();
        // Needs supportsAds, portrait orientation and exactly one column, so it depends on
        // setColumnCount having been called.
        boolean isHeaderAd =
                position == 0 && supportsAds && isPortrait && mColumnCount == 1; // 第一个为header view
        int secondAdPosition = mAdInitialOffset + 6;
        // With offset 6 this marks 6, 12, 22, 32 and so on; the positive-difference check keeps
        // positions before 12 whose difference is a multiple of ten, such as 2, from matching.
        boolean isAd = isHeaderAd || supportsAds && (position == mAdInitialOffset || // 第六个元素为ad
                position == secondAdPosition || // 第二个ad 在12位置处
                (position - secondAdPosition) % 10 == 0 &&
                        (position - secondAdPosition) > 0);

        return isAd;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (position >= 0) {
            ViewHolder_Content contentHolder;

            // The switch uses the type stored in the holder at creation, not a fresh call to
            // getItemViewType.
            switch (holder.viewType) {
                case 0: // normal
                case 1: // saved
                    contentHolder = (ViewHolder_Content) holder;

                    // The bound position can map past the end of the list near the tail, and such
                    // rows are left unbound.
                    if (contentIndex(position) < specialSectionItems.size()) {
                        SpecialSectionItem item = specialSectionItems.get(contentIndex(position));

                        // setContent cell content
                        contentHolder.vImageView.setVisibility(View.GONE);
                        setContent(contentHolder, item, position);
                    }
                    break;
                case 2: // ad1
                    ViewHolder_GoogleAd googleHolder = (ViewHolder_GoogleAd) holder;
                    // Only the row at position 0 shows the title text.
                    if (position == 0) {
                        googleHolder.vTitleText.setVisibility(View.VISIBLE);
                    } else {
                        googleHolder.vTitleText.setVisibility(View.GONE);
                    }
                    ((ViewHolder_GoogleAd) holder).vTitleText.setTypeface(mTypeFaceTitle, Typeface.BOLD);

                    // Tags the holder with its position for ad bookkeeping; the holder starts with
                    // an empty id.
                    googleHolder.currentId = "ad" + position;

                    String adZone = mSpecialSectionListFragment.getString(R.string.special_section_ad_zone);

                    // The ad request is skipped when the fragment is detached or the device is
                    // offline, leaving the container empty.
                    if (mSpecialSectionListFragment.getActivity() != null &&
                            NetworkUtilities.isOnline(mSpecialSectionListFragment.getActivity())) {
                        AdMobDFP.Ad.INSTANCE.initFrontAd(mSpecialSectionListFragment.getActivity(),
                                R.id.dfp_ad_container, adZone, false, true,
                                googleHolder.vAdContainerView, new AdResponseCallbacks() {
                                    @Override
                                    public void onFailedReceivingAd(String reason) {

                                    }

                                    @Override
                                    public void onReceiveAd(View containerView) {

                                    }

                                    @Override
                                    public void onReceiveAd(Bitmap sideLeftFrame) {

                                    }
                                });
                    }

                    break;
                case 3: // ad2
                    final ViewHolder_GoogleAdBanner googleBannerHolder = (ViewHolder_GoogleAdBanner) holder;
                    // The banner at position 0 doubles as the list header, holding the title and
                    // the sort button; banners lower down hide both.
                    if (position == 0) {
                        googleBannerHolder.vTitleText.setVisibility(View.VISIBLE);
                        googleBannerHolder.vSort.setVisibility(View.VISIBLE);
                        googleBannerHolder.vSort.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The holder is passed so the dialog can update this row's sort
                                // label after a choice.
                                showSortDialog(googleBannerHolder);
                            }
                        });
                    } else {
                        googleBannerHolder.vTitleText.setVisibility(View.GONE);
                        googleBannerHolder.vSort.setVisibility(View.GONE);
                    }
                    ((ViewHolder_GoogleAdBanner) holder).vTitleText.setTypeface(mTypeFaceTitle, Typeface.BOLD);

                    googleBannerHolder.currentId = "ad" + position;

                    String adZoneSecond = mSpecialSectionListFragment.getString(R.string.special_section_ad_zone);
                    if (mSpecialSectionListFragment.getActivity() != null &&
                            NetworkUtilities.isOnline(mSpecialSectionListFragment.getActivity())) {
                        AdMobDFP.Ad.INSTANCE.initAdBannerHardCode(mSpecialSectionListFragment.getActivity(),
                                R.id.dfp_banner_container, adZoneSecond, googleBannerHolder.vAdContainerView,
                                new AdResponseCallbacks() {
                                    @Override
                                    public void onFailedReceivingAd(String reason) {

                                    }

                                    @Override
                                    public void onReceiveAd(View containerView) {

                                    }

                                    @Override
                                    public void onReceiveAd(Bitmap sideLeftFrame) {

                                    }
                                });
                    }

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder;

        // Types 0 and 1 share one holder class, and the view type passed on decides which stub
        // that holder inflates.
        switch (viewType) {
            case 3: // banner
                viewHolder =
                        new ViewHolder_GoogleAdBanner(LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.special_section_ad_google_banner, parent, false));
                break;
            case 2: // google
                viewHolder = new ViewHolder_GoogleAd(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.special_section_ad_google, parent, false));
                break;
            default: // normal 0, saved 1
                viewHolder = new ViewHolder_Content(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.special_section_article_card, parent, false), viewType);
        }

        return viewHolder;
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        // Types 2 and 3 have their ad containers emptied so a reused holder does not show an old
        // ad before it is bound again.
        switch (holder.viewType) {
            case 0: // normal
                ViewHolder_Content contentHolder = (ViewHolder_Content) holder;
                setToEmpty(contentHolder.vTitle);
                setToEmpty(contentHolder.vTopic);
                if (contentHolder.vImageView != null) {
                    contentHolder.vImageView.setImageBitmap(null);
                    contentHolder.vImageView.setVisibility(View.GONE);
                    if (contentHolder.vImageViewContainer != null) {
                        contentHolder.vImageViewContainer.setVisibility(View.GONE);
                    }
                }
                // A pending task is cancelled and the field is cleared, so a finished task cannot
                // write into a holder that now shows another item.
                if (contentHolder.cancelableTask != null) {
                    contentHolder.cancelableTask.cancel();
                    contentHolder.cancelableTask = null;
                }
                break;
            case 2: // ad
                ViewHolder_GoogleAd googleAdHolder = (ViewHolder_GoogleAd) holder;
                if (googleAdHolder.vAdContainerView != null) {
                    googleAdHolder.vAdContainerView.removeAllViews();
                }
                break;
            case 3: // banner
                ViewHolder_GoogleAdBanner myAdHolder = (ViewHolder_GoogleAdBanner) holder;
                if (myAdHolder.vAdContainerView != null) {
                    myAdHolder.vAdContainerView.removeAllViews();
                }
                break;
        }

        super.onViewRecycled(holder);
    }

    /**
     * Read on every position query by isAd, isBanner and injectedAdCount; a change needs a full
     * notifyDataSetChanged to reshuffle the rows.
     */
    public void setColumnCount(int columnCount) {
        mColumnCount = columnCount;
    }

    public void setContent(ViewHolder_Content holder, SpecialSectionItem item, int position) {
        if (item != null) {
            // Without an image URL the container and image stay as the bind or recycle code left
            // them.
            String imageUrl = item.getImage_url();
            if (imageUrl != null) {
                RoundNetworkImageView image = holder.vImageView;

                if (image != null) {
                    if (holder.vImageViewContainer != null) {
                        holder.vImageViewContainer.setVisibility(View.VISIBLE);
                    }
                    setImageURLOnIV(image, formatPhotoUrl(holder, imageUrl));
                }
            }

            if (item.getName() != null) {
                // The name is parsed as HTML, so entities and tags in it are rendered rather than
                // shown as text.
                holder.vTitle.setText(Html.fromHtml(item.getName()));
                holder.vTitle.setVisibility(View.VISIBLE);
                if (mTypeFaceTitle != null) {
                    holder.vTitle.setTypeface(mTypeFaceTitle);
                }
            }

            holder.vRank.setText(String.valueOf(item.getRank()));

            if (mTypeFaceRank != null) {
                holder.vRank.setTypeface(mTypeFaceRank);
            }

            // distance
            Location currentLocation = SpecialSectionLocationManager.getInstance().getUserLocation();
            Location targetLocation = new Location("");//provider name is unecessary
            targetLocation.setLatitude(item.getLat());
            targetLocation.setLongitude(item.getLon());
            float distance = targetLocation.distanceTo(currentLocation);

            StringBuilder sb = new StringBuilder();
            sb.append(UIUtilities.convertMetersToMiles(distance)).append(" Miles away");

            if (SpecialSectionLocationManager.getInstance().isGPSEnabled()) {
                holder.vDistance.setText(sb.toString());
                holder.vDistance.setVisibility(View.VISIBLE);
            } else {
                holder.vDistance.setVisibility(View.GONE);
            }

            // price, print one $ per price level
            int priceAmount = item.getPrice();
            String priceString = "";
            for (int i = 0; i < priceAmount; i++) {
                priceString += "$";
            }
            priceString += " | ";

            holder.vAddress.setText(priceString + item.getAddress());

            // favorite，點鍵action
            holder.vSaveButton.setTag(R.id.special_section_item, specialSectionItems.get(contentIndex(position)));

            UIUtilities.applyLargerTouchDeligateToButton(holder.vSaveButton);

            holder.vSaveButton.setVisibility(View.VISIBLE);
            // Sets the saved or unsaved image from the preferences each time a row is bound, since
            // holders are reused across items.
            holder.vSaveButton.setImageLevel(UIUtilities.isItemFavorited(mSpecialSectionListFragment.getActivity(),
                    mSharedPreferences, specialSectionItems.get(contentIndex(position)))
                    ?
                    1 :
                    0);

            final CardView fCardView = holder.vCardView;
            // The card view is captured so the save handler can recolour this row's card on the
            // favorites page.
            holder.vSaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleSaveClicked(v, fCardView);
                }
            });
        }
    }

    /**
     * Only rows laid out after this call and a data refresh pick up the new offset.
     */
    public void setInitialAdOffset(int offset) {
        mAdInitialOffset = offset;
    }

    public void setSupportsAds(boolean supportsAds) {
        this.supportsAds = supportsAds;
    }

    // 產生2 種view type
    public class ViewHolder_Content extends ViewHolder {
        private TextView vRank,
                vTitle,
                vTopic,
                vAddress,
                vDistance;

        private ImageView vSaveButton;
        private RoundNetworkImageView vImageView;
        private View vImageViewContainer;
        private View vMainCellArea;
        private CardView vCardView;

        private DataManager.Cancellable cancelableTask;

        /**
         * The id is the view type; 0 inflates the list stub and any other value inflates the
         * favorite stub, so the views below come from the stub just inflated.
         */
        public ViewHolder_Content(View itemView, int id) {
            super(itemView, id);

            int layoutId =
                    id == 0 ?
                            R.id.list_story_stub :
                            R.id.fav_story_stub;
            ViewStub stub = itemView.findViewById(layoutId);
            stub.inflate();
            vTitle = itemView.findViewById(R.id.cell_title);
            vDistance = itemView.findViewById(R.id.cell_distance);
            vImageView = itemView.findViewById(R.id.cell_main_image);
            vImageViewContainer = itemView.findViewById(R.id.cell_main_image_container);
            vMainCellArea = itemView.findViewById(R.id.cell_main_area);
            vCardView = itemView.findViewById(R.id.card_view);

            vRank = itemView.findViewById(R.id.special_section_list_rank);
            vAddress = itemView.findViewById(R.id.cell_address);
            vSaveButton = itemView.findViewById(R.id.cell_button_save);

            // Rows without a main cell area get no tap handler.
            if (vMainCellArea != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The adapter position can be -1 while a layout is pending, and positions
                        // past the list map beyond its end; both are ignored.
                        if (getAdapterPosition() >= 0
                                && contentIndex(getAdapterPosition()) < specialSectionItems.size()) {
                            SpecialSectionItem sSItem = specialSectionItems.get(contentIndex(getAdapterPosition()));

                            SharedPreferences.Editor editor = mSharedPreferences.edit();
                            // Records which panel and which item were opened, committed with apply
                            // before the activity is told, and the activity must implement
                            // MainCallbacks.
                            if (mFrontPageItem.getId().equals(String.valueOf(1000004)))
                            {
                                editor.putString("prefs_special_section_last_panel",
                                        "prefs_special_section_favorite");
                            } else{
                                editor.putString("prefs_special_section_last_panel",
                                        "prefs_special_section_list");
                            }

                            editor.putString("prefs_special_section_clicked_item", sSItem.getName());
                            editor.apply();
                            ((MainCallbacks) mSpecialSectionListFragment.getActivity())
                                    .onSpecialSectionItemSelected(specialSectionItems, sSItem.getName());
                        }
                    }
                });
            }
        }
    }

    /**
     * Banner row holder, created with view type 3, holding the ad container plus the title and
     * sort control shown only at position 0.
     */
    public class ViewHolder_GoogleAdBanner extends ViewHolder {
        private ViewGroup vAdContainerView;
        private TextView vTitleText;
        private View vSort;
        private TextView vSortText;

        public ViewHolder_GoogleAdBanner(View itemView) {
            super(itemView, 3);
            vAdContainerView = itemView.findViewById(R.id.dfp_banner_container);
            vTitleText = itemView.findViewById(R.id.card_title);
            vSort = itemView.findViewById(R.id.btn_special_section_sort);
            vSortText = itemView.findViewById(R.id.btn_special_section_sort_text);
        }
    }

    /**
     * Holder for the non-banner ad row, view type 2, holding the ad container and a title shown
     * only at position 0.
     */
    public class ViewHolder_GoogleAd extends ViewHolder {
        private ViewGroup vAdContainerView;
        private TextView vTitleText;

        public ViewHolder_GoogleAd(View itemView) {
            super(itemView, 2);
            vAdContainerView = itemView.findViewById(R.id.dfp_ad_container);
            vTitleText = itemView.findViewById(R.id.card_title);
        }
    }

    /**
     * Base holder that keeps its view type for the bind and recycle switches, and an id that the
     * ad rows set to "ad" plus their position.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        int viewType;
        String currentId;

        public ViewHolder(View view, int type) {
            super(view);
            viewType = type;
            currentId = "";
        }
    }
}
