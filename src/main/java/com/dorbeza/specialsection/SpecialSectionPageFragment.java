/*
 * Hosts a three-panel special-section page (list, map and favourites) inside a ViewFlipper with
 * bottom navigation buttons, and feeds device location to the map panel. onCreate reads the
 * FrontPageItem argument. Each onResume registers a favourites broadcast receiver, rebuilds the
 * three child fragments, fills them from ThirdPartyContentManager, restores the last panel from
 * shared preferences and installs a GPS status listener. When a location provider is enabled, a
 * GoogleApiClient is built and connected; onConnected starts fused updates that arrive in
 * onLocationChanged and go to SpecialSectionLocationManager and the map marker. Choosing a panel
 * sets the request priority (high accuracy for the map, balanced otherwise), resubmits running
 * updates and saves the choice; onPause stops updates and unregisters receivers, and onDestroy
 * removes the GPS status listener.
 */
package com.dorbeza.specialsection;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.dorbeza.R;
import com.dorbeza.config.AppConfig;
import com.cyvarix.next.util.TextUtil;
import com.selrator.IMainApp;
import com.selrator.config.DefaultConfigManager;
import com.evrerel.adsinf.AdsConfig;

/**
 * The fragment is its own connection callback, failure listener and fused location listener, so
 * startGPSIfEnabled passes this to the client builder and both startLocationUpdates and
 * stopLocationUpdates register or remove the same object.
 */
