/*
 * Builds Google Ad Manager ad views and fits them into app layouts for interstitial, banner,
 * medium-rectangle front and cube slots. Each slot method resolves an ad unit id through
 * getAdUnitId, or takes it nearly as given in the direct path, then creates the view with a
 * listener, adds it to a container with a progress bar and placeholder, builds a request targeted
 * with the stored advertising info, and calls PinkiePie.DianePie(). Loaded ads go to an
 * AdResponseCallbacks either as the view itself or as a Bitmap drawn from it. Shared state is the
 * static googleAdInfo, which init() fills in the background, and the singleton's default id and
 * base path, so the setters and init() should run before the slot methods.
 */
package com.dorbeza.customviews;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.PinkiePie;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.dorbeza.R;
import com.dorbeza.specialsection.AdResponseCallbacks;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Static holder for the tag keys, targeting keys, advertising info and bitmap helpers that the
 * nested Ad singleton uses.
 */
public class AdMobDFP {
    private static final String TAG = "AdMobDFP";

    private static final boolean showErrors = false;

    /**
     * Picks the path segment getAdUnitId inserts after the base path: INTERSTITIAL adds
     * "interstitial/", STANDARD adds nothing.
     */
    public enum AdType {
        INTERSTITIAL,
        STANDARD
    }

    /**
     * Tag keys for views attached to the ad view
     */
    private static final int PROGRESS_TAG_KEY = R.id.progress;
    /**
     * View-tag key under which the slot methods store the placeholder view on the ad view.
     */
    private static final int PLACEHOLDER_TAG_KEY = R.id.ad_placeholder;
    private static final int FIXED_PLACEHOLDER_TAG_KEY = R.id.fixed_ad_placeholder;
    private static final int PLACEHOLDER_NETWORKED_IMAGE_VIEW_TAG_KEY = R.id.ad_placeholder_networkimageview;


    /**
     * Shared across every ad view and read when each request is built; it keeps this starting Info
     * until init()'s background lookup returns a non-null result.
     */
    private static AdvertisingIdClient.Info googleAdInfo = new AdvertisingIdClient.Info("", false);
    /**
     * Custom targeting keys; KEY_ID carries googleAdInfo's id and KEY_LAT carries its
     * limit-ad-tracking flag as "true" or "false".
     */
    private static final String KEY_ID = "dc_rdid";
    private static final String KEY_LAT = "dc_lat";



    /**
     * Single-instance enum, so defaultAdUnitId and adUnitBase are held once for the whole process
     * and shared by every caller of INSTANCE.
     */
    public enum Ad {
        INSTANCE;

        /**
         * Stays null until setDefaultAdUnitId gets a non-empty value, so when it is non-null it is
         * never empty; getAdUnitId depends on that to read its first character.
         */
        String defaultAdUnitId = null;
        /**
         * Stored without a trailing slash by setAdUnitBase; null means ids are used without a
         * prefix.
         */
        String adUnitBase = null;

        /**
         * Inflates with a null parent, which drops the layout root's XML layout params, so
         * MATCH_PARENT params are set by hand; the layout root must be a RelativeLayout or the
         * cast throws.
         */
        public static View createPlaceholder(Activity activity) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            RelativeLayout placeholder =  (RelativeLayout) inflater.inflate(R.layout.ad_placeholder, null);
            placeholder.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return placeholder;
        }

        /**
         * Same null-parent inflation as createPlaceholder; the pb layout root must be a
         * ProgressBar.
         */
        private ProgressBar createProgressBar(Activity activity) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            ProgressBar progressBar = (ProgressBar) inflater.inflate(R.layout.pb, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // -1 is RelativeLayout.TRUE, which turns CENTER_IN_PARENT on.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            progressBar.setLayoutParams(params);
            progressBar.setIndeterminate(true);
            return progressBar;
        }

        /**
         * Removes the progress bar stored under PROGRESS_TAG_KEY from the ad view's own parent, so
         * it only works when both were added to the same container; it does nothing if the view is
         * detached or has no tagged bar.
         */
        private void removeProgressBar(AdManagerAdView adView) {
            ViewGroup parent = (ViewGroup) adView.getParent();
            ProgressBar progressBar = (ProgressBar) (adView.getTag(PROGRESS_TAG_KEY));
            if (parent != null && progressBar != null) {
                parent.removeView(progressBar);
            }
        }

