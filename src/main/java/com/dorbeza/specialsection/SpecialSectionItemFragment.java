package com.dorbeza.specialsection;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.dorbeza.R;
import com.google.android.material.snackbar.Snackbar;

/**
 * Detail page of one special-section item: picture, rank, name, price, address, distance, phone, website, hours,
 * notes and description, directions, and the favourite toggle of the options menu.
 */
public class SpecialSectionItemFragment extends Fragment {
    private static final String ARG_ITEM = "k_special_section_item";

    private SpecialSectionItem mItem;
    private SharedPreferences mSharedPreferences;
    private View mRootView;

    public static SpecialSectionItemFragment newInstance(SpecialSectionItem specialSectionItem) {
        SpecialSectionItemFragment fragment = new SpecialSectionItemFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ITEM, specialSectionItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mSharedPreferences = requireActivity().getSharedPreferences("secure_preferences", Context.MODE_PRIVATE);
        mItem = getArguments().getParcelable(ARG_ITEM);
    }

    /** Shows the text in the view, or hides the view when there is none. */
    private TextView show(int id, CharSequence text) {
        TextView view = mRootView.findViewById(id);
        if (view != null) {
            view.setVisibility(text != null && text.length() > 0 ? View.VISIBLE : View.GONE);
            view.setText(text);
        }
        return view;
    }

    private void open(Intent intent) {
        if (intent.resolveActivity(requireActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_special_section_item, container, false);
        final SpecialSectionItem item = mItem;
        show(R.id.cell_title, Html.fromHtml(item.getName(), Html.FROM_HTML_MODE_LEGACY));
        show(R.id.special_section_list_rank, String.valueOf(item.getRank()));
        StringBuilder dollarSigns = new StringBuilder();
        for (int i = 0; i < item.getPrice(); i++) {
            dollarSigns.append('$');
        }
        show(R.id.cell_price, dollarSigns);
        show(R.id.cell_address, item.getAddress() == null ? null : Html.fromHtml(item.getAddress(), Html.FROM_HTML_MODE_LEGACY));
        Location userLocation = SpecialSectionLocationManager.getInstance().getUserLocation();
        Location location = new Location("");
        location.setLatitude(item.getLat());
        location.setLongitude(item.getLon());
        show(R.id.cell_distance, userLocation != null && SpecialSectionLocationManager.getInstance().isGPSEnabled()
                ? UIUtilities.convertMetersToMiles(location.distanceTo(userLocation)) + " mi" : null);
        show(R.id.cell_phone_number, item.getPhone_number()).setOnClickListener(
                v -> open(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.getPhone_number().trim()))));
        show(R.id.cell_website, item.getWebsite()).setOnClickListener(v -> {
            String website = item.getWebsite();
            if (!website.contains("http://") && !website.contains("https://")) {
                website = "http://" + website;
            }
            open(new Intent(Intent.ACTION_VIEW, Uri.parse(website)));
        });
        show(R.id.cell_hours_text, item.getHours());
        show(R.id.cell_notes_text, item.getNotes());
        show(R.id.cell_description_text, item.getDescription() == null ? null
                : Html.fromHtml(item.getDescription(), Html.FROM_HTML_MODE_LEGACY));
        show(R.id.photo_credit, item.getImage_credit() == null ? null : "(" + item.getImage_credit() + ")");
        mRootView.findViewById(R.id.directions_fab).setOnClickListener(v -> open(new Intent(Intent.ACTION_VIEW,
                Uri.parse(getString(R.string.special_section_nav_url, item.getAddress() == null ? null
                        : Uri.encode(Html.fromHtml(item.getAddress(), Html.FROM_HTML_MODE_LEGACY).toString()))))));
        View image = mRootView.findViewById(R.id.cell_main_image);
        if (image instanceof ImageView && item.getImage_url() != null) {
            Glide.with(this).load(item.getImage_url()).into((ImageView) image);
        }
        // No ad fills this page's ad slots.
        mRootView.findViewById(R.id.dfp_adbottom_cube_wrapper).setVisibility(View.GONE);
        mRootView.findViewById(R.id.dfp_adbottom_banner_container).setVisibility(View.GONE);
        return mRootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.special_section_item_details, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem favorite = menu.findItem(R.id.favorite);
        favorite.setIcon(UIUtilities.isItemFavorited(requireActivity(), mSharedPreferences, mItem)
                ? R.drawable.article_page_star_selected : R.drawable.article_page_star_unselected);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.favorite) {
            boolean saved = UIUtilities.syncSpecialSectionFavItems(requireActivity().getApplicationContext(),
                    mSharedPreferences, mItem.getName()).contains(mItem.getName());
            Snackbar snackbar = Snackbar.make(mRootView, saved ? "Restaurant saved" : "Restaurant unsaved", Snackbar.LENGTH_LONG);
            UIUtilities.centerSnackBarText(snackbar);
            snackbar.show();
            requireActivity().invalidateOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
