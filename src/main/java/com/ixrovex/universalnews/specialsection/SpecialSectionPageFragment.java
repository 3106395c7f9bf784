/*
 * Shows a special section behind a paywall, with three panels (list, map and favorites) held in a
 * ViewFlipper, and follows the user's location for the map. On each resume, configPaywallIfNeeded
 * checks access. With access it dismisses the paywall, which builds the three child fragments,
 * loads the section data and starts location handling. Without access it shows the paywall and
 * wires the Get Access and Log In buttons; the offers flow reports back through a local broadcast
 * matched against this instance's random uuid. Location runs through a GpsStatus listener that
 * rebuilds a GoogleApiClient whenever a provider is enabled, and onConnected starts fused updates
 * whose priority follows the visible panel. The chosen panel persists in shared preferences, and a
 * favorites broadcast refreshes the list, favorites and map.
 */
package com.ixrovex.universalnews.specialsection;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.cyvarix.next.ct.R;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.data.dataobjects.SpecialSection;
import com.cyvarix.next.managers.ThirdPartyContentManager;
import com.cyvarix.next.util.NetworkUtilities;
import com.cyvarix.next.util.TextUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.ixrovex.authentication.LoginRegisterActivity;
import com.ixrovex.authentication.inapppurchases.OffersActivity;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.MainCallbacks;
import com.ixrovex.universalnews.util.UIUtilities;

import java.util.UUID;

/**
 * Show Special Section Front Page
 */