        /**
         * Needs the activity and ad unit id stored as view tags under k_activity_tag and
         * k_adUnitId_tag; with no parent or no activity tag nothing is added.
         */
        private void addErrorView(AdManagerAdView adView, String msg) {
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                Activity activity = (Activity) (adView.getTag(R.id.k_activity_tag));
                String adUnitId = (String) (adView.getTag(R.id.k_adUnitId_tag));
                if (activity != null) {
                    TextView tv = new TextView(activity.getBaseContext());
                    tv.setTextColor(activity.getResources().getColor(com.lorvalor.android.notifications.R.color.gray));
                    tv.setText("AdUnitId: (" + adUnitId + "), errorMsg: " + msg);
                    parent.addView(tv);
                }
            }
        }

        /**
         * Builds a fixed-size ad view sized in pixels from adSize. It stays INVISIBLE even after
         * loading, so it is laid out but not shown; the content goes to the callback.
         */
        private AdManagerAdView getInterstitialAdView(final Activity activity,
                                                               AdSize adSize,
                                                               String adUnitId,
                                                               final boolean noPostProcessing,
                                                               final AdResponseCallbacks adCallback) {
            final AdManagerAdView adView = new AdManagerAdView(activity);
            // Gives the view a fixed pixel size up front; getBitmapFromView returns null for a
            // zero-width or zero-height view, so without this the bitmap path would hand the
            // callback null.
            adView.setLayoutParams(new FrameLayout.LayoutParams(adSize.getWidthInPixels(activity), adSize.getHeightInPixels(activity)));
            adView.setAdSizes(adSize);
            adView.setAdUnitId(adUnitId);
            adView.setVisibility(View.INVISIBLE);
            Log.i(TAG, "adSize from adView: Width: " + adView.getAdSize().getWidthInPixels(activity) + ", Height: " + adView.getAdSize().getHeightInPixels(activity));
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    PinkiePie.DianePie();
                    Log.i(TAG, "getInterstitialAdView(): onAdLoaded()");
                    // Kept INVISIBLE on load; the ad is shown through the callback, not through this
                    // view.
                    adView.setVisibility(View.INVISIBLE);

                    // When noPostProcessing is false the callback gets a bitmap, which can still
                    // be null if the view has not been measured yet.
                    if (noPostProcessing) {
                        adCallback.onReceiveAd(adView);
                    } else {
                        Bitmap bitmap = getBitmapFromView(adView, "getInterstitialAdView()");
                        adCallback.onReceiveAd(bitmap);
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Stays empty for any code not listed below, so the callback can receive an
                    // empty message.
                    String errorMsg = "";
                    switch (loadAdError.getCode()) {
                        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                            errorMsg = "ERROR_CODE_INTERNAL_ERROR. Something happened internally; for instance, an invalid response was received from the ad server.";
                            break;
                        case AdRequest.ERROR_CODE_INVALID_REQUEST:
                            errorMsg = "ERROR_CODE_INVALID_REQUEST. The ad request was invalid; for instance, the ad unit ID was incorrect.";
                            break;
                        case AdRequest.ERROR_CODE_NETWORK_ERROR:
                            errorMsg = "ERROR_CODE_NETWORK_ERROR. The ad request was unsuccessful due to network connectivity.";
                            break;
                        case AdRequest.ERROR_CODE_NO_FILL:
                            errorMsg = "ERROR_CODE_NO_FILL. The ad request was successful, but no ad was returned due to lack of ad inventory.";
                            break;
                    }
                    adCallback.onFailedReceivingAd(errorMsg);
                    Log.e(TAG, "getInterstitialAdView(), onAdFailedToLoad: " + loadAdError);
                }

                @Override
                public void onAdOpened() {
                    Log.d(TAG, "onAdOpened");
                }

                @Override
                public void onAdClosed() {
                    Log.d(TAG, "onAdClosed");
                }
            });

            return adView;
        }


        /*
         * returns a string that starts with a / if found after all processing or null if adUnitId is not found
         */
        public String getAdUnitId(String adUnitId, AdType adType) {
            if (TextUtils.isEmpty(adUnitId)) {
                if (defaultAdUnitId == null) {
                    return null;
                } else {
                    adUnitId = defaultAdUnitId;
                }
            } else {
                if (adUnitBase != null) {
                    switch (adType) {
                        case INTERSTITIAL:
                            if (adUnitId.charAt(0) == '/') {
                                adUnitId = adUnitBase + "interstitial/" + adUnitId;
                            } else {
                                adUnitId = adUnitBase + "/interstitial/" + adUnitId;
                            }
                            break;
                        case STANDARD:
                        default:
                            if (adUnitId.charAt(0) == '/') {
                                adUnitId = adUnitBase + adUnitId;
                            } else {
                                adUnitId = adUnitBase + "/" + adUnitId;
                            }
                    }
                }
            }

            // Safe to read index 0 here because both branches leave a non-empty id: callers' ids
            // are non-empty and a non-null default is never empty.
            if (adUnitId.charAt(0) != '/') {
                adUnitId = "/" + adUnitId;
            }

            return adUnitId;
        }


        /**
         * Returns null when no id can be resolved (empty input and no default), so callers have to
         * null-check before adding the view.
         */
        public AdManagerAdView getAdView(final Activity activity,
                                       AdSize adSize,
                                       String adUnitId,
                                       final boolean noPostProcessing,
                                       final AdResponseCallbacks adCallback) {
            adUnitId = getAdUnitId(adUnitId, AdType.STANDARD);
            if (TextUtils.isEmpty(adUnitId)) {
                return null;
            } else {
                return doGetAdView(activity, adSize, adUnitId, noPostProcessing, adCallback);
            }
        }

        /**
         * Skips base and default resolution; an empty id is replaced by the fixed fallback below
         * and then only gets a leading slash.
         */
        public AdManagerAdView doGetAdView(final Activity activity,
                                         AdSize adSize,
                                         String adUnitId,
                                         final boolean noPostProcessing,
                                         final AdResponseCallbacks adCallback) {
            if (TextUtils.isEmpty(adUnitId)) {
                adUnitId = "4011";
            }

            if (adUnitId.charAt(0) != '/') {
                adUnitId = "/" + adUnitId;
            }
            Log.d(TAG, "adUnitId: " + adUnitId);


            final AdManagerAdView adView = new AdManagerAdView(activity);
            adView.setAdSizes(adSize);
            adView.setAdUnitId(adUnitId);
            // Starts GONE and is shown only in onAdLoaded, and only if the view is attached by
            // then.
            adView.setVisibility(View.GONE);

            // set a listener
            AdListener adListener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.i(TAG, "doGetAdView(), onAdLoaded()");
                    // The progress bar goes first so it is off screen whether or not the ad passes
                    // the later check.
                    removeProgressBar(adView);
                    Log.i(TAG, "(adView.getParent() != null) " + (adView.getParent() != null));
                    if (adView.getParent() != null) {
                        adView.setVisibility(View.VISIBLE);
                    }
                    Log.i(TAG, "postDelayed " + noPostProcessing);
                    // The callback runs 2000 ms after load on the view's thread; in the bitmap
                    // path an ad that fails isAdViewOK is hidden and the callback is never called,
                    // so callers see neither success nor failure in that case.
                    adView.postDelayed(new Runnable() {
                        public void run() {
                            if (noPostProcessing) {
                                adCallback.onReceiveAd(adView);
                            } else {
                                boolean isOK = isAdViewOK(adView);
                                Log.i(TAG, "isOK " + isOK);
                                if (isOK) {
                                    Bitmap bitmap = getBitmapFromView(adView, "doGetAdView()");
                                    adCallback.onReceiveAd(bitmap);
                                } else {
                                    removeProgressBar(adView);
                                    adView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }, 2000);
                }

                @Override
                public void onAdOpened() {
                    Log.d(TAG, "onAdOpened");
                }

                @Override
                public void onAdClosed() {
                    Log.d(TAG, "onAdClosed");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.i(TAG, "onAdFailedToLoad()");
                    String errorMsg = "";
                    switch (loadAdError.getCode()) {
                        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                            errorMsg = "ERROR_CODE_INTERNAL_ERROR. Something happened internally; for instance, an invalid response was received from the ad server.";
                            break;
                        case AdRequest.ERROR_CODE_INVALID_REQUEST:
                            errorMsg = "ERROR_CODE_INVALID_REQUEST. The ad request was invalid; for instance, the ad unit ID was incorrect.";
                            break;
                        case AdRequest.ERROR_CODE_NETWORK_ERROR:
                            errorMsg = "ERROR_CODE_NETWORK_ERROR. The ad request was unsuccessful due to network connectivity.";
                            break;
                        case AdRequest.ERROR_CODE_NO_FILL:
                            errorMsg = "ERROR_CODE_NO_FILL. The ad request was successful, but no ad was returned due to lack of ad inventory.";
                            break;
                    }
                    // Reports failure before removing the progress bar; the message is empty for
                    // codes not mapped above.
                    adCallback.onFailedReceivingAd(errorMsg);
                    Log.e(TAG, "onAdFailedToLoad(): " + errorMsg);
                    removeProgressBar(adView);
                }
            };

            adView.setAdListener(adListener);
            return adView;
        }

        /**
         * Sets up an interstitial ad and returns it to the callback.
         *
         * @param activity
         * @param noPostProcessing - when false, the loaded ad is returned as a bitmap in the callback; when true, the ad view itself.
         * @param unitId           - interstitial ad unit id; the default id is used when empty
         * @param root             - layout holding the ad view container
         * @param adCallback
         */
        public void initInterstitialAd(final Activity activity, final boolean noPostProcessing, final String unitId, RelativeLayout root, final AdResponseCallbacks adCallback) {
            try {
                // Load the interstitial ad.
                String adUnit = !TextUtils.isEmpty(unitId) ? unitId.trim() : unitId;
                adUnit = getAdUnitId(adUnit, AdType.INTERSTITIAL);
                // Returns silently without calling adCallback when no id can be resolved.
                if (adUnit == null) {
                    return;
                }
                Log.d(TAG, "Interstitial adUnitId: " + adUnit);

                Resources resources = activity.getResources();
                int width = resources.getInteger(R.integer.interstitial_ad_width);
                int height = resources.getInteger(R.integer.interstitial_ad_height);
                // With COMPLEX_UNIT_PX applyDimension returns the value unchanged, so width and
                // height stay the resource integers as given.
                width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, width, activity.getResources().getDisplayMetrics());
                height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, height, activity.getResources().getDisplayMetrics());
                AdSize adSize = new AdSize(width, height);
                AdManagerAdView adView = getInterstitialAdView(activity, adSize, adUnit, noPostProcessing, adCallback);
                // Plain tag, separate from the keyed tags, so keyed lookups on this view are
                // unaffected.
                adView.setTag("adView");

                // root must contain ad_view_container with an ad_bitmap child; the ImageView is
                // found before removeAllViews, so the same instance is added back afterwards.
                FrameLayout adViewContainer = (FrameLayout) root.findViewById(R.id.ad_view_container);
                ImageView adBitmapView = (ImageView) adViewContainer.findViewById(R.id.ad_bitmap);
                adViewContainer.removeAllViews();
                adViewContainer.addView(adView);
                // Added after the ad view, so in the FrameLayout the bitmap view is drawn on top
                // of the invisible ad view.
                adViewContainer.addView(adBitmapView);

                // Targeting uses whatever googleAdInfo holds at this moment, so a call made before
                // init()'s lookup finishes sends the starting Info.
                new AdManagerAdRequest.Builder()
                        .addCustomTargeting(KEY_ID, googleAdInfo.getId())
                        .addCustomTargeting(KEY_LAT, String.valueOf(googleAdInfo.isLimitAdTrackingEnabled()))
                        .build();
                PinkiePie.DianePie();
            } catch (VerifyError e) {
                adCallback.onFailedReceivingAd(e.toString());
            }
        }

        /*
         * Places a medium rectangle ad, with a progress bar and a placeholder, into the given layout of the root view.
         */
        public void initFrontAd(final Activity activity, int adLayout, String adUnitId, boolean directLoad, final boolean noPostProcessing, View rootView, final AdResponseCallbacks adCallback) {
            try {
                AdSize rectSize = AdSize.MEDIUM_RECTANGLE;
                AdManagerAdView adView = null;
                if (directLoad) {
                    adView = doGetAdView(activity, rectSize, adUnitId, noPostProcessing, adCallback);
                } else {
                    adView = getAdView(activity, rectSize, adUnitId, noPostProcessing, adCallback);
                }
                // adLayout must name a ViewGroup under rootView; if it is missing nothing is added
                // and no error is reported.
                ViewGroup adViewContainer = (ViewGroup) rootView.findViewById(adLayout);
                if ((adViewContainer != null) && (adView != null)) {
                    // progress bar
                    ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleSmall);
                    progressBar.setIndeterminate(true);
                    RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    progressParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                    progressBar.setLayoutParams(progressParams);
                    // Stored so removeProgressBar can find and remove this bar once the ad loads
                    // or fails.
                    adView.setTag(PROGRESS_TAG_KEY, progressBar);
                    RelativeLayout placeholder = (RelativeLayout) ((LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ad_placeholder, null);
                    // Placeholder height comes from the section_front_cube_ad_min_height dimension
                    // and is used for its params and its addView call.
                    RelativeLayout.LayoutParams adPlaceholderParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) activity.getResources().getDimension(R.dimen.section_front_cube_ad_min_height));
                    placeholder.setLayoutParams(adPlaceholderParams);
                    adView.setTag(PLACEHOLDER_TAG_KEY, placeholder);
                    RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    adParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                    // The params passed to addView below replace these, so the ad view ends up
                    // with adParams.
                    adView.setLayoutParams(progressParams);
                    // Unlike the banner and cube methods this one does not clear the container
                    // first, so repeated calls add more views; later children draw on top, placing
                    // the placeholder above the ad view.
                    adViewContainer.addView(progressBar, progressParams);
                    adViewContainer.addView(adView, adParams);
                    adViewContainer.addView(placeholder, adPlaceholderParams);
                    adViewContainer.setVisibility(View.VISIBLE);
                    new AdManagerAdRequest.Builder()
                            .addCustomTargeting(KEY_ID, googleAdInfo.getId())
                            .addCustomTargeting(KEY_LAT, String.valueOf(googleAdInfo.isLimitAdTrackingEnabled()))
                            .build();
                    PinkiePie.DianePie();
                }
            } catch (VerifyError e) {
                adCallback.onFailedReceivingAd(e.toString());
            }
        }

        /**
         * BANNER size, always through getAdView, so the id is resolved with base and default; the
         * request carries no custom targeting, and the ad view is returned, null when no id
         * resolved.
         */
        public AdManagerAdView initAdBannerHardCode(final Activity activity, int adLayout, String adUnitId, View rootView, final AdResponseCallbacks adCallback) {
            AdSize adSize = AdSize.BANNER;
            AdManagerAdView adView = getAdView(activity, adSize, adUnitId, false, adCallback);
            ViewGroup adViewContainer = (ViewGroup) rootView.findViewById(adLayout);
            if ((adViewContainer != null) && (adView != null)) {
                // progress bar
                ProgressBar progressBar = createProgressBar(activity);

                adView.setTag(PROGRESS_TAG_KEY, progressBar);
                View placeholder = createPlaceholder(activity);
                adView.setTag(PLACEHOLDER_TAG_KEY, placeholder);
                // Clearing the container first means a repeated call replaces the earlier bar, ad
                // view and placeholder rather than stacking them.
                adViewContainer.removeAllViews();
                adViewContainer.addView(progressBar);
                adViewContainer.addView(adView);
                adViewContainer.addView(placeholder);
                adViewContainer.setVisibility(View.VISIBLE);
                new AdManagerAdRequest.Builder().build();
                Log.d(TAG, "loadAd");
                PinkiePie.DianePie();
            }

            return adView;
        }


        /**
         * Same flow as initAdBannerHardCode but medium rectangle size, targeting added and
         * VerifyError reported; every view is built with the fragment's current activity.
         */
        public void initCubeAd(final Fragment fragment,
                                       int adLayout,
                                       String adUnitId,
                                       View rootView,
                                       final AdResponseCallbacks adCallback) {
            try {
                AdSize mediumRectangleSize = AdSize.MEDIUM_RECTANGLE;
                AdManagerAdView adView = getAdView(fragment.getActivity(), mediumRectangleSize, adUnitId, false, adCallback);
                ViewGroup adViewContainer = (ViewGroup) rootView.findViewById(adLayout);
                if ((adViewContainer != null) && (adView != null)) {
                    // progress bar
                    ProgressBar progressBar = createProgressBar(fragment.getActivity());

                    adView.setTag(PROGRESS_TAG_KEY, progressBar);
                    View placeholder = createPlaceholder(fragment.getActivity());
                    adView.setTag(PLACEHOLDER_TAG_KEY, placeholder);
                    adViewContainer.removeAllViews();
                    adViewContainer.addView(progressBar);
                    adViewContainer.addView(adView);
                    adViewContainer.addView(placeholder);
                    adViewContainer.setVisibility(View.VISIBLE);
                    new AdManagerAdRequest.Builder()
                            .addCustomTargeting(KEY_ID, googleAdInfo.getId())
                            .addCustomTargeting(KEY_LAT, String.valueOf(googleAdInfo.isLimitAdTrackingEnabled()))
                            .build();
                    PinkiePie.DianePie();
                }
            } catch (VerifyError e) {
                adCallback.onFailedReceivingAd(e.toString());
            }
        }


        /**
         * Null or empty input is ignored, so the earlier default stays in place.
         */
        public void setDefaultAdUnitId(String unitId) {
            if ((unitId != null) && (unitId.length() > 0)) {
                defaultAdUnitId = unitId;
            }
        }

        /**
         * replaceFirst("/$", "") strips one trailing slash: "/base/" becomes "/base", so
         * getAdUnitId can always add its own separator; null or empty input is ignored.
         */
        public void setAdUnitBase(String unitBase) {
            if ((unitBase != null) && (unitBase.length() > 0)) {
                adUnitBase = unitBase.replaceFirst("/$", "");
            }
        }

        /**
         * The advertising id lookup runs on an AsyncTask background thread, and onPostExecute
         * stores the result on the main thread; a failed lookup returns null and leaves
         * googleAdInfo unchanged.
         */
        public void init(Context context) {
            AsyncTask<Context, Void, AdvertisingIdClient.Info> initTask = new AsyncTask<Context, Void, AdvertisingIdClient.Info>() {
                @Override
                protected AdvertisingIdClient.Info doInBackground(Context... params) {
                    try {
                        // getAdvertisingIdInfo may block and must not run on the main thread,
                        // which is why it sits in doInBackground.
                        return AdvertisingIdClient.getAdvertisingIdInfo(params[0]);
                    } catch (IOException | GooglePlayServicesNotAvailableException e) {
                        // Unrecoverable error connecting to Google Play services.
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(AdvertisingIdClient.Info adInfo) {
                    super.onPostExecute(adInfo);
                    if (adInfo != null) {
                        googleAdInfo = adInfo;
                    }
                }
            };
            initTask.execute(context);
        }

    }

    /**
     * Copies the view's drawing cache into a new bitmap; any exception, such as a null cache for
     * an unmeasured view, gives null instead of a bitmap.
     */
    private static Bitmap getViewBitmap(View v) {
        if (v == null) {
            return null;
        }

        Bitmap bitmap;
        try {
            v.setDrawingCacheEnabled(true);
            Bitmap cropBitmap = Bitmap.createBitmap(v.getDrawingCache());
            bitmap = cropBitmap;
            v.setDrawingCacheEnabled(false);
        } catch (Exception e) {
            return null;
        }

        return bitmap;
    }

    /**
     * Returns null for a null or zero-sized view; otherwise draws the background, or solid white
     * when there is none, then the view itself onto a new ARGB_8888 bitmap of the view's size.
     */
    public static Bitmap getBitmapFromView(View view, String msg) {
        Log.d(TAG, "getBitmapFromView() " + msg);
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        WeakReference<Bitmap> ref = new WeakReference<>(bitmap);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    public static boolean isAdViewOK(View adView) {
        // true when a 10x10 grid of sampled pixels shows more than MAX_COLORS colors,
        // false for a view that looks like a plain square.
        boolean ok = true;
        final int MAX_COLORS = 3;
        if (adView == null) {
            return false;
        }
        // A null bitmap skips sampling and falls through to false.
        Bitmap bitmap = getViewBitmap(adView);
        if (bitmap != null) {
            List<Integer> colorSet = new ArrayList<>();
            // Sample spacing is the size divided by 10 in integer math: a 300x250 bitmap is read
            // at x 0, 30, ..., 270 and y 0, 25, ..., 225, while a width under 10 gives spacing 0
            // and every sample in column 0.
            for (int i = 0; i < 10; i++) {
                for (int j = 0; j < 10; j++) {
                    int color = bitmap.getPixel((bitmap.getWidth() / 10) * j, (bitmap.getHeight() / 10) * i);
                    if (!colorSet.contains(color)) {
                        colorSet.add(color);
                    }
                    // Returns true as soon as a fourth distinct color appears, so a varied ad
                    // stops early.
                    if (colorSet.size() > MAX_COLORS) {
                        return ok;
                    }
                }
            }
        }
        // Reached when all 100 samples show at most three colors or no bitmap could be made.
        ok = false; // too few colors or no bitmap
        return ok;
    }
}
