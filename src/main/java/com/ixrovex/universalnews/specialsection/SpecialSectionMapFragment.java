/*
 * Shows special-section items as ranked pins on an embedded map and fills an overlay card with the
 * details of the pin the user taps. The view attaches a child map fragment. Its ready callback
 * centers the camera, installs the marker tap handler and draws items from the pending list, the
 * current list or the content manager, in that order of preference. Drawing copies the items on a
 * background task, then posts the map clear and each marker add to the main-thread handler, which
 * runs them in that order. All state is in static fields, so every instance shares the map, the
 * lists, the selection and the preferences, and the static methods act through the instance whose
 * onCreate ran last.
 */
package com.ixrovex.universalnews.specialsection;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.tribune.ImageLoader;
import com.android.volley.toolbox.tribune.NetworkImageView;
import com.cyvarix.next.ct.R;
import com.cyvarix.next.data.dataobjects.SpecialSection;
import com.cyvarix.next.data.dataobjects.SpecialSectionItem;
import com.cyvarix.next.managers.ThirdPartyContentManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.MainCallbacks;
import com.ixrovex.universalnews.customviews.RoundNetworkImageView;
import com.ixrovex.universalnews.util.UIUtilities;
import com.ixrovex.universalnews.util.VolleySingleton;

import java.util.ArrayList;

public class SpecialSectionMapFragment extends Fragment {

    /**
     * Set when the map is ready and cleared in onDestroy; most callers check it for null before
     * use.
     */
    private static GoogleMap mMap;
    private static SupportMapFragment mMapFragment;
    private static Fragment mFragment;
    /**
     * Items the markers were built from. It is searched to map a marker title back to its item,
     * and it is the lock shared by list rebuilding and marker taps.
     */
    protected static ArrayList<SpecialSectionItem> mSpecialSectionItems;
    /**
     * Filled by notifyDataChanged. Within this class it is read only by the map-ready callback,
     * which prefers it to the current list, and applyDataChanges empties it once drawn.
     */
    protected static ArrayList<SpecialSectionItem> mPendingSpecialSectionItems;
    private static View mRootView;
    /**
     * Item whose details the card shows. A bare map tap clears the selection but leaves this set,
     * so a rotation can still tell whether the hours row has content.
     */
    private static SpecialSectionItem mShownSpecialSectionItem;
    /**
     * Item whose pin is highlighted. It is restored by name from preferences when markers are
     * rebuilt, so the same pin comes back selected.
     */
    private static SpecialSectionItem mSelectedSpecialSectionItem;
    /**
     * Marker drawn with the selected pin. It is reset to the default pin when another marker or
     * the bare map is tapped.
     */
    private static Marker mSelectedMarker;
    private static Marker mUserPositionMarker;
    private static Typeface mTypeFacePin;
    private static Typeface mTypeFaceTitle;
    /**
     * Created in onCreate, so it posts to the thread that ran onCreate. The background task sends
     * every map call through it.
     */
    private static Handler mHandler;
    private static SharedPreferences mSharedPreferences;
    private ViewGroup mContainer;
    /**
     * Built on the first icon request and reused, so its background and content view are
     * overwritten on each call; getIcon is static synchronized, so icon builds do not interleave
     * on it.
     */
    static IconGenerator mIconGenerator;
    static Drawable mDrawable;


    public SpecialSectionMapFragment() {
        //required empty constructor
    }