public class SpecialSectionPageFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
                                                                    GoogleApiClient.OnConnectionFailedListener,
                                                                    LocationListener {

    /**
     * Set in onAttach, which throws a ClassCastException with its own message when the host
     * activity does not implement MainCallbacks.
     */
    protected MainCallbacks mCallbacks;
    /**
     * Bottom navigation bar moved by showNavigation and hideNavigation. It is assigned only in
     * setupViewFlipper, so it stays null until the paywall has been dismissed.
     */
    private View mNavigationContainer;
    private ImageButton mListButton, mMapButton, mFavButton;
    /**
     * Child 0 is the list, 1 the map and 2 the favorites; the three selectors and
     * trackCurrentSpecialSectionFrontPageView all rely on this order.
     */
    private ViewFlipper mViewFlipper;

    /**
     * Rebuilt by startGPSIfEnabled each time a provider is found enabled; any previous client
     * first has its updates removed and is disconnected.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Kept so initLocationManagment can remove the previous listener before adding a new one, and
     * so onDestroy can remove it.
     */
    private GpsStatus.Listener mGpsStatusListener;
    /**
     * Created in startGPSIfEnabled right after connect is called. Panel switches change only its
     * priority and then request updates again so the new priority is used.
     */
    private LocationRequest mLocationRequest;
    protected View mRootView;
    /**
     * Private "secure_preferences" file that holds the last shown panel and is handed to the
     * favorites sync.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Set to this in onCreate; activity, context and resource lookups go through it.
     */
    private SpecialSectionPageFragment mFragment;

    /**
     * Read from the arguments in onCreate; stays null when the parcelable cannot be read.
     */
    protected FrontPageItem mFrontPageItem;
    private SpecialSectionMapFragment mMapFragment;
    private SpecialSectionListFragment mSpecialSectionListFragment;
    private SpecialSectionListFragment mSpecialSectionFavoriteFragment;
    private BroadcastReceiver mFavoriteBroadcastReceiver;

    /**
     * Random per instance and sent to OffersActivity as "k_target_id". isIntendedTarget compares
     * incoming results against it, so only the instance that launched the offer reacts, apart from
     * broadcasts aimed at all targets.
     */
    private String uuid = UUID.randomUUID().toString();
    /**
     * Non-null only from buttonGetAccess until unregisterBroadcastReceiver clears it; it is
     * registered with LocalBroadcastManager, not with the activity.
     */
    private BroadcastReceiver mOffersCompleteReceiver = null;

    /**
     * Milliseconds. createLocationRequest uses three of these (180000 ms) as the normal interval
     * and one (60000 ms) as the fastest interval.
     */
    private final int ONE_MINUTE = 1000 * 60;
    /**
     * Becomes true once startLocationUpdates has requested updates and false after
     * stopLocationUpdates removes them; panel switches request again only while it is true.
     */
    private boolean mRequestingLocationUpdates = false;
    /**
     * Parent view group saved in onCreateView; onConfigurationChanged waits on its next layout
     * pass.
     */
    private ViewGroup mContainer;

    /**
     * Re-checks access first; that call also hides or shows the paywall, so a user who already has
     * access never reaches the offers screen. When offline it only shows a toast.
     */
    private void buttonGetAccess() {
        if (!this.checkDropPaywall()) {
            if (!NetworkUtilities.isOnline(mFragment.getActivity())) {
                NetworkUtilities.showOfflineToast(mFragment.getActivity());
            } else {
                // Removes any receiver left from an earlier tap before registering a new one for
                // "k_meter_change", so repeated taps keep a single registration.
                this.unregisterBroadcastReceiver();
                mOffersCompleteReceiver = this.initOffersCompleteReceiver();
                LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.mOffersCompleteReceiver,
                                                                                       new IntentFilter("k_meter_change"));
                // The uuid goes along as target so the result broadcast can be matched back to
                // this instance; the source extra labels where the purchase began.
                Intent intent = new Intent(this.getActivity(), OffersActivity.class);
                intent.putExtra("k_target_id", this.uuid);
                intent.putExtra("k_subscription_source", "JGoldClick");
                this.getActivity().startActivity(intent);
            }
        }
    }

    /**
     * When access already exists the paywall is dismissed and no login screen opens. Otherwise,
     * when online, LoginRegisterActivity opens with "k_initial_tab" set to 1. Coming back runs
     * onResume, which re-checks access through configPaywallIfNeeded.
     */
    private void buttonLogIn() {
        if (AuthManager.Instance.hasJGoldAccess(this.getActivity())) {
            this.dismissPaywall();
        } else if (NetworkUtilities.isOnline(this.getActivity())) {
            Intent intent = new Intent(this.getActivity(), LoginRegisterActivity.class);
            intent.putExtra("k_initial_tab", 1);
            startActivity(intent);
        } else {
            NetworkUtilities.showOfflineToast(this.getActivity());
        }
    }

    /**
     * Returns true and dismisses the paywall when hasJGoldAccess holds; otherwise it shows the
     * paywall and returns false. Every true result runs dismissPaywall, which rebuilds the child
     * fragments and location handling again.
     */
    private boolean checkDropPaywall() {
        if (AuthManager.Instance.hasJGoldAccess(this.getActivity())) {
            this.dismissPaywall();
            return true;
        } else {
            this.showPaywall();
        }
        return false;
    }

    /**
     * Called from each onResume. The buttons are wired only while the paywall stays. Log In is
     * hidden for a user who is already logged in, leaving Get Access as the only button shown.
     */
    private void configPaywallIfNeeded() {
        if (!this.checkDropPaywall()) {
            this.mRootView.findViewById(R.id.btn_special_section_get_access)
                          .setOnClickListener(new View.OnClickListener() {
                                                  @Override
                                                  public void onClick(View view) {
                                                      buttonGetAccess();
                                                  }
                                              });

            Button buttonLogin = (Button) this.mRootView.findViewById(R.id.btn_special_section_log_in);
            if (AuthManager.Instance.isLoggedIn()) {
                buttonLogin.setVisibility(View.GONE);
            } else {
                buttonLogin.setVisibility(View.VISIBLE);
                buttonLogin.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View view) {
                                                       buttonLogIn();
                                                   }
                                               });
            }
        }
    }

    /**
     * Builds the receiver that buttonGetAccess registers for the offers result.
     */
    private BroadcastReceiver initOffersCompleteReceiver() {
        return new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // Ignores broadcasts whose target is neither this uuid nor "k_all_targets".
                if (context != null) {
                    String target = intent.getStringExtra("k_target_id");

                    if (SpecialSectionPageFragment.this.isIntendedTarget(target)) {
                        // Only a "k_type" of 0 re-checks access and may drop the paywall. Any
                        // other value, including the -1 default when the extra is missing, leaves
                        // the screen as it is.
                        int okCancelResult = intent.getIntExtra("k_type", -1);

                        switch (okCancelResult) {
                            case 0: {
                                SpecialSectionPageFragment.this.checkDropPaywall();
                                break;

                            }
                            default:
                                break;

                        }
                    }
                }

            }
        };

    }

    /**
     * A null or empty target is rejected before equals runs, so a missing extra never matches. For
     * example, a target of "k_all_targets" returns true for every instance, and any other string
     * matches only the one whose uuid it equals.
     */
    private boolean isIntendedTarget(String target) {
        return !TextUtils.isEmpty(target) && (target.equals(this.uuid)
                                              || target.equals("k_all_targets"));
    }

    /**
     * The item travels in the arguments bundle, which the fragment keeps across recreation;
     * onCreate reads it back under "k_front_page_item".
     */
    public static SpecialSectionPageFragment newInstance(FrontPageItem frontPageItem) {
        SpecialSectionPageFragment fragment = new SpecialSectionPageFragment();
        Bundle args = new Bundle();
        args.putParcelable("k_front_page_item", frontPageItem);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Refresh Data
     */
    private void refreshData() {
        // Has the content manager configure the section from a path held in string resources, then
        // reads it back. This needs the three child fragments, so it must run after
        // setupViewFlipper creates them. With zero items nothing is pushed and the fragments keep
        // whatever they had.
        ThirdPartyContentManager.getInstance(getActivity()).configureSpecialSection(this.mFragment.getContext(),
                                                                                    this.mFragment.getString(com.ixrovex.tracking.R.string.special_section_local_path_2017));
        SpecialSection specialSection = ThirdPartyContentManager.getInstance(getActivity()).getSpecialSection();
        if (specialSection.getItems().size() > 0) {
            this.mSpecialSectionListFragment.notifyDataChanged(specialSection.getItems());
            this.mMapFragment.notifyDataChanged(specialSection.getItems());
            // The favorites panel gets the subset that getSavedItems picks from all items, using
            // the favorites that syncSpecialSectionFavItems returns for these preferences.
            this.mSpecialSectionFavoriteFragment.notifyDataChanged(UIUtilities.getSavedItems(specialSection.getItems(),
                                                                                             UIUtilities.syncSpecialSectionFavItems(this.mFragment.getActivity(),
                                                                                                                                    this.mSharedPreferences,
                                                                                                                                    null)));
        }
    }

    /**
     * Runs on each onResume. The previous receiver is unregistered first, so repeated resumes
     * leave one registration.
     */
    private void registerFavReceiver() {
        if (this.mFavoriteBroadcastReceiver != null) {
            getActivity().unregisterReceiver(this.mFavoriteBroadcastReceiver);
        }
        this.mFavoriteBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast can arrive after the fragment has detached, when getActivity returns
                // null; such broadcasts are dropped.
                if ((SpecialSectionPageFragment.this.getActivity() == null)
                    || !SpecialSectionPageFragment.this.isAdded()) {
                    return;
                }

                SpecialSection specialSection = ThirdPartyContentManager.getInstance(SpecialSectionPageFragment.this.getActivity())
                                                                        .getSpecialSection();
                // Until the paywall is dismissed the list fragment does not exist, so this guard
                // keeps the receiver idle. It also returns when the section has no items.
                if ((specialSection == null)
                    || (specialSection.getItems() == null)
                    || (specialSection.getItems().size() <= 0)
                    || (SpecialSectionPageFragment.this.mSpecialSectionListFragment == null)) {
                    return;
                }

                // Redraws the list rows in place, recomputes the favorites subset and lets the map
                // refresh the saved state of its markers.
                if (SpecialSectionPageFragment.this.mSpecialSectionListFragment != null) {
                    SpecialSectionPageFragment.this.mSpecialSectionListFragment.notifyAdapterDataChanged();
                    SpecialSectionPageFragment.this.mSpecialSectionFavoriteFragment.notifyDataChanged(UIUtilities.getSavedItems(specialSection.getItems(),
                                                                                                                                UIUtilities
                                                                                                                                                              .syncSpecialSectionFavItems(
                                                                                                                                                                                                           SpecialSectionPageFragment.this.mFragment
                                                                                                                                                                                                                                                               .getActivity(),
                                                                                                                                                                                                           SpecialSectionPageFragment.this.mSharedPreferences,
                                                                                                                                                                                                           null)));
                }

                if (SpecialSectionPageFragment.this.mMapFragment != null) {
                    SpecialSectionPageFragment.this.mMapFragment.updateSavedState();
                }
            }
        };

        // Registered on the activity for the action string from resources, the same action
        // setFavSelected sends with sendBroadcast.
        getActivity().registerReceiver(this.mFavoriteBroadcastReceiver,
                                       new IntentFilter(getResources().getString(R.string.deep_link_fav_special_section_item_action)));
    }

    /**
     * Sends the favorites broadcast first, so the receiver recomputes the favorites subset before
     * the panel shows. Each selector then follows the same steps: set the request priority,
     * request updates again if they are running, swap the three icons, save the panel name with
     * apply, flip the view and reveal the navigation bar.
     */
    private void setFavSelected(ViewFlipper viewFlipper) {
        Intent intent = new Intent(this.mFragment.getActivity().getResources().getString(R.string.deep_link_fav_special_section_item_action));
        this.mFragment.getActivity().sendBroadcast(intent);

        if (this.mLocationRequest != null) {
            this.mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            if (this.mRequestingLocationUpdates) {
                this.startLocationUpdates();
            }
        }
        this.mListButton.setImageResource(R.drawable.lower_tab_nav_list_unselected);
        this.mMapButton.setImageResource(R.drawable.lower_tab_nav_map_unselected);
        this.mFavButton.setImageResource(R.drawable.lower_tab_nav_save_selected);
        SharedPreferences.Editor editor = this.mSharedPreferences.edit();
        editor.putString("prefs_special_section_last_panel", "prefs_special_section_favorite");
        editor.apply();
        viewFlipper.setDisplayedChild(2);
        this.showNavigation();
    }

    /**
     * The list uses balanced power accuracy; only the map panel asks for high accuracy. Before the
     * first connection mLocationRequest is null and only the view changes.
     */
    private void setListSelected(ViewFlipper viewFlipper) {
        if (this.mLocationRequest != null) {
            this.mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            if (this.mRequestingLocationUpdates) {
                this.startLocationUpdates();
            }
        }
        this.mListButton.setImageResource(R.drawable.lower_tab_nav_list_selected);
        this.mMapButton.setImageResource(R.drawable.lower_tab_nav_map_unselected);
        this.mFavButton.setImageResource(R.drawable.lower_tab_nav_star_unslected);
        SharedPreferences.Editor editor = this.mSharedPreferences.edit();
        editor.putString("prefs_special_section_last_panel", "prefs_special_section_list");
        editor.apply();
        viewFlipper.setDisplayedChild(0);
        this.showNavigation();
    }

    /**
     * Switches the request to high accuracy; if updates are already running they are requested
     * again so the change takes effect.
     */
    private void setMapSelected(ViewFlipper viewFlipper) {
        if (this.mLocationRequest != null) {
            this.mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            if (this.mRequestingLocationUpdates) {
                this.startLocationUpdates();
            }
        }
        this.mListButton.setImageResource(R.drawable.lower_tab_nav_list_unselected);
        this.mMapButton.setImageResource(R.drawable.lower_tab_nav_map_selected);
        this.mFavButton.setImageResource(R.drawable.lower_tab_nav_star_unslected);
        SharedPreferences.Editor editor = this.mSharedPreferences.edit();
        editor.putString("prefs_special_section_last_panel", "prefs_special_section_map");
        editor.apply();
        viewFlipper.setDisplayedChild(1);
        this.showNavigation();
    }

    /**
     * Skips null locations, which getLastLocation can return when no fix exists, so the stored
     * location is not cleared. Otherwise it stores the fix in the shared
     * SpecialSectionLocationManager and moves the map's user marker if the map exists.
     */
    private void setUserLocation(Location location) {
        if (location != null) {
            SpecialSectionLocationManager.getInstance().setUserLocation(location);
            if (this.mMapFragment != null) {
                this.mMapFragment.updateUserPositionMarker();
            }
        }
    }

    /**
     * Returns early when the fragment is detached. It builds a list fragment and a favorites
     * fragment from two SectionItem objects with fixed ids and names, plus a map fragment, then
     * loads the data and wires the bottom buttons.
     */
    private void setupViewFlipper() {
        if (!this.isAdded() || this.getActivity() == null) {
            return;
        }

        SectionItem section = new SectionItem();
        section.setId(1000005);
        section.setName(TextUtil.capitalize("J GOLD LIST"));

        FrontPageItem sectionPageItem = new FrontPageItem(FrontPageItem.PageType.SPECIAL,
                                                          section);
        this.mSpecialSectionListFragment = SpecialSectionListFragment.newInstance(sectionPageItem);

        // replace rather than add, so calling dismissPaywall again swaps out the earlier child
        // instead of stacking a second one in the container.
        this.getChildFragmentManager().beginTransaction().replace(R.id.list_container,
                                                                  this.mSpecialSectionListFragment)
              .commit();
        this.mMapFragment = SpecialSectionMapFragment.newInstance();
        this.getChildFragmentManager().beginTransaction().replace(R.id.map_container,
                                                                  this.mMapFragment)
              .commit();

        SectionItem sectionFav = new SectionItem();
        sectionFav.setId(1000004);
        sectionFav.setName(TextUtil.capitalize("J GOLD FAVORITES"));

        FrontPageItem sectionPageItemFav = new FrontPageItem(FrontPageItem.PageType.SPECIAL,
                                                             sectionFav);

        this.mSpecialSectionFavoriteFragment = SpecialSectionListFragment.newInstance(sectionPageItemFav);

        this.getChildFragmentManager().beginTransaction().replace(R.id.fav_container,
                                                                  this.mSpecialSectionFavoriteFragment)
              .commit();

        this.refreshData();

        // The flipper, buttons and navigation bar are looked up only here, so the selectors,
        // hideNavigation and showNavigation need this method to have run first.
        this.mViewFlipper = (ViewFlipper) this.mRootView.findViewById(R.id.view_flipper_mapped_items);
        this.mListButton = (ImageButton) this.mRootView.findViewById(R.id.button_special_section_list);
        this.mMapButton = (ImageButton) this.mRootView.findViewById(R.id.button_special_section_map);
        this.mFavButton = (ImageButton) this.mRootView.findViewById(R.id.button_special_section_fav);
        this.mNavigationContainer = this.mRootView.findViewById(R.id.special_section_bottom_navigation);

        this.mListButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tab click sets fade animations, attaches an empty listener to the
                // in-animation and clears any running animation. It then flips the panel before
                // tracking, so tracking reads the new child index.
                SpecialSectionPageFragment.this.mViewFlipper.setInAnimation(SpecialSectionPageFragment.this.mFragment.getActivity(),
                                                                            android.R.anim.fade_in);
                SpecialSectionPageFragment.this.mViewFlipper.setOutAnimation(SpecialSectionPageFragment.this.mFragment.getActivity(),
                                                                             android.R.anim.fade_out);
                Animation.AnimationListener listener = new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                };

                SpecialSectionPageFragment.this.mViewFlipper.getInAnimation().setAnimationListener(listener);
                SpecialSectionPageFragment.this.mViewFlipper.clearAnimation();
                SpecialSectionPageFragment.this.setListSelected(SpecialSectionPageFragment.this.mViewFlipper);
                SpecialSectionPageFragment.this.trackCurrentSpecialSectionFrontPageView();
            }
        });
        this.mMapButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SpecialSectionPageFragment.this.mViewFlipper.setInAnimation(SpecialSectionPageFragment.this.mFragment.getActivity(),
                                                                            android.R.anim.fade_in);
                SpecialSectionPageFragment.this.mViewFlipper.setOutAnimation(SpecialSectionPageFragment.this.mFragment.getActivity(),
                                                                             android.R.anim.fade_out);

                Animation.AnimationListener listener = new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                };

                SpecialSectionPageFragment.this.mViewFlipper.getInAnimation().setAnimationListener(listener);
                SpecialSectionPageFragment.this.mViewFlipper.clearAnimation();
                SpecialSectionPageFragment.this.setMapSelected(SpecialSectionPageFragment.this.mViewFlipper);
                SpecialSectionPageFragment.this.trackCurrentSpecialSectionFrontPageView();
            }
        });
        this.mFavButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SpecialSectionPageFragment.this.mViewFlipper.setInAnimation(SpecialSectionPageFragment.this.mFragment.getActivity(),
                                                                            android.R.anim.fade_in);
                SpecialSectionPageFragment.this.mViewFlipper.setOutAnimation(SpecialSectionPageFragment.this.mFragment.getActivity(),
                                                                             android.R.anim.fade_out);

                Animation.AnimationListener listener = new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                };

                SpecialSectionPageFragment.this.mViewFlipper.getInAnimation().setAnimationListener(listener);
                SpecialSectionPageFragment.this.mViewFlipper.clearAnimation();
                SpecialSectionPageFragment.this.setFavSelected(SpecialSectionPageFragment.this.mViewFlipper);
                SpecialSectionPageFragment.this.trackCurrentSpecialSectionFrontPageView();
            }
        });

        // Default start up screen is the list view
        String lastPanel = this.mSharedPreferences.getString("prefs_special_section_last_panel", "");
        // Restores the panel saved by the last selection. For example, a saved
        // "prefs_special_section_map" leads to setMapSelected and child 1; an empty or unknown
        // value falls back to the list.
        switch (lastPanel) {
            case "prefs_special_section_favorite":
                this.setFavSelected(this.mViewFlipper);
                break;
            case "prefs_special_section_map":
                this.setMapSelected(this.mViewFlipper);
                break;
            case "prefs_special_section_list":
            default:
                this.setListSelected(this.mViewFlipper);
                break;
        }
    }

    /**
     * Counts GPS, network or passive as enabled, and checks them only when location permission is
     * granted; otherwise the result is false. The result is stored in
     * SpecialSectionLocationManager. When disabled, any existing client is left as it is.
     */
    private void startGPSIfEnabled(LocationManager lm) {
        boolean isGPSEnabled = false;

        if (UIUtilities.checkLocationPermission(this.mFragment.getActivity(), this.mRootView)) {
            isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                           || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                           || lm.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
        }

        SpecialSectionLocationManager.getInstance().setIsGPSEnabled(isGPSEnabled);

        if (isGPSEnabled && this.mFragment.getActivity() != null) {
            if (this.mGoogleApiClient != null) {
                this.stopLocationUpdates();
                this.mGoogleApiClient.disconnect();
            }
            // connect returns before onConnected is delivered, so the request created on the next
            // line exists by the time startLocationUpdates uses it.
            this.mGoogleApiClient = new GoogleApiClient.Builder(this.mFragment.getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            this.mGoogleApiClient.connect();
            this.createLocationRequest();
        }
    }

    /**
     * After the first successful call the field is null, so later calls do nothing. With no
     * activity attached the receiver and the field are left untouched.
     */
    private void unregisterBroadcastReceiver() {

        FragmentActivity activity = this.getActivity();

        if ((this.mOffersCompleteReceiver != null) && (activity != null)) {
            LocalBroadcastManager.getInstance(activity)
                                 .unregisterReceiver(this.mOffersCompleteReceiver);
            this.mOffersCompleteReceiver = null;
        }

    }

    /**
     * Normal interval of 3 minutes, fastest 1 minute, balanced priority. Each call makes a new
     * object, so a reconnect resets any high-accuracy priority set by the map panel until the next
     * panel switch.
     */
    protected void createLocationRequest() {
        this.mLocationRequest = new LocationRequest();
        this.mLocationRequest.setInterval(this.ONE_MINUTE * 3);
        this.mLocationRequest.setFastestInterval(this.ONE_MINUTE);
        this.mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    /**
     * Needs mRootView from onCreateView. It drops the offers receiver because its result is no
     * longer needed, then builds the panels and starts location handling.
     */
    public void dismissPaywall() {
        this.mRootView.findViewById(R.id.special_section_paywall_container).setVisibility(View.GONE);
        this.unregisterBroadcastReceiver();
        this.setupViewFlipper();
        this.initLocationManagment();
    }

    public FrontPageItem getFrontPageItem() {
        return this.mFrontPageItem;
    }

    /**
     * Re-checks the permission before starting location handling; onRequestPermissionsResult calls
     * this.
     */
    public void handleLocationPermissionGranted() {
        if (UIUtilities.checkLocationPermission(this.mFragment.getActivity(), this.mRootView)) {
            this.initLocationManagment();
        }
    }

    /**
     * Slides the bar down by its own height. Before the first layout that height is 0, so the bar
     * does not move; the listener only calls super.
     */
    public void hideNavigation() {
        this.mNavigationContainer.animate()
                                 .translationY(this.mNavigationContainer.getHeight())
                                 .setListener(new AnimatorListenerAdapter() {
                                     @Override
                                     public void onAnimationStart(Animator animation) {
                                         super.onAnimationStart(animation);
                                     }
                                 });

    }

    /*
    GPS
    */
    protected synchronized void initLocationManagment() {
        // Synchronized on the fragment. Any previous GpsStatus listener is removed before a new
        // one is added, so only one stays registered. The new listener calls startGPSIfEnabled on
        // GPS start and stop events, and the call after it handles the state at this moment.
        if (UIUtilities.checkLocationPermission(this.mFragment.getActivity(), this.mRootView)) {
            final LocationManager lm = (LocationManager) this.mFragment.getActivity()
                                                                       .getSystemService(Context.LOCATION_SERVICE);

            try {
                if (this.mGpsStatusListener != null) {
                    lm.removeGpsStatusListener(this.mGpsStatusListener);
                }
                this.mGpsStatusListener = new GpsStatus.Listener() {
                    @Override
                    public void onGpsStatusChanged(int event) {
                        switch (event) {
                            case GpsStatus.GPS_EVENT_STARTED:
                            case GpsStatus.GPS_EVENT_STOPPED: {
                                SpecialSectionPageFragment.this.startGPSIfEnabled(lm);
                                break;
                            }
                        }
                    }
                };
                lm.addGpsStatusListener(this.mGpsStatusListener);

                this.startGPSIfEnabled(lm);

            } catch (SecurityException se) {
            }
        }
    }

    /**
     * After the cast check, sends any page view that trackCurrentSpecialSectionFrontPageView put
     * off while the fragment was not added. The flag is cleared first, so it reports once.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        try {
            this.mCallbacks = (MainCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement MainCallbacks.");
        }

        if (this.trackSpecialSection) {
            this.trackSpecialSection = false;

            this.trackCurrentSpecialSectionFrontPageView();
        }
    }

    @TargetApi (16)
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Waits for the container's next layout, removes the listener so it runs only once, then
        // reloads the two paywall images from resources for the new configuration. The SDK check
        // picks removeOnGlobalLayoutListener from API 16 on and the older
        // removeGlobalOnLayoutListener name below that.
        super.onConfigurationChanged(newConfig);
        this.mContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (SpecialSectionPageFragment.this.isAdded()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        SpecialSectionPageFragment.this.mContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        SpecialSectionPageFragment.this.mContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    ((ImageView) SpecialSectionPageFragment.this.mRootView.findViewById(R.id.special_section_paywall_img)).setImageDrawable(SpecialSectionPageFragment.this.mFragment.getResources()
                                                                                                                                                                                     .getDrawable(R.drawable.special_section_paywall));

                    ((ImageView) SpecialSectionPageFragment.this.mRootView.findViewById(R.id.special_section_paywall_text)).setImageDrawable(SpecialSectionPageFragment.this.mFragment.getResources()
                                                                                                                                                                                            .getDrawable(R.drawable.special_section_paywall_text));

                }
            }
        });

    }

    /**
     * Location
     */
    @Override
    public void onConnected(Bundle bundle) {
        // Seeds the map with the last known location, which may be null, then starts periodic
        // updates with mLocationRequest.
        if (UIUtilities.checkLocationPermission(this.mFragment.getActivity(), this.mRootView)) {
            Location mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(this.mGoogleApiClient);
            this.setUserLocation(mCurrentLocation);
            this.startLocationUpdates();
        }
    }

    /**
     * Failures and suspensions leave location off until startGPSIfEnabled builds a new client.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // NoOp
    }

    @Override
    public void onConnectionSuspended(int i) {
        // NoOp
    }

    /**
     * Reads the preferences file and the front page item. If the parcelable cannot be read, the
     * fragment removes itself from the activity's manager and mFrontPageItem stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.mFragment = this;
        this.mSharedPreferences = this.mFragment.getActivity()
                                                .getSharedPreferences(
                                                        "secure_preferences",
                                                        Context.MODE_PRIVATE);
        Bundle args = this.getArguments();
        try {
            this.mFrontPageItem = args.getParcelable("k_front_page_item");
        } catch (BadParcelableException e) {
            this.getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .remove(this)
                .commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is kept for onConfigurationChanged; the layout is inflated without
        // attaching, since the fragment manager attaches the returned view.
        this.mContainer = container;
        this.mRootView = inflater.inflate(R.layout.fragment_special_section_front_page,
                                          container, false);
        return this.mRootView;
    }

    @Override
    public void onDestroy() {
        // Removes the GPS listener and disconnects the client before the fragment goes away, so no
        // location callbacks reach it afterwards.
        if (this.mGpsStatusListener != null) {
            ((LocationManager) this.getActivity().getSystemService(Context.LOCATION_SERVICE)).removeGpsStatusListener(this.mGpsStatusListener);
        }
        if (this.mGoogleApiClient != null) {
            this.mGoogleApiClient.disconnect();
        }
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is caught here.
        try {
            this.getActivity().unregisterReceiver(this.mFavoriteBroadcastReceiver);
            this.unregisterBroadcastReceiver();
        } catch (IllegalArgumentException is) {
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fused update stores the new fix and moves the map marker through setUserLocation.
        this.setUserLocation(location);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Updates stop while the fragment is paused; onResume requests them again.
        this.stopLocationUpdates();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only request code 13 is handled, and only a first result of PERMISSION_GRANTED
            // starts location handling.
            case 13:

            {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    this.handleLocationPermissionGranted();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag check avoids a second request. startLocationUpdates does nothing until the
        // client has connected, so on the first resume this step has no effect.
        if (!this.mRequestingLocationUpdates) {
            this.startLocationUpdates();
        }

        // The favorites receiver is registered before the paywall check, so it is already in place
        // if the paywall is dismissed.
        this.registerFavReceiver();

        this.configPaywallIfNeeded();
    }

    public void scrollToLast() {

        // Needs the list fragment, which exists only after the paywall has been dismissed.
        this.mSpecialSectionListFragment.scrollToLast();
    }

    public void showNavigation() {
        // Moves the bar back to zero translation; the listener only calls super.
        this.mNavigationContainer.animate().translationY(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });

    }

    public void showPaywall() {
        this.mRootView.findViewById(R.id.special_section_paywall_container).setVisibility(View.VISIBLE);
    }

    protected void startLocationUpdates() {
        // Does nothing unless the client is connected and permission is granted. The listener
        // passed is this fragment, the same object stopLocationUpdates later removes.
        if ((this.mGoogleApiClient != null)
            && this.mGoogleApiClient.isConnected()) {
            if (UIUtilities.checkLocationPermission(this.mFragment.getActivity(), this.mRootView)) {
                LocationServices.FusedLocationApi.requestLocationUpdates(this.mGoogleApiClient, this.mLocationRequest, this.mFragment);
                this.mRequestingLocationUpdates = true;
            }
        }
    }

    protected void stopLocationUpdates() {
        // With no connected client nothing is removed and the flag keeps its value.
        if ((this.mGoogleApiClient != null)
            && this.mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(this.mGoogleApiClient, this);
            this.mRequestingLocationUpdates = false;
        }
    }

    /**
     * Set when a page view is asked for before the fragment is added; onAttach consumes it.
     */
    boolean trackSpecialSection = false;

    /**
     * Maps the displayed child to a page name and panel label: 1 gives "map:front" and "map", 2
     * gives "favorites:front" and "favorites", and anything else, including 0 before the flipper
     * exists, gives "front" and "list". Each call sends the login state and master id along.
     */
    public void trackCurrentSpecialSectionFrontPageView() {
        if (!this.isAdded()) {
            this.trackSpecialSection = true;
        } else {
            int displayedView = 0;

            if (this.mViewFlipper != null) {
                displayedView = this.mViewFlipper.getDisplayedChild();
            }

            switch (displayedView) {
                case 1:
                    OmnitureAnalytics.getSingleInstance()
                                     .trackSpecialSectionPageView(this.getActivity(), "map:front",
                                                                  AuthManager.Instance.isLoggedIn(),
                                                                  AuthManager.Instance.getMasterId(this.getActivity()), "map");
                    break;

                case 2:
                    OmnitureAnalytics.getSingleInstance()
                                     .trackSpecialSectionPageView(this.getActivity(), "favorites:front",
                                                                  AuthManager.Instance.isLoggedIn(),
                                                                  AuthManager.Instance.getMasterId(this.getActivity()), "favorites");
                    break;

                case 0:
                default:

                    OmnitureAnalytics.getSingleInstance()
                                     .trackSpecialSectionPageView(this.getActivity(), "front",
                                                                  AuthManager.Instance.isLoggedIn(),
                                                                  AuthManager.Instance.getMasterId(this.getActivity()), "list");
                    break;

            }
        }
    }

}
