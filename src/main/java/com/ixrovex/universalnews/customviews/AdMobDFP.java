/*
 * Every ad goes through the single Ad constant, which keeps the base and default unit ids set at
 * startup. A placement first resolves a unit id with getAdUnitId, then createAdView builds a view
 * whose listener does the visibility work and reports to the caller. Then place or
 * initInterstitialAd puts the view into its container and calls load. init fetches the advertising
 * id in the background and replaces the static info only on success, so ads placed before that
 * finishes use the initial info. The static helpers judge whether a view shows an ad and put a
 * placeholder in its stead.
 */
package com.ixrovex.universalnews.customviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.Pinkamena;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ixrovex.universalnews.contentdisplay.AdResponseCallbacks;

import java.util.HashSet;
import java.util.Set;

/**
 * Ad-manager ads of the older version: the ad unit ids (a base plus the section's zone, or the default unit), and
 * banner, cube, front and interstitial ad views placed into their containers. The ad request carries the
 * advertising id; the load itself goes through Pinkamena.DianePie().
 */
public class AdMobDFP {
    /**
     * Only INTERSTITIAL changes the unit path; STANDARD joins the zone straight to the base.
     */
    public enum AdType {
        INTERSTITIAL,
        STANDARD
    }

    /**
     * Custom targeting keys carrying the advertising id and the limit-ad-tracking flag.
     */
    private static final String KEY_ID = "dc_rdid";
    private static final String KEY_LAT = "dc_lat";
    /**
     * isAdViewOK needs more than this many distinct colours in its sample to count a view as a
     * real ad.
     */
    private static final int MAX_COLORS = 2;
    private static AdvertisingIdClient.Info googleAdInfo = new AdvertisingIdClient.Info("", false);

    public enum Ad {
        INSTANCE;

        String defaultAdUnitId = null;
        String adUnitBase = null;

        /**
         * The lookup blocks, so it runs on a background thread. Any failure yields null, which
         * leaves the previous info in place.
         */
        public void init(Context context) {
            new AsyncTask<Context, Void, AdvertisingIdClient.Info>() {
                @Override
                protected AdvertisingIdClient.Info doInBackground(Context... params) {
                    try {
                        return AdvertisingIdClient.getAdvertisingIdInfo(params[0]);
                    } catch (Exception e) {
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(AdvertisingIdClient.Info info) {
                    if (info != null) {
                        googleAdInfo = info;
                    }
                }
            }.execute(context);
        }

        public void setDefaultAdUnitId(String defaultAdUnitId) {
            this.defaultAdUnitId = defaultAdUnitId;
        }

        public void setAdUnitBase(String adUnitBase) {
            this.adUnitBase = adUnitBase;
        }

        /**
         * The full unit id of a zone: base + "/" + zone (interstitials under "/interstitial/"), the default unit
         * when no zone is given, null when there is neither; always starting with "/".
         */
        public String getAdUnitId(String adUnitId, AdType adType) {
            // A null or empty zone uses the default unit as it stands, without joining it to the
            // base.
            if (TextUtils.isEmpty(adUnitId)) {
                if (defaultAdUnitId == null) {
                    return null;
                }
                adUnitId = defaultAdUnitId;
            } else if (adUnitBase != null) {
                // Example: with base "/123/news", zone "sports" gives "/123/news/sports" as
                // STANDARD and "/123/news/interstitial/sports" as INTERSTITIAL. A zone "/sports"
                // first loses its slash, so no double slash appears.
                String zone = adUnitId.charAt(0) == '/' ? adUnitId.substring(1) : adUnitId;
                adUnitId = adUnitBase + (adType == AdType.INTERSTITIAL ? "/interstitial/" : "/") + zone;
            }
            // This also covers a zone given with no base: the zone is used as is and only gains a
            // leading slash, so "sports" becomes "/sports".
            if (adUnitId.charAt(0) != '/') {
                adUnitId = "/" + adUnitId;
            }
            return adUnitId;
        }

        /**
         * The callback must be non-null, because both listener methods call it without a check.
         */
        private PublisherAdView createAdView(final Activity activity, AdSize size, String adUnitId,
                                             final boolean noPostProcessing, final AdResponseCallbacks callback) {
            final PublisherAdView adView = new PublisherAdView(activity);
            adView.setAdSizes(size);
            adView.setAdUnitId(adUnitId);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                    if (noPostProcessing) {
                        callback.onReceiveAd(adView);
                    } else {
                        // bitmapOf returns null when the view has no size yet, so the callback can
                        // receive a null bitmap.
                        callback.onReceiveAd(bitmapOf(adView));
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    adView.setVisibility(View.GONE);
                    // Only the numeric code is passed on, so code 3 arrives as "error 3".
                    callback.onFailedReceivingAd("error " + errorCode);
                }
            });
            return adView;
        }

        private void load(PublisherAdView adView) {
            new PublisherAdRequest.Builder()
                    .addCustomTargeting(KEY_ID, googleAdInfo.getId())
                    .addCustomTargeting(KEY_LAT, String.valueOf(googleAdInfo.isLimitAdTrackingEnabled()))
                    .build();
            Pinkamena.DianePie();
        }