public class SpecialSectionPageFragment extends Fragment
    implements GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    LocationListener {
  /**
   * Read from the arguments in onCreate; it stays null when unparcelling fails and the fragment
   * removes itself.
   */
  protected FrontPageItem mFrontPageItem;
  protected View mRootView;
  /**
   * Set to this in onCreate so anonymous listeners and receivers can reach the fragment's
   * activity, context and strings.
   */
  private SpecialSectionPageFragment mFragment;
  /**
   * Holds the last selected panel key and is passed to the favourites sync helper whenever
   * favourites are refreshed.
   */
  private SharedPreferences mSharedPreferences;
  private ImageButton mListButton;
  private ImageButton mMapButton;
  private ImageButton mFavButton;
  private View mNavigationContainer;

  /**
   * Child order matters: index 0 is the list, 1 the map and 2 the favourites, as used by the panel
   * selectors and createLocationRequest.
   */
  private ViewFlipper mViewFlipper;
  /**
   * A second list fragment instance that receives only the saved items, not the full section.
   */
  private SpecialSectionListFragment mSpecialSectionFavoriteFragment;

  /**
   * Recreated on every resume by registerFavReceiver and unregistered in onPause.
   */
  private BroadcastReceiver mFavoriteBroadcastReceiver;
  /**
   * The parent passed to onCreateView; onConfigurationChanged dereferences it, so it must run only
   * after the view exists.
   */
  private ViewGroup mContainer;

  /**
   * 60 000 ms, used as the fastest update interval for the location request.
   */
  private final int ONE_MINUTE = 60 * 1000;

  public SpecialSectionPageFragment() {}

  /**
   * The argument key must match the one onCreate reads back.
   */
  public static SpecialSectionPageFragment newInstance(FrontPageItem frontPageItem) {
    SpecialSectionPageFragment fragment = new SpecialSectionPageFragment();
    Bundle args = new Bundle();
    args.putParcelable("k_front_page_item", frontPageItem);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Replays a tracking call that was requested while the fragment was detached, clearing the
    // flag first so it fires only once.
    if ( trackSpecialSection ) {
      trackSpecialSection = false;
      trackCurrentSpecialSectionFrontPageView();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Registers a one-shot layout listener that removes itself on the first layout pass after the
    // change.
    ViewTreeObserver vto = mContainer.getViewTreeObserver();

    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override public void onGlobalLayout() {
        if (!SpecialSectionPageFragment.this.isAdded()) {
          return;
        }

        mContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      }
    });
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mFragment = this;
    // Private app preferences under a fixed name; the same instance is used for panel persistence
    // and favourites sync.
    mSharedPreferences =
        getActivity().getSharedPreferences("secure_preferences", Context.MODE_PRIVATE);

    Bundle frontPageItemBundle = getArguments();

    // If the parcel cannot be read, the fragment removes itself through the activity's fragment
    // manager and mFrontPageItem stays null.
    try {
      mFrontPageItem = frontPageItemBundle.getParcelable("k_front_page_item");
    } catch (BadParcelableException bpe) {
      getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mContainer = container;
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    mRootView = inflater.inflate(R.layout.fragment_special_section_front_page, container, false);

    return mRootView;
  }

  @Override public void onDestroy() {
    // Undoes the registration made in initLocationManagment; the activity is needed to reach
    // LocationManager, and nulling the field prevents a second removal.
    if (mGpsStatusListener != null && getActivity() != null) {
      LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
      if (lm != null) {
        lm.removeGpsStatusListener(mGpsStatusListener);
      }
      mGpsStatusListener = null;
    }
    super.onDestroy();
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
  }

  /**
   * Fused location updates requested in startLocationUpdates are delivered here.
   */
  @Override public void onLocationChanged(Location location) {
    setUserLocation(location);
  }

  @Override public void onPause() {
    super.onPause();
    // Stops updates before the receivers go, pairing with the restart in onResume.
    stopLocationUpdates();

    // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
    // when it does, the local receiver cleanup on the next line is skipped as well.
    try {
      getActivity().unregisterReceiver(mFavoriteBroadcastReceiver);
      unregisterBroadcastReceiver();
    } catch (IllegalArgumentException e) {
      Log.d("JG", "Failed to unregister receiver");
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Only request code 13 is handled; results for any other code are ignored.
    switch (requestCode) {
      case 13: {
          // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // Re-runs the GPS setup now that permission exists, which can then build the client and
          // start updates.
          handleLocationPermissionGranted();
        }
        break;
      }
    }
  }

  @Override public void onResume() {
    super.onResume();
    // The flag is false after onPause; this call only takes effect if the client is already
    // connected, otherwise updates start later from onConnected.
    if (!mRequestingLocationUpdates) {
      startLocationUpdates();
    }
    // Runs on every resume and pairs with the unregister in onPause. setupViewFlipper replaces all
    // three child fragments each time, and initLocationManagment replaces the GPS status listener.
    registerFavReceiver();
    setupViewFlipper();
    initLocationManagment();
  }

  /**
   * mMapFragment is assigned in setupViewFlipper, so this requires a prior resume.
   */
  public void resetSelected() {
    mMapFragment.resetSelected();
  }

  /**
   * True only after requestLocationUpdates has been issued and cleared by stopLocationUpdates; the
   * panel selectors use it to decide whether to resubmit the changed request.
   */
  private boolean mRequestingLocationUpdates = false;

  /**
   * Delegates to the list panel, which exists only after setupViewFlipper.
   */
  public void scrollToLast() {
    mSpecialSectionListFragment.scrollToLast();
  }

  public void showNavigation() {
    // Animating translationY back to 0 returns the bottom bar to its laid-out position; setting a
    // listener replaces any earlier one on the view's animator.
    mNavigationContainer.animate()
        .translationY(0)
        .setListener(new AnimatorListenerAdapter() {
          @Override public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
          }
        });
  }

  private SpecialSectionListFragment mSpecialSectionListFragment;

  private SpecialSectionMapFragment mMapFragment;

  /**
   * Starts null; unregisterBroadcastReceiver acts on it only when it is non-null.
   */
  private BroadcastReceiver mOffersCompleteReceiver = null;

  /**
   * Configures the content manager with the local path string, then pushes the full item list to
   * the list and map panels and the saved subset to favourites; with zero items the children are
   * left untouched. It must run after setupViewFlipper creates the three children.
   */
  private void refreshData() {
    if(isAdded()) {

      ThirdPartyContentManager.getInstance(getActivity())
          .configureSpecialSection(mFragment.getContext(),
              mFragment.getString(R.string.special_section_local_path_2017));
      SpecialSection specialSection =
          ThirdPartyContentManager.getInstance(getActivity()).getSpecialSection();

      if (specialSection.getItems().size() > 0) {
        mSpecialSectionListFragment.notifyDataChanged(specialSection.getItems());

        mMapFragment.notifyDataChanged(specialSection.getItems());
        mSpecialSectionFavoriteFragment.notifyDataChanged(UIUtilities.getSavedItems(
            specialSection.getItems(), UIUtilities.syncSpecialSectionFavItems(
                mFragment.getActivity(), mSharedPreferences, null)));
      }
    }
  }

  /**
   * Interval 180 000 ms (three minutes) with a fastest interval of one minute; priority is high
   * accuracy only when the map (child 1) is showing, and balanced when the flipper is null or
   * another panel is shown.
   */
  protected void createLocationRequest() {
    mLocationRequest = new LocationRequest();
    mLocationRequest.setInterval(180000);
    mLocationRequest.setFastestInterval(ONE_MINUTE);
    mLocationRequest.setPriority(mViewFlipper != null && mViewFlipper.getDisplayedChild() == 1
        ? LocationRequest.PRIORITY_HIGH_ACCURACY
        : LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
  }

  public FrontPageItem getFrontPageItem() {
    return mFrontPageItem;
  }

  /**
   * Proceeds only if the permission check passes.
   */
  public void handleLocationPermissionGranted() {
    if(UIUtilities.checkLocationPermission(mFragment.getActivity(), mRootView)) {
      initLocationManagment();
    }
  }

  public void hideNavigation() {
    // Slides the bar down by its own height; before layout the height is 0, so the bar does not
    // move.
    mNavigationContainer.animate()
        .translationY(mNavigationContainer.getHeight())
        .setListener(new AnimatorListenerAdapter() {
          @Override public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
          }
        });
  }

  /**
   * Synchronized on the fragment; any previous GPS status listener is removed first so repeated
   * resumes do not stack listeners. The new listener re-evaluates providers when GPS starts or
   * stops, and the direct call below evaluates them once immediately.
   */
  protected void initLocationManagment() {
    synchronized (this) {
      if (UIUtilities.checkLocationPermission(mFragment.getActivity(), mRootView)) {
        final LocationManager lm =
            (LocationManager) mFragment.getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
          if (mGpsStatusListener != null) {
            lm.removeGpsStatusListener(mGpsStatusListener);
          }
          mGpsStatusListener = new GpsStatus.Listener() {
            @Override public void onGpsStatusChanged(int event) {
              if (event == GpsStatus.GPS_EVENT_STARTED || event == GpsStatus.GPS_EVENT_STOPPED) {
                startGPSIfEnabled(lm);
              }
            }
          };
          lm.addGpsStatusListener(mGpsStatusListener);

          startGPSIfEnabled(lm);
        }
      }
    }
  }

  private LocationRequest mLocationRequest;

  private GpsStatus.Listener mGpsStatusListener;

  private GoogleApiClient mGoogleApiClient;

  /**
   * Set when tracking is requested while detached; onAttach consumes it.
   */
  boolean trackSpecialSection = false;

  /**
   * On each favourites broadcast the receiver refreshes the list adapter, recomputes the
   * favourites panel from synced saved ids and updates the map's saved state.
   */
  private void registerFavReceiver() {
    mFavoriteBroadcastReceiver = new BroadcastReceiver() {
      @Override public void onReceive(Context context, Intent intent) {
        // Broadcasts can arrive when the fragment is not attached; in that case there is no
        // activity to read content from.
        if (getActivity() == null || !isAdded()) {
          return;
        }
        SpecialSection specialSection =
            ThirdPartyContentManager.getInstance(getActivity()).getSpecialSection();

        if (specialSection != null&&specialSection.getItems()!=null) {

          if (specialSection.getItems().size() > 0) {
            // The list and favourites fragments are assigned in the same setupViewFlipper pass, so
            // checking the list fragment covers both.
            if (mSpecialSectionListFragment != null) {
              mSpecialSectionListFragment.notifyAdapterDataChanged();
              mSpecialSectionFavoriteFragment.notifyDataChanged(UIUtilities.getSavedItems(
                  specialSection.getItems(), UIUtilities.syncSpecialSectionFavItems(
                      mFragment.getActivity(), mSharedPreferences, null)));
            }

            if (mMapFragment != null) {
              mMapFragment.updateSavedState();
            }
          }
        }
      }
    };
    // The overload with an export flag exists from API 33; older releases use the two-argument
    // form.
    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU) {
      getActivity().registerReceiver(mFavoriteBroadcastReceiver, new IntentFilter(getResources().getString(R.string.deep_link_fav_special_section_item_action)),Context.RECEIVER_EXPORTED);
    }else{
      getActivity().registerReceiver(mFavoriteBroadcastReceiver, new IntentFilter(getResources().getString(R.string.deep_link_fav_special_section_item_action)));

    }

  }

  /**
   * Does nothing, and leaves the flag unchanged, unless the client is connected and permission is
   * held. Calling it again with the same listener replaces the earlier request, which is how a new
   * priority takes effect.
   */
  protected void startLocationUpdates() {

    if (mGoogleApiClient != null
        && mGoogleApiClient.isConnected()
        && UIUtilities.checkLocationPermission(mFragment.getActivity(), mRootView)) {
      LocationServices.FusedLocationApi.requestLocationUpdates(
          mGoogleApiClient, mLocationRequest, mFragment);
      mRequestingLocationUpdates = true;
    }
  }

  /**
   * Only a connected client can remove updates; otherwise the flag keeps its value.
   */
  protected void stopLocationUpdates() {
    if (mGoogleApiClient != null
        && mGoogleApiClient.isConnected()) {
      LocationServices.FusedLocationApi.removeLocationUpdates(
          mGoogleApiClient, this);
      mRequestingLocationUpdates = false;
    }
  }

  private void setFavSelected(ViewFlipper viewFlipper) {
    // The favourites action broadcast reaches this fragment's own receiver, which recomputes the
    // favourites panel before it is shown.
    final Intent i = new Intent(mFragment.getActivity().getResources().getString(R.string.deep_link_fav_special_section_item_action));
    mFragment.getActivity().sendBroadcast(i);

    // The favourites and list panels use balanced accuracy; only the map asks for high accuracy.
    // This changes the request and resubmits it when updates are running.
    if (mLocationRequest != null) {
      // Balanced accuracy for favourites; running updates are resubmitted so the change applies.
      mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
      if (mRequestingLocationUpdates) {
        startLocationUpdates();
      }
    }
    mListButton.setImageResource(R.drawable.lower_tab_nav_list_unselected);
    mMapButton.setImageResource(R.drawable.lower_tab_nav_map_unselected);

    mFavButton.setImageResource(R.drawable.lower_tab_nav_save_selected);
    // Saved with apply (asynchronous write); setupViewFlipper reads this key on the next resume to
    // restore the panel.
    SharedPreferences.Editor prefEditor = mSharedPreferences.edit();
    prefEditor.putString("prefs_special_section_last_panel",
        "prefs_special_section_favorite");
    prefEditor.apply();
    // Index 2 is the favourites container in the flipper.
    viewFlipper.setDisplayedChild(2);
    showNavigation();
  }

  /**
   * Selects child 0 with balanced accuracy and persists the list key.
   */
  private void setListSelected(ViewFlipper viewFlipper) {
    if (mLocationRequest != null) {
      mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
      if (mRequestingLocationUpdates) {
        startLocationUpdates();
      }
    }
    mListButton.setImageResource(R.drawable.lower_tab_nav_list_selected);
    mMapButton.setImageResource(R.drawable.lower_tab_nav_map_unselected);
    mFavButton.setImageResource(R.drawable.lower_tab_nav_star_unslected);
    SharedPreferences.Editor prefEditor = mSharedPreferences.edit();
    prefEditor.putString("prefs_special_section_last_panel",
        "prefs_special_section_list");
    prefEditor.apply();
    viewFlipper.setDisplayedChild(0);
    showNavigation();

    // Casts the application and its config objects in turn; an application or config manager of
    // another type would raise ClassCastException here.
    IMainApp iMainApp = (IMainApp) getContext().getApplicationContext();
    DefaultConfigManager defaultConfigManager = (DefaultConfigManager) iMainApp.getConfigManager();
    AppConfig appConfig = (AppConfig) defaultConfigManager.getAppConfig();
    AdsConfig adsConfig = appConfig.getAds();
    if (adsConfig != null && adsConfig.getAdUnitId() != null) {
      String adKey = adsConfig.getAdUnitId();
    }
  }

  /**
   * The map is the only panel that asks for high accuracy; child 1 is shown and its key persisted.
   */
  private void setMapSelected(ViewFlipper viewFlipper) {
    if (mLocationRequest != null) {
      mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
      if (mRequestingLocationUpdates) {
        startLocationUpdates();
      }
    }
    mListButton.setImageResource(R.drawable.lower_tab_nav_list_unselected);
    mMapButton.setImageResource(R.drawable.lower_tab_nav_map_selected);
    mFavButton.setImageResource(R.drawable.lower_tab_nav_star_unslected);
    SharedPreferences.Editor prefEditor = mSharedPreferences.edit();
    prefEditor.putString("prefs_special_section_last_panel",
        "prefs_special_section_map");
    prefEditor.apply();
    viewFlipper.setDisplayedChild(1);
    showNavigation();
  }

  private void setupViewFlipper() {
    // Runs only while added, because child fragment transactions and resources need an attached
    // activity.
    if(isAdded()&&getActivity()!=null) {
      //List list
      SectionItem sectionItem = new SectionItem();
      sectionItem.setId(1000005);
      sectionItem.setName(TextUtil.capitalize("J GOLD LIST"));

      mSpecialSectionListFragment = SpecialSectionListFragment.newInstance(
          new FrontPageItem(FrontPageItem.PageType.SPECIAL, sectionItem));
      // replace discards the child created by the previous resume, so each resume starts with
      // fresh panels.
      getChildFragmentManager().beginTransaction()
          .replace(R.id.list_container, mSpecialSectionListFragment)
          .commit();

      //Map list
      mMapFragment = SpecialSectionMapFragment.newInstance();
      getChildFragmentManager().beginTransaction()
          .replace(R.id.map_container, mMapFragment)
          .commit();

      //Fav list
      SectionItem favoritesSectionItem = new SectionItem();
      favoritesSectionItem.setId(1000004);
      favoritesSectionItem.setName(TextUtil.capitalize("J GOLD FAVORITES"));


      mSpecialSectionFavoriteFragment = SpecialSectionListFragment.newInstance(
          new FrontPageItem(FrontPageItem.PageType.SPECIAL, favoritesSectionItem));
      getChildFragmentManager().beginTransaction()
          .replace(R.id.fav_container, mSpecialSectionFavoriteFragment)
          .commit();

      // Called after all three children are created so the data reaches the new instances.
      refreshData();

      mViewFlipper = (ViewFlipper) this.mRootView.findViewById(R.id.view_flipper_mapped_items);
      mListButton = (ImageButton) this.mRootView.findViewById(R.id.button_special_section_list);
      mMapButton = (ImageButton) this.mRootView.findViewById(R.id.button_special_section_map);
      mFavButton = (ImageButton) this.mRootView.findViewById(R.id.button_special_section_fav);
      mNavigationContainer =
          this.mRootView.findViewById(R.id.special_section_bottom_navigation);

      // Each button sets fade in and out animations, switches panel through its selector and
      // records a page view.
      mListButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          mViewFlipper.setInAnimation(mFragment.getActivity(), android.R.anim.fade_in);

          mViewFlipper.setOutAnimation(mFragment.getActivity(), android.R.anim.fade_out);

          mViewFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
            }

            @Override public void onAnimationEnd(Animation animation) {
            }

            @Override public void onAnimationRepeat(Animation animation) {
            }
          });
          mViewFlipper.clearAnimation();
          setListSelected(mViewFlipper);
          trackCurrentSpecialSectionFrontPageView();
        }
      });
      mMapButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          mViewFlipper.setInAnimation(mFragment.getActivity(), android.R.anim.fade_in);

          mViewFlipper.setOutAnimation(mFragment.getActivity(), android.R.anim.fade_out);

          mViewFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
            }

            @Override public void onAnimationEnd(Animation animation) {
            }

            @Override public void onAnimationRepeat(Animation animation) {
            }
          });
          mViewFlipper.clearAnimation();
          setMapSelected(mViewFlipper);
          trackCurrentSpecialSectionFrontPageView();
        }
      });

      mFavButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {

          mViewFlipper.setInAnimation(mFragment.getActivity(), android.R.anim.fade_in);
          mViewFlipper.setOutAnimation(mFragment.getActivity(), android.R.anim.fade_out);

          mViewFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
            }

            @Override public void onAnimationEnd(Animation animation) {
            }

            @Override public void onAnimationRepeat(Animation animation) {
            }
          });
          mViewFlipper.clearAnimation();
          setFavSelected(mViewFlipper);
          trackCurrentSpecialSectionFrontPageView();
        }
      });

      // Restores the saved panel; with no stored value the empty default falls through to the
      // list.
      switch (mSharedPreferences.getString("prefs_special_section_last_panel", "")) {
        case "prefs_special_section_favorite":
          setFavSelected(mViewFlipper);
          break;
        case "prefs_special_section_map":
          setMapSelected(mViewFlipper);
          break;
        default:
          // List is default
          setListSelected(mViewFlipper);
          break;
      }
    }
  }

  /**
   * A null location, which getLastLocation can return, is ignored; otherwise it is stored
   * centrally and the map marker refreshed if the map exists.
   */
  private void setUserLocation(Location userLocation) {
    if (userLocation != null) {
      SpecialSectionLocationManager specialSectionLocationManager =
          SpecialSectionLocationManager.getInstance();

      specialSectionLocationManager.setUserLocation(userLocation);

      if(mMapFragment!=null){
        mMapFragment.updateUserPositionMarker();
      }

    }
  }

  /**
   * Any of the GPS, network or passive providers counts as enabled, and only with permission; the
   * result is published to SpecialSectionLocationManager even when false.
   */
  private void startGPSIfEnabled(LocationManager lm) {
    boolean hasPermission =
        UIUtilities.checkLocationPermission(mFragment.getActivity(), mRootView);
    boolean gpsEnabled = false;

    if (hasPermission
        && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
            || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            || lm.isProviderEnabled(LocationManager.PASSIVE_PROVIDER))) {
      gpsEnabled = true;
    }

    SpecialSectionLocationManager specialSectionLocationManager =
        SpecialSectionLocationManager.getInstance();

    specialSectionLocationManager.setIsGPSEnabled(gpsEnabled);

    if(gpsEnabled) {
      // With no activity the enabled flag is still published, but no client is built.
      if (mFragment.getActivity() == null) {
        return;
      }
      // An existing client has its updates stopped and is disconnected before a new one replaces
      // it, so only one client is active.
      if (mGoogleApiClient != null) {
        stopLocationUpdates();
        mGoogleApiClient.disconnect();
      }
      // Create an instance of GoogleAPIClient.
      mGoogleApiClient = new GoogleApiClient.Builder(mFragment.getActivity())
          .addConnectionCallbacks(this)
          .addOnConnectionFailedListener(this)
          .addApi(LocationServices.API)
          .build();

      // Connection is asynchronous; onConnected starts updates with the request built on the next
      // line.
      mGoogleApiClient.connect();

      createLocationRequest();
    }
  }

  /**
   * Unregisters the local receiver only if both it and the activity exist, then clears the field
   * so a second call does nothing.
   */
  private void unregisterBroadcastReceiver() {
    FragmentActivity activity = getActivity();

    if (mOffersCompleteReceiver != null && activity != null) {
      LocalBroadcastManager.getInstance(activity).unregisterReceiver(mOffersCompleteReceiver);
      mOffersCompleteReceiver = null;
    }
  }

  /**
   * Starts updates and seeds the map with the last known location, which may be null.
   */
  @Override public void onConnected(@Nullable Bundle bundle) {
    if (UIUtilities.checkLocationPermission(mFragment.getActivity(), mRootView)) {
      startLocationUpdates();

      setUserLocation(
          LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient));
    }
  }

  @Override public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
  }

  @Override public void onConnectionSuspended(int i) {
  }

  /**
   * If detached, sets the flag so onAttach repeats the call; otherwise reads the displayed panel
   * index (-1 without a flipper) and the ad key.
   */
  public void trackCurrentSpecialSectionFrontPageView(){
    if(!isAdded()){
      trackSpecialSection = true;
      return;
    }
    int currentPageIndex = -1;
    if( mViewFlipper != null){
      currentPageIndex = mViewFlipper.getDisplayedChild();
    }

    String adKey = UIUtilities.getAdKey(getActivity());

  }

}