    public static SpecialSectionMapFragment newInstance(){
        return new SpecialSectionMapFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = this;
        // The same preferences hold the last clicked item name and the last panel, and they are
        // passed to UIUtilities for favorite checks.
        mSharedPreferences = mFragment.getActivity().getSharedPreferences("secure_preferences", Context.MODE_PRIVATE);
        // Starts empty, so on a fresh create the map-ready callback falls back to pending items or
        // the content manager.
        mSpecialSectionItems = new ArrayList<>();
        mHandler = new Handler();
        // The pin typeface is used for rank numbers on pins and on the card. The title typeface is
        // used for the banner, the card title and the flag title.
        mTypeFacePin = Typeface.createFromAsset(mFragment.getActivity().getAssets(), getResources().getString(R.string.font_special_section_pin));
        mTypeFaceTitle = Typeface.createFromAsset(mFragment.getActivity().getAssets(), mFragment.getResources().getString(R.string.font_special_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContainer = container;
        mRootView = inflater.inflate(R.layout.fragment_special_section_map, container, false);
        ((TextView)mRootView.findViewById(R.id.title_banner)).setTypeface(mTypeFaceTitle, Typeface.BOLD);
        // The map is attached as a child fragment. setUpMap only registers for its ready callback,
        // so no markers exist until that callback fires.
        mMapFragment = new SupportMapFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.jgold_map, mMapFragment).commit();
        setUpMap();
        return mRootView;
    }

    /**
     * Copies the items into a fresh pending list without drawing them; they are drawn the next
     * time the map-ready callback runs.
     */
    public void notifyDataChanged(ArrayList<SpecialSectionItem> specialSectionItems) {
        mPendingSpecialSectionItems = new ArrayList<>();
        mPendingSpecialSectionItems.addAll(specialSectionItems);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The new layout is not finished yet, so the work waits for the next global layout pass.
        // The listener removes itself first so the work runs once.
        ViewTreeObserver vto = mContainer.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (getActivity() != null && isAdded() && !mFragment.isDetached()) {
                    RoundNetworkImageView rniv = (RoundNetworkImageView) mRootView.findViewById(R.id.cell_main_image);
                    View hoursView = mRootView.findViewById(R.id.cell_hours);
                    if (rniv != null && !mFragment.isDetached()) {
                        // In landscape the image and the hours row are hidden. In portrait the
                        // image returns, and the hours row is shown only if the displayed item has
                        // non-empty hours; otherwise it keeps its current visibility.
                        int orientation = mFragment.getResources().getConfiguration().orientation;
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            rniv.setVisibility(View.GONE);
                            hoursView.setVisibility(View.GONE);
                        } else {
                            rniv.setVisibility(View.VISIBLE);
                            String hours = mShownSpecialSectionItem == null ? null : mShownSpecialSectionItem.getHours();
                            if (hours != null && hours.length() > 0) {
                                hoursView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the map makes posted marker work and user-marker calls skip the map. Emptying
        // the static list means a new instance starts without these items.
        mMap = null;
        mSpecialSectionItems.clear();
    }

    /**
     * Sets the save icon for the item on the card to level 1 when UIUtilities reports it favorited
     * and 0 otherwise. It does nothing if no item has been shown yet.
     */
    public void updateSavedState() {
        if (mShownSpecialSectionItem != null) {
            ImageView iv = (ImageView) mRootView.findViewById(R.id.cell_button_save);
            if (iv != null) {
                iv.setImageLevel(UIUtilities.isItemFavorited(mFragment.getActivity(), mSharedPreferences, mShownSpecialSectionItem) ? 1 : 0);
            }
        }
    }

    /**
     * With GPS enabled, moves the existing user marker to the latest location. If there is no map
     * or no marker yet it calls addUserLocationMarker, which adds nothing while the map is null.
     */
    public void updateUserPositionMarker() {
        if (SpecialSectionLocationManager.getInstance().isGPSEnabled()) {
            if (mMap != null && mUserPositionMarker != null) {
                Location userLocation = SpecialSectionLocationManager.getInstance().getUserLocation();
                mUserPositionMarker.setPosition(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()));
            } else {
                addUserLocationMarker();
            }
        }
    }

    /**
     * Turns on the map's own location layer only when the map exists and the UIUtilities
     * permission check passes.
     */
    public static void setMyMapLocationEnabled() {
        if (mMap != null) {
            if (UIUtilities.checkLocationPermission(mFragment.getActivity(), mRootView)) {
                mMap.setMyLocationEnabled(true);
            }
        }
    }

    private static void setUpMap() {
        mMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                setMyMapLocationEnabled();
                double latitude = SpecialSectionLocationManager.getInstance().getCenterOfCityLocation().getLatitude();
                double longitude = SpecialSectionLocationManager.getInstance().getCenterOfCityLocation().getLongitude();
                // The camera starts on the city center at zoom 10.5, before any markers exist.
                float zoom = 10.5F;
                if (mMap != null) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom));
                    // A marker tap runs under the item-list lock, so it cannot interleave with a
                    // rebuild. It restores the previous pin to the default icon, looks up the
                    // tapped marker's item by title, draws that marker with the selected icon and
                    // fills the card.
                    mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            synchronized (mSpecialSectionItems) {
                                if (mSelectedMarker != null && mSelectedSpecialSectionItem != null) {
                                    // IllegalArgumentException from setIcon is ignored, so a
                                    // failed icon swap does not stop the selection change.
                                    try {
                                        mSelectedMarker.setIcon(getIcon(R.drawable.map_pin_default, String.valueOf(mSelectedSpecialSectionItem.getRank())));
                                    } catch (IllegalArgumentException ex) {
                                        //swallow error
                                    }
                                }
                                mSelectedMarker = marker;
                                // Null when no item name matches the title. The marker still
                                // becomes the selected marker, but no card is filled.
                                mSelectedSpecialSectionItem = getSpecialSectionItemFromTitle(marker.getTitle());
                                if (mSelectedSpecialSectionItem != null) {
                                    try {
                                        marker.setIcon(getIcon(R.drawable.map_pin_selected_state, String.valueOf(mSelectedSpecialSectionItem.getRank())));
                                    } catch (IllegalArgumentException ex) {
                                        //swallow error
                                    }
                                    setCardData(mSelectedSpecialSectionItem);
                                }
                            }
                            // Returning false keeps the map's default marker behavior, which
                            // centers the camera on the marker and opens its info window.
                            return false;
                        }
                    });
                }
                // If the pending list, the current list and the content manager's section are all
                // empty, nothing is drawn.
                if (mPendingSpecialSectionItems != null && mPendingSpecialSectionItems.size() > 0) {
                    applyDataChanges(mPendingSpecialSectionItems);
                } else if (mSpecialSectionItems != null && mSpecialSectionItems.size() > 0) {
                    applyDataChanges(mSpecialSectionItems);
                } else {
                    SpecialSection ss = ThirdPartyContentManager.getInstance(mFragment.getActivity()).getSpecialSection();
                    if (ss.getItems().size() > 0) {
                        applyDataChanges(ss.getItems());
                    }
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        // Only request code 13 is handled. A granted first result enables the location layer, and
        // a SecurityException from that call is ignored.
        switch (requestCode) {
            case 13: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mMap != null) {
                        try {
                            mMap.setMyLocationEnabled(true);
                        } catch (SecurityException e) {
                            //ignore
                        }
                    }
                }
            }
        }
    }

    private static void applyDataChanges(ArrayList<SpecialSectionItem> specialSectionItems) {
        // The copy is taken first, so changes to the caller's list do not affect what is drawn.
        // That includes the pending list, which this method empties.
        final ArrayList<SpecialSectionItem> dataClone = new ArrayList<>(specialSectionItems);
        new AsyncTask<Context,Void,Void>() {
            @Override
            protected Void doInBackground(Context... params) {
                synchronized (mSpecialSectionItems) {
                    if (dataClone != null) {
                        // The old markers are about to be cleared, so the stale marker reference
                        // is dropped along with the old list contents.
                        mSelectedMarker = null;
                        mSpecialSectionItems.clear();
                        mSpecialSectionItems.addAll(dataClone);
                    }
                    if (mMap != null) {
                        // The clear is posted before any marker add below, and the handler runs
                        // posts in order, so old markers are gone before new ones appear.
                        mHandler.post(new Runnable() {
                            public void run() {
                                if (mMap != null) {
                                    mMap.clear();
                                }
                            }
                        });
                        // Restores the selection saved by setCardData, so the rebuilt pin for that
                        // item is drawn as selected. With no saved name the current selection is
                        // kept.
                        String prefsStr = mSharedPreferences.getString("prefs_special_section_clicked_item", null);
                        if (prefsStr != null) {
                            mSelectedSpecialSectionItem = getSpecialSectionItemFromTitle(prefsStr);
                        }
                        for (SpecialSectionItem ssi : dataClone) {
                            // A latitude or longitude of exactly 0 counts as no position and gets
                            // no marker; for example, lat 41.7 with lon 0 is skipped.
                            if (ssi.getLat() != 0 && ssi.getLon() != 0) {
                                addMarker(ssi);
                            }
                        }
                        bringSelectedMarkerToFront();
                    }
                    // Empties the pending list, so the next ready callback does not redraw it.
                    if (mPendingSpecialSectionItems != null) {
                        mPendingSpecialSectionItems.clear();
                    }
                    // Refills the list from the copy if the list is empty while the copy has
                    // items.
                    if (mSpecialSectionItems.size() <= 0 && dataClone.size() > 0) {
                        mSpecialSectionItems.addAll(dataClone);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(null);
                // Runs on the main thread after the markers are queued. It adds a new user dot
                // each time rather than moving the old one.
                if (SpecialSectionLocationManager.getInstance().isGPSEnabled()) {
                    addUserLocationMarker();
                }
            }
        }.execute(mFragment.getActivity());
    }

    private static void bringSelectedMarkerToFront() {
        // The selected marker reference is only assigned inside a posted marker runnable. The 2000
        // ms delay lets those posts run before the info window is opened.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSelectedMarker != null) {
                    mSelectedMarker.showInfoWindow();
                }
            }
        }, 2000);
    }

    private static void addMarker(SpecialSectionItem ssi) {
        // The title is the plain text of the HTML name, which is the form
        // getSpecialSectionItemFromTitle compares against.
        final MarkerOptions mo = new MarkerOptions()
                .position(new LatLng(ssi.getLat(), ssi.getLon()))
                .title(String.valueOf(Html.fromHtml(ssi.getName())))
                .snippet(ssi.getAddress());
        boolean setSelected = false;
        // Selection is matched on the raw name, not on the item object. If no icon can be built,
        // the item gets no marker.
        if (mSelectedSpecialSectionItem != null && mSelectedSpecialSectionItem.getName().equals(ssi.getName())) {
            BitmapDescriptor bmd = getIcon(R.drawable.map_pin_selected_state, String.valueOf(ssi.getRank()));
            if (bmd != null) {
                mo.icon(bmd);
                setSelected = true;
            } else {
                return;
            }
        } else {
            BitmapDescriptor bmd = getIcon(R.drawable.map_pin_default, String.valueOf(ssi.getRank()));
            if (bmd != null) {
                mo.icon(bmd);
            } else {
                return;
            }
        }

        final boolean selected = setSelected;
        // For the selected item the runnable also records the marker, marks the item as shown,
        // saves its name and calls the parent's scrollToLast. The parent fragment must be a
        // SpecialSectionPageFragment, or the cast throws.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mMap != null) {
                    if (selected && mSelectedSpecialSectionItem != null) {
                        mSelectedMarker = mMap.addMarker(mo);
                        mShownSpecialSectionItem = mSelectedSpecialSectionItem;
                        mSharedPreferences.edit().putString("prefs_special_section_clicked_item", mSelectedSpecialSectionItem.getName()).apply();
                        ((SpecialSectionPageFragment)mFragment.getParentFragment()).scrollToLast();
                    } else {
                        mMap.addMarker(mo);
                    }
                }
            }
        });
    }

    /**
     * Adds a new dot marker at the user location and keeps it for updateUserPositionMarker.
     * Without a map nothing is added and the old reference stays.
     */
    private static void addUserLocationMarker() {
        Location userLocation = SpecialSectionLocationManager.getInstance().getUserLocation();
        MarkerOptions bmd = new MarkerOptions().position(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()));
        bmd.icon(BitmapDescriptorFactory.fromResource(R.drawable.user_position_dot_icon));
        if (mMap != null) {
            mUserPositionMarker = mMap.addMarker(bmd);
        }
    }


    /**
     * Renders a pin bitmap: the drawable is the background and the rank text is centered over it.
     * Default pins get primary-colored text and any other drawable gets white text. Returns null
     * while the fragment is not attached, and addMarker then skips the item.
     */
    private static synchronized BitmapDescriptor getIcon(int drawable, String text) {
        if (mIconGenerator == null) {
            mIconGenerator = new IconGenerator(mFragment.getActivity());
        }
        if (!mFragment.isAdded() || mFragment.getActivity() == null || mFragment.isDetached()) {
            return null;
        }
        mDrawable = ResourcesCompat.getDrawable(mFragment.getResources(), drawable, null);
        mIconGenerator.setBackground(mDrawable);
        TextView tv;
        if (mFragment == null || mFragment.getActivity() == null || mFragment.isDetached()) {
            return null;
        } else {
            tv = new TextView(mFragment.getActivity());
        }
        // The text view is as wide as the pin drawable, so centered gravity puts the rank over the
        // middle of the pin.
        tv.setWidth(mDrawable.getIntrinsicWidth());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        if (mTypeFacePin != null) {
            tv.setTypeface(mTypeFacePin);
        }

        if (mFragment.isAdded()) {
            if(drawable == R.drawable.map_pin_default){
                tv.setTextColor(ResourcesCompat.getColor(mFragment.getResources(), R.color.special_section_primary_color, null));
            }else{
                tv.setTextColor(Color.WHITE);
            }
            mIconGenerator.setContentView(tv);
            // The cast applies to density before the multiply; for example, density 2.625 gives 2
            // * 9 = 18 pixels of top padding.
            mIconGenerator.setContentPadding(0, (int) mFragment.getResources().getDisplayMetrics().density * 9, 0, 0);
            Bitmap b = mIconGenerator.makeIcon();
            return BitmapDescriptorFactory.fromBitmap(b);
        } else {
            return null;
        }
    }

    /**
     * The stored name and the given title are both reduced to plain text before comparing, so a
     * marker title and a raw saved name both match. The first match wins; a null title or no match
     * returns null.
     */
    private static SpecialSectionItem getSpecialSectionItemFromTitle(String title) {
        if (title == null) {
            return null;
        }
        for (SpecialSectionItem entity : mSpecialSectionItems) {
            String htmlSpanned1 = String.valueOf(Html.fromHtml(entity.getName()));
            String htmlSpanned2 = String.valueOf(Html.fromHtml(title));
            if (htmlSpanned1.equals(htmlSpanned2)) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Makes the item the shown and selected one, saves its name and reveals the overlay card. It
     * then fills each card field, hiding the fields that have no value.
     */
    private static void setCardData(final SpecialSectionItem ssi) {
        mShownSpecialSectionItem = ssi;
        mSelectedSpecialSectionItem = ssi;
        mSharedPreferences.edit().putString("prefs_special_section_clicked_item", mSelectedSpecialSectionItem.getName()).apply();
        ((SpecialSectionPageFragment)mFragment.getParentFragment()).scrollToLast();
        mRootView.findViewById(R.id.map_overlay_card).setVisibility(View.VISIBLE);

        // A bare map tap resets the selected pin to the default icon and clears the selection and
        // both saved preferences. It hides the card even when nothing was selected.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (mSelectedMarker != null && mSelectedSpecialSectionItem != null) {
                    try {
                        mSelectedMarker.setIcon(getIcon(R.drawable.map_pin_default, String.valueOf(mSelectedSpecialSectionItem.getRank())));
                    } catch (IllegalArgumentException ex) {
                        //swallow error
                    }
                    mSelectedMarker = null;
                    mSelectedSpecialSectionItem = null;
                    SharedPreferences.Editor ed = mSharedPreferences.edit();
                    ed.putString("prefs_special_section_last_panel", null);
                    ed.putString("prefs_special_section_clicked_item", null);
                    ed.apply();
                }
                mRootView.findViewById(R.id.map_overlay_card).setVisibility(View.GONE);
            }
        });

        // When the layout has a flag card, the plain card gets a do-nothing click listener and the
        // flag card opens the item; otherwise the plain card opens it.
        View card = mRootView.findViewById(R.id.card_view_flag);
        if (card == null) {
            card = mRootView.findViewById(R.id.card_view);
        } else {
            card = mRootView.findViewById(R.id.card_view);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    return;
                }
            });
            card = mRootView.findViewById(R.id.card_view_flag);
        }
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records the map as the last panel and saves the item name, then hands the full
                // list and the name to the activity, which must implement MainCallbacks.
                SharedPreferences.Editor ed = mSharedPreferences.edit();
                ed.putString("prefs_special_section_last_panel", "prefs_special_section_map");
                ed.putString("prefs_special_section_clicked_item", ssi.getName());
                ed.apply();
                ((MainCallbacks) mFragment.getActivity()).onSpecialSectionItemSelected(mSpecialSectionItems, ssi.getName());
            }
        });

        TextView tv = (TextView) mRootView.findViewById(R.id.cell_title);
        if (mTypeFaceTitle != null) {
            tv.setTypeface(mTypeFaceTitle);
        }
        tv.setText(Html.fromHtml(ssi.getName()));

        tv = (TextView) mRootView.findViewById(R.id.special_section_list_rank);
        if (mTypeFacePin != null) {
            tv.setTypeface(mTypeFacePin);
        }
        tv.setText(String.valueOf(ssi.getRank()));

        tv = (TextView) mRootView.findViewById(R.id.cell_distance);
        String distance = null;
        Location myLocation = SpecialSectionLocationManager.getInstance().getUserLocation();
        // Distance runs from the item's coordinates to the user location in meters and is
        // converted by UIUtilities with " mi" appended. It is shown only while GPS is enabled.
        Location restaurantLocation = new Location("");
        restaurantLocation.setLatitude(ssi.getLat());
        restaurantLocation.setLongitude(ssi.getLon());
        distance = UIUtilities.convertMetersToMiles(restaurantLocation.distanceTo(myLocation)) + " mi";
        if (distance != null && distance.length() > 0 && distance != null && SpecialSectionLocationManager.getInstance().isGPSEnabled()) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(distance);
        } else {
            tv.setVisibility(View.GONE);
        }

        // Puts the URL-encoded plain-text address into a string resource and opens the result with
        // a view intent. A null address is passed to the format as null.
        View.OnClickListener navListenter = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //launch navigation
                String url = mFragment.getString(R.string.special_section_nav_url, ssi.getAddress() == null ? null
                        : Uri.encode(Html.fromHtml(ssi.getAddress()).toString()));
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mFragment.startActivity(intent);
            }
        };
        View fab = mRootView.findViewById(R.id.directions_fab);
        fab.setOnClickListener(navListenter);

        tv = (TextView) mRootView.findViewById(R.id.cell_price);
        // One dollar sign per price unit; for example, a price of 3 gives "$$$", and 0 or less
        // leaves the string empty and hides the field.
        int price = ssi.getPrice();
        String priceStr = "";
        for (int i = 0; i < price; i++) {
            priceStr = priceStr + "$";
        }
        if (priceStr.length() > 0 && tv != null) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(priceStr);
        } else {
            tv.setVisibility(View.GONE);
        }

        tv = (TextView) mRootView.findViewById(R.id.cell_address);
        String address = ssi.getAddress();
        if (tv != null) {
            if (address != null && address.length() > 0 && tv != null) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(Html.fromHtml(address));
            } else {
                tv.setVisibility(View.GONE);
            }
        }

        tv = (TextView) mRootView.findViewById(R.id.cell_phone_number);
        if (tv != null) {
            String phoneNumber = ssi.getPhone_number();
            if (phoneNumber != null && phoneNumber.length() > 0 && tv != null) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(phoneNumber);
            } else {
                tv.setVisibility(View.GONE);
            }
        }

        tv = (TextView) mRootView.findViewById(R.id.cell_website);
        if (tv != null) {
            String website = ssi.getWebsite();
            if (website != null && website.length() > 0 && tv != null) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(website);
            } else {
                tv.setVisibility(View.GONE);
            }

        }

        // The hours row is shown when the hours text is non-empty. Orientation is checked after
        // that, so landscape always hides the row.
        tv = (TextView) mRootView.findViewById(R.id.cell_hours_text);
        if (tv != null) {
            View view = mRootView.findViewById(R.id.cell_hours);
            String hours = ssi.getHours();
            if (hours != null && hours.length() > 0 && tv != null) {
                view.setVisibility(View.VISIBLE);
                tv.setText(hours);
            } else {
                view.setVisibility(View.GONE);
            }
            int orientation = mFragment.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                view.setVisibility(View.GONE);
            } else if (hours != null && hours.length() > 0) {
                view.setVisibility(View.VISIBLE);
            }
        }

        RoundNetworkImageView rniv = (RoundNetworkImageView) mRootView.findViewById(R.id.cell_main_image);
        if (rniv != null) {
            // The image follows the same orientation rule as the hours row: it is hidden in
            // landscape and visible in portrait.
            int orientation = mFragment.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                rniv.setVisibility(View.GONE);
            } else {
                rniv.setVisibility(View.VISIBLE);
            }
            String imageUrl = ssi.getImage_url();
            if (imageUrl != null) {
                // The URL is resized to the image view's layout width and a third of the window
                // height before loading.
                String photoUrl = formatPhotoUrl(rniv, imageUrl);
                if(rniv != null) {
                    setImageURLOnIV(rniv,photoUrl);
                }
            }
        }

        final ImageView iv = (ImageView) mRootView.findViewById(R.id.cell_button_save);
        if (iv != null) {
            // The item is stored in the view's tag, and handleFavoriteClicked reads it back from
            // the clicked view.
            iv.setTag(R.id.special_section_item, ssi);
            UIUtilities.applyLargerTouchDeligateToButton(iv);
            iv.setImageLevel(UIUtilities.isItemFavorited(mFragment.getActivity(), mSharedPreferences, ssi) ? 1 : 0);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleFavoriteClicked(view);
                }
            });
        }
        TextView icon = (TextView) mRootView.findViewById(R.id.flag_title);
        if (mTypeFaceTitle != null && icon != null) {
            icon.setTypeface(mTypeFaceTitle);
        }
    }

    /**
     * UIUtilities updates the stored favorites for this name and returns the set. The item counts
     * as saved if that set contains the name, and the icon level, the snackbar text and the 1 or 0
     * sent to analytics all follow that result.
     */
    private static void handleFavoriteClicked(View v) {
        SpecialSectionItem ssi = (SpecialSectionItem) v.getTag(R.id.special_section_item);
        java.util.Set<String> favItems = UIUtilities.syncSpecialSectionFavItems(mFragment.getActivity(), mSharedPreferences, ssi.getName());
        boolean saved = false;
        if(favItems.contains(ssi.getName())){
            saved = true;
        }
        ((ImageView) v).setImageLevel(saved ? 1 : 0);
        Snackbar snackbar = Snackbar.make(v, saved ? "Restaurant saved" : "Restaurant unsaved", Snackbar.LENGTH_LONG);
        UIUtilities.centerSnackBarText(snackbar);
        snackbar.show();

        OmnitureAnalytics.getSingleInstance().trackSpecialSectionPageAction(mFragment.getActivity(), "save", (saved == true ? 1  : 0), "map:front", AuthManager.Instance.isLoggedIn(), AuthManager.Instance.getMasterId(mFragment.getActivity()), ssi.getName(), "front");
    }

    private static String formatPhotoUrl(RoundNetworkImageView rniv, String url) {
        // Replaces a trailing "/digits/WxH" with "/width x (window height / 3)"; for example,
        // ".../1024/800x600" with width 300 and a window height of 1800 becomes ".../300x600".
        // URLs without that ending are left unchanged.
        url = url.replaceFirst("/[0-9]+/[0-9]+x[0-9]+$", "/" + rniv.getLayoutParams().width + "x" + mFragment.getActivity().getWindow().getDecorView().getHeight() / 3);
        return url;
    }

    /**
     * Loads through the shared Volley image loader. The view is made visible when a response
     * arrives, and load errors are ignored.
     */
    private static void setImageURLOnIV(final NetworkImageView iv, String url) {
        iv.setImageUrl(url, VolleySingleton.getInstance(mFragment.getActivity()).getImageLoader(), new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public boolean onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                iv.setVisibility(View.VISIBLE);
                return false;
            }
        });
    }
}