        /**
         * Returns null and builds nothing when the unit id is unresolved or there is no root. If
         * the container id is not found under the root, the view is still built and returned, but
         * it is never added or loaded.
         */
        private PublisherAdView place(Activity activity, int adLayout, String adUnitId, AdSize size, boolean noPostProcessing,
                                      View rootView, AdResponseCallbacks callback) {
            if (adUnitId == null || rootView == null) {
                return null;
            }
            PublisherAdView adView = createAdView(activity, size, adUnitId, noPostProcessing, callback);
            ViewGroup container = (ViewGroup) rootView.findViewById(adLayout);
            if (container != null) {
                // Any earlier ad in the container is removed first, so placing again on the same
                // slot replaces the ad instead of stacking a second one.
                container.removeAllViews();
                container.addView(adView);
                container.setVisibility(View.VISIBLE);
                load(adView);
            }
            return adView;
        }

        /** A medium rectangle; directLoad takes the unit id as it is. */
        public void initFrontAd(Activity activity, int adLayout, String adUnitId, boolean directLoad, boolean noPostProcessing,
                                View rootView, AdResponseCallbacks callback) {
            // Without directLoad, the id is treated as a zone and resolved. With directLoad it is
            // used verbatim, so a null id makes place return early.
            place(activity, adLayout, directLoad ? adUnitId : getAdUnitId(adUnitId, AdType.STANDARD),
                    AdSize.MEDIUM_RECTANGLE, noPostProcessing, rootView, callback);
        }

        /**
         * Returns the placed banner, or null when place bails out. noPostProcessing is fixed to
         * true, so the callback always gets the live view.
         */
        public PublisherAdView initAdBannerHardCode(Activity activity, int adLayout, String adUnitId, View rootView,
                                                    AdResponseCallbacks callback) {
            return place(activity, adLayout, getAdUnitId(adUnitId, AdType.STANDARD), AdSize.BANNER, true, rootView, callback);
        }

        public void initCubeAd(Fragment fragment, int adLayout, String adUnitId, View rootView, AdResponseCallbacks callback) {
            // A fragment not attached to an activity gets no ad, since the ad view needs the
            // activity as its context.
            if (fragment.getActivity() != null) {
                place(fragment.getActivity(), adLayout, getAdUnitId(adUnitId, AdType.STANDARD), AdSize.MEDIUM_RECTANGLE, true,
                        rootView, callback);
            }
        }

        /** An interstitial, tagged "adView", in front of the root layout's other children. */
        public void initInterstitialAd(Activity activity, boolean noPostProcessing, String unitId, RelativeLayout root,
                                       AdResponseCallbacks callback) {
            // Only a non-empty id is trimmed. A null or empty id passes through, so getAdUnitId
            // can pick the default unit.
            String adUnit = getAdUnitId(TextUtils.isEmpty(unitId) ? unitId : unitId.trim(), AdType.INTERSTITIAL);
            if (adUnit == null || root == null) {
                return;
            }
            PublisherAdView adView = createAdView(activity, AdSize.MEDIUM_RECTANGLE, adUnit, noPostProcessing, callback);
            adView.setTag("adView");
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            // The view is added to the root without removing earlier ones, so each call adds
            // another view tagged "adView".
            root.addView(adView, params);
            load(adView);
        }
    }

    /**
     * Draws the view into a new ARGB bitmap of its current size. It returns null for a view with
     * zero width or height, since a bitmap of that size cannot be created.
     */
    private static Bitmap bitmapOf(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Whether the view shows an ad: a 10x10 sample of its pixels has more than two colours (not a blank square). */
    public static boolean isAdViewOK(View adView) {
        Bitmap bitmap = adView == null ? null : bitmapOf(adView);
        if (bitmap == null) {
            return false;
        }
        Set<Integer> colors = new HashSet<>();
        // Samples an evenly spaced 10x10 grid from corner to corner. For a view 300 pixels wide,
        // index 9 maps to 9*299/9 = 299, the last column.
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                colors.add(bitmap.getPixel(x * (bitmap.getWidth() - 1) / 9, y * (bitmap.getHeight() - 1) / 9));
            }
        }
        // A view of only one or two flat colours counts as no ad, and so does a view that has not
        // been laid out.
        return colors.size() > MAX_COLORS;
    }

    /** Shows the placeholder in place of an ad that did not come. */
    public static void showPlaceholderView(Activity activity, View placeholder) {
        // Uses the placeholder's parent as the container when that parent is a ViewGroup.
        // Otherwise only the placeholder itself is made visible.
        showPlaceholderView(activity, placeholder, placeholder.getParent() instanceof ViewGroup
                ? (ViewGroup) placeholder.getParent() : null);
    }

    public static void showPlaceholderView(Activity activity, View placeholder, ViewGroup container) {
        if (container != null) {
            // Hides each ad view among the container's children and leaves other children as they
            // are, then makes the container itself visible.
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child != placeholder && child instanceof PublisherAdView) {
                    child.setVisibility(View.GONE);
                }
            }
            container.setVisibility(View.VISIBLE);
        }
        placeholder.setVisibility(View.VISIBLE);
        placeholder.bringToFront();
    }
}
