/*
 * Shows the details of one special-section item. onCreate reads the item from the arguments, and
 * onCreateView inflates the layout and passes it to setContentData, which fills the text, distance
 * and price fields, wires tap handlers for directions, phone, website and email, and loads a
 * resized photo; setupBottomAd then requests or hides the bottom ad. The root view, the current
 * fragment, the preferences and two typefaces are static fields, so every instance shares them.
 * The static helpers therefore work on whichever instance last ran onCreate and onCreateView. A
 * favorite menu option toggles the item's saved state in shared preferences and redraws its star
 * icon.
 */
package com.ixrovex.universalnews.specialsection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.tribune.ImageLoader;
import com.android.volley.toolbox.tribune.NetworkImageView;
import com.cyvarix.next.ct.R;
import com.cyvarix.next.data.dataobjects.SpecialSectionItem;
import com.cyvarix.next.util.NetworkUtilities;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.contentdisplay.AdResponseCallbacks;
import com.ixrovex.universalnews.customviews.AdMobDFP;
import com.ixrovex.universalnews.customviews.RoundNetworkImageView;
import com.ixrovex.universalnews.util.UIUtilities;
import com.ixrovex.universalnews.util.VolleySingleton;

import java.util.Set;

/**
 * Create instances with newInstance so the item travels in the arguments bundle under the key that
 * onCreate reads back.
 */
public class SpecialSectionItemFragment extends Fragment {

    String TAG = SpecialSectionItemFragment.class.getSimpleName();

    /**
     * Static, and assigned again by each instance's onCreate; both favorite methods pass it to
     * syncSpecialSectionFavItems.
     */
    private static SharedPreferences mSharedPreferences;
    private LayoutInflater mInflater;
    private ViewGroup mContainer;
    private Activity mActivity;

    private SpecialSectionItem mSpecialSectionItem;

    /**
     * Set to this in onCreate. The static helpers and every click listener use it to reach the
     * activity, string resources and startActivity, so they act on the fragment that was created
     * most recently.
     */
    private static Fragment mFragment;
    /**
     * Assigned in onCreateView before setContentData and setupBottomAd run, because both look up
     * every child view through it.
     */
    private static View mRootView;

    /**
     * Loaded from assets in onCreate; setContentData checks them for null, so a view keeps its
     * default font if a typeface is unset.
     */
    private static Typeface mTypeFaceTitle;
    private static Typeface mTypeFacePin;

    /**
     * Builds a size suffix from the image view's layout width and one third of the window's decor
     * view height, then swaps it into the URL's trailing size segment. For example, a width of 600
     * and a decor height of 1920 give "600x640".
     */
    private static String formatPhotoUrl(RoundNetworkImageView networkImageView,
                                         String photoURL) {

        // This is the height of the whole window's decor view, read from the current fragment's
        // activity, so the view must already be laid out to give a non-zero value.
        int actToolbarHeight = mFragment.getActivity().getWindow().getDecorView().getHeight();

        ViewGroup.LayoutParams linearLayoutParams = networkImageView.getLayoutParams();
        int dpWidth = linearLayoutParams.width;

        int dpHeight = (actToolbarHeight /3);
        String pixelDimensions = dpWidth + "x" + dpHeight;
        // The regex replaces a final "/number/WxH" pair with a single "/WxH". A URL ending
        // "/300/400x300" becomes one ending "/600x640"; a URL without that ending is returned
        // unchanged.
        return photoURL.replaceFirst("/[0-9]+/[0-9]+x[0-9]+$", "/" + pixelDimensions);
    }

    public static SpecialSectionItemFragment newInstance(SpecialSectionItem specialSectionItem) {
        SpecialSectionItemFragment specialSectionItemFragment = new SpecialSectionItemFragment();
        Bundle args = new Bundle();
        args.putParcelable("k_special_section_item", specialSectionItem);
        specialSectionItemFragment.setArguments(args);

        return specialSectionItemFragment;
    }

    /**
     * Fills the static root view from the item. It needs mRootView and mFragment to be set, which
     * onCreateView and onCreate do before it is called. Optional fields are shown only when the
     * item has a non-empty value and the view exists; otherwise they are set to GONE.
     */
    private static void setContentData(final SpecialSectionItem specialSectionItem) {
        // ID Image Credit
        TextView imageCredit = (TextView) mRootView.findViewById(R.id.photo_credit);
        // The credit is wrapped in parentheses before being parsed as HTML, so any markup in the
        // credit is rendered rather than shown literally.
        imageCredit.setText(Html.fromHtml("(" + specialSectionItem.getImage_credit() + ")"));

        // ID Title of entry
        TextView title = (TextView) mRootView.findViewById(R.id.cell_title);
        if (mTypeFaceTitle != null) {
            title.setTypeface(mTypeFaceTitle);
        }
        title.setText(Html.fromHtml(specialSectionItem.getName()));

        // ID position in list
        TextView rank = (TextView) mRootView.findViewById(R.id.special_section_list_rank);
        if(mTypeFacePin != null){
            rank.setTypeface(mTypeFacePin);
        }
        rank.setText(String.valueOf(specialSectionItem.getRank()));

        // ID Distance from user's location
        TextView distance = (TextView) mRootView.findViewById(R.id.cell_distance);
        // The item's coordinates go into a fresh Location so that distanceTo can measure metres
        // from the user's last known location held by the location manager singleton.
        Location mUserLoc = SpecialSectionLocationManager.getInstance().getUserLocation();
        Location mLoc = new Location("");
        mLoc.setLatitude(specialSectionItem.getLat());
        mLoc.setLongitude(specialSectionItem.getLon());

        // distanceTo returns metres; convertMetersToMiles formats them, and " mi" is appended.
        String distanceString = UIUtilities.convertMetersToMiles(mLoc.distanceTo(mUserLoc)) + " mi";

        // The " mi" suffix is always appended, so the string is never empty, and in practice
        // whether GPS is enabled decides if the distance is shown.
        if (distanceString != null && distanceString.length() > 0 && distanceString != null && SpecialSectionLocationManager.getInstance().isGPSEnabled()) {
            distance.setVisibility(View.VISIBLE);
            distance.setText(distanceString);
        } else {
            distance.setVisibility(View.GONE);
        }

        // ID button for directions
        View fab = mRootView.findViewById(R.id.directions_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address is decoded from HTML to plain text and then URI-encoded before it is
                // substituted into the navigation URL format string, so spaces and commas survive
                // inside the URL.
                String url = mFragment.getString(R.string.special_section_nav_url, specialSectionItem.getAddress() == null ? null
                        : Uri.encode(Html.fromHtml(specialSectionItem.getAddress()).toString()));
                Intent navigationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mFragment.startActivity(navigationIntent);
            }
        });

        //ID $ signs for price
        TextView price = (TextView) mRootView.findViewById(R.id.cell_price);
        // One dollar sign is added for each price level: a price of 3 gives "$$$". A price of zero
        // or less leaves the string empty, which hides the view.
        String dollarSigns = "";
        int number = specialSectionItem.getPrice();
        for (int i = 0; i < number; i++) {
            dollarSigns += "$";
        }
        if (dollarSigns != null && dollarSigns.length() > 0 && price != null) {
            price.setVisibility(View.VISIBLE);
            price.setText(dollarSigns);
        } else {
            price.setVisibility(View.GONE);
        }

        // ID address
        TextView address = (TextView) mRootView.findViewById(R.id.cell_address);
        String addressString = specialSectionItem.getAddress();
        if (addressString != null && addressString.length() > 0 && address != null) {
            address.setVisibility(View.VISIBLE);
            address.setText(Html.fromHtml(addressString));
        } else {
            address.setVisibility(View.GONE);
        }

        // ID phone number
        TextView phoneNumberTextView = (TextView) mRootView.findViewById(R.id.cell_phone_number);
        final String phoneNumberString = specialSectionItem.getPhone_number();
        if (phoneNumberString != null && phoneNumberString.length() > 0 && phoneNumberTextView != null) {
            phoneNumberTextView.setVisibility(View.VISIBLE);
            phoneNumberTextView.setText(phoneNumberString);
        } else {
            phoneNumberTextView.setVisibility(View.GONE);
        }

        // The listener is attached even when the number is hidden. A tap opens the dialer only on
        // devices that report telephony support; on other devices it does nothing.
        phoneNumberTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFragment.getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // The number is trimmed so surrounding whitespace does not end up in the tel:
                    // URI.
                    intent.setData(Uri.parse("tel:" + specialSectionItem.getPhone_number().trim()));
                    mFragment.getActivity().startActivity(intent);
                }

            }
        });

        // ID website
        TextView website = (TextView) mRootView.findViewById(R.id.cell_website);
        String websiteString = specialSectionItem.getWebsite();
        if (websiteString != null && websiteString.length() > 0 && website != null) {
            website.setVisibility(View.VISIBLE);
            website.setText(websiteString);
        } else {
            website.setVisibility(View.GONE);
        }

        website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String website = specialSectionItem.getWebsite();
                if (!website.contains("http://") && !website.contains("https://")) {
                    website = "http://" + website;
                }
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse(website));
                mFragment.getActivity().startActivity(webIntent);
            }
        });

        // ID hours
        TextView hoursTextView = (TextView) mRootView.findViewById(R.id.cell_hours_text);
        String hoursString = specialSectionItem.getHours();
        if (hoursString != null && hoursString.length() > 0 && hoursTextView != null) {
            hoursTextView.setVisibility(View.VISIBLE);
            hoursTextView.setText(hoursString);
        } else {
            hoursTextView.setVisibility(View.GONE);
        }

        // ID notes
        TextView notesTextView = (TextView) mRootView.findViewById(R.id.cell_notes_text);
        String notesString = specialSectionItem.getNotes();
        if (notesString != null && notesString.length() > 0 && notesTextView != null) {
            notesTextView.setVisibility(View.VISIBLE);
            notesTextView.setText(notesString);
        } else {
            notesTextView.setVisibility(View.GONE);
        }

        // ID description
        TextView descriptionTextView = (TextView) mRootView.findViewById(R.id.cell_description_text);
        String descriptionString = specialSectionItem.getDescription();
        // There is no else branch here, so an empty description leaves whatever text the layout
        // already holds, and the view stays visible.
        if (descriptionString != null && descriptionString.length() > 0 && descriptionTextView != null) {
            descriptionTextView.setText(Html.fromHtml(descriptionString));
        }


        // Email about this entry
        final TextView emailTextView = (TextView) mRootView.findViewById(R.id.author_email);
        // The email view is looked up again further down and given a second listener.
        if (emailTextView != null) {
            emailTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, mFragment.getString(R.string.special_section_email));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, mFragment.getString(R.string.special_section_flag_title));
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "In reguards to " + specialSectionItem.getName() + "\n");
                    emailIntent.setType("text/plain");
                    mFragment.getActivity().startActivity(Intent.createChooser(emailIntent, "Send Email"));
                }
            });
        }

        // ID main image
        RoundNetworkImageView networkImageView = (RoundNetworkImageView) mRootView.findViewById(R.id.cell_main_image);
        String photoURL = specialSectionItem.getImage_url();

        // The image is resized and loaded only when the item has a URL. formatPhotoUrl reads the
        // view's layout params, so it relies on the view being present.
        if (photoURL != null) {
            photoURL = formatPhotoUrl(networkImageView, photoURL);
            if (networkImageView != null) {
                setImageURLOnIV(networkImageView, photoURL);
            }
        }

        // The title typeface is applied to the flag heading only when both the typeface and the
        // view exist.
        TextView flagTitle = (TextView) mRootView.findViewById(R.id.flag_title);
        if (mTypeFaceTitle != null) {
            if(flagTitle != null) {
                flagTitle.setTypeface(mTypeFaceTitle);
            }
        }

        // setup email
        TextView authorEmail = (TextView) mRootView.findViewById(R.id.author_email);
        // This is the same author_email view as above, and setOnClickListener replaces the earlier
        // listener. Taps therefore send this subject and recipient array.
        authorEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String authorEmail = mFragment.getString(R.string.special_section_email);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, mFragment.getString(R.string.special_section_email_subject));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{authorEmail});
                mFragment.getActivity().startActivity(Intent.createChooser(intent, "Send an email using..."));
            }
        });

        // setup twitter
        TextView authorTwitter = (TextView) mRootView.findViewById(R.id.author_twitter);
        authorTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String twitterURL = "https://twitter.com/sample_author";
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterURL));
                mFragment.getActivity().startActivity(webIntent);
            }
        });

        // ID copyright
        TextView copyrightTextView = (TextView) mRootView.findViewById(R.id.author_copyright);
        copyrightTextView.setText(mFragment.getString(R.string.special_section_copyright_2017));
    }

    /**
     * Loads the URL through the shared Volley image loader. The view is made visible once a
     * response arrives, and errors are ignored, so the view keeps whatever visibility it already
     * had.
     */
    private static void setImageURLOnIV(final NetworkImageView networkImageView, String url) {
        networkImageView.setImageUrl(
                url,
                VolleySingleton.getInstance(mFragment.getActivity()).getImageLoader(),
                new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // leave blank
                    }

                    @Override
                    public boolean onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                        networkImageView.setVisibility(View.VISIBLE);
                        return false;
                    }
                });
    }

    /**
     * Requests the bottom cube ad only when the device is online and the fragment is attached;
     * otherwise it hides the ad wrapper and the banner container. It must run after mRootView is
     * inflated.
     */
    private void setupBottomAd() {

        // The root view is copied into a final local so that the failure callback hides the
        // wrapper in this view, even if the static field later points at another instance's view.
        final View rootView = mRootView;
        if (NetworkUtilities.isOnline(mActivity) && isAdded()) {
            mRootView.findViewById(R.id.dfp_adbottom_cube_wrapper).setVisibility(View.VISIBLE);

            AdMobDFP.Ad.INSTANCE.initCubeAd(this,
                    R.id.bottom_cube_ad_container,
                    mFragment.getString(R.string.special_section_ad_zone),
                    mRootView,
                    new AdResponseCallbacks() {
                        @Override
                        public void onReceiveAd(Bitmap response) {

                        }

                        @Override
                        public void onReceiveAd(View response) {

                        }

                        @Override
                        public void onFailedReceivingAd(String error) {
                            // A failed request collapses the wrapper so that no empty ad space
                            // remains.
                            rootView.findViewById(R.id.dfp_adbottom_cube_wrapper).setVisibility(View.GONE);
                        }
                    });

        } else {
            // When offline or detached, both ad areas are hidden, because no request is made.
            mRootView.findViewById(R.id.dfp_adbottom_cube_wrapper).setVisibility(View.GONE);
            mRootView.findViewById(R.id.dfp_adbottom_banner_container).setVisibility(View.GONE);
        }

    }

    /**
     * Passes this item's name to syncSpecialSectionFavItems and reads the returned set. Whether
     * the name is in the set afterwards decides the snackbar text and the analytics flag: 1 when
     * saved, 0 when unsaved.
     */
    private void toggleFavorite() {
        if (mFragment.getActivity() != null) {
            Set<String> favSet = UIUtilities.syncSpecialSectionFavItems(mFragment.getActivity().getApplicationContext(),
                    mSharedPreferences,
                    mSpecialSectionItem.getName());
            boolean isFavorite = favSet.contains(mSpecialSectionItem.getName());
            String msg = isFavorite ? "Restaurant saved" : "Restaurant unsaved";
            // getView() is this instance's own root, so the snackbar attaches here rather than to
            // the shared static root.
            Snackbar snackbar = Snackbar.make(getView(), msg, Snackbar.LENGTH_LONG);
            UIUtilities.centerSnackBarText(snackbar);
            snackbar.show();

            // Invalidating the menu makes onPrepareOptionsMenu run again, which redraws the star
            // to match the new state.
            mFragment.getActivity().invalidateOptionsMenu();

            int isSaved = isFavorite ? 1 : 0;
            OmnitureAnalytics.getSingleInstance().trackSpecialSectionPageAction(mFragment.getActivity(),
                    "save",
                    isSaved,
                    "restaurant",
                    AuthManager.Instance.isLoggedIn(),
                    AuthManager.Instance.getMasterId(mFragment.getActivity()),
                    mSpecialSectionItem.getName(),
                    "restaurant");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // setupBottomAd uses the stored activity for its connectivity check.
        mActivity = activity;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The listener removes itself on the first layout pass after the change, so it runs once
        // per configuration change, and it returns early if the fragment has been detached.
        mContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (!isAdded()) {
                    return;
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must come before the calls below, which reach the activity and resources through
        // mFragment.
        mFragment = this;
        setHasOptionsMenu(true);

        // These preferences are stored in the static field that both favorite methods hand to
        // syncSpecialSectionFavItems.
        mSharedPreferences = mFragment.getActivity().getSharedPreferences("secure_preferences", Context.MODE_PRIVATE);
        mSpecialSectionItem = getArguments().getParcelable("k_special_section_item");
        // Both font asset paths come from string resources, and the loaded typefaces are stored in
        // static fields shared by all instances.
        mTypeFacePin = Typeface.createFromAsset(mFragment.getActivity().getAssets(),
                getResources().getString(R.string.font_special_section_pin));
        mTypeFaceTitle = Typeface.createFromAsset(mFragment.getActivity().getAssets(),
                mFragment.getResources().getString(R.string.font_special_title));

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.special_section_item_details, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mInflater = inflater;
        mContainer = container;
        // The static root is assigned before setContentData and setupBottomAd, because both find
        // their views through it.
        mRootView = inflater.inflate(R.layout.fragment_special_section_item, container, false);
        setContentData(mSpecialSectionItem);
        setupBottomAd();
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The block has no break, so it falls into default, which only breaks; the item then
            // still goes to the superclass handler.
            case R.id.favorite: {

                toggleFavorite();
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Called with no name, this only reads the set of saved items, and the star icon is chosen
        // from whether this item's name is in it.
        Set<String> favSet = UIUtilities.syncSpecialSectionFavItems(mFragment.getActivity(),
                mSharedPreferences,
                null);
        boolean isFavorite = favSet.contains(mSpecialSectionItem.getName());
        MenuItem item = menu.findItem(R.id.favorite);
        if (isFavorite) {
            item.setIcon(R.drawable.article_page_star_selected);
        } else {
            item.setIcon(R.drawable.article_page_star_unselected);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

}
