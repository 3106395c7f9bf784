package com.dorbeza.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.DrawableRes;

import com.PinkiePie;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.selrator.maincontroller.R;
import com.evrerel.adsinf.util.ReachabilityUtil;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Utility class for requesting banner ads.
 */
public class A9AdUtil {

    // The 'LOG_TAG' for logging most of the statements.
    private static final String LOG_TAG = "A9AdUtil";
    // Key for storing/retrieving a progress bar to set as a tag in a parent 'ViewGroup'.
    private static final int PROGRESS_TAG_KEY = R.id.progress_spinner_bar;

    /**
     * Method to request a banner ad from A9, falling back to DFP when the A9 request fails.
     *
     * @param context           The mandatory context of the application/activity. Must not be 'null'.
     * @param adWidth           The mandatory width of the banner ad.
     * @param adHeight          The mandatory height of the banner ad.
     * @param slotUuid          The mandatory slot UUID for DTB.
     * @param adUnitId          The mandatory ad unit for DFP.
     * @param customTargeting   The optional custom targeting parameter for the ad request. Can be null or empty.
     * @param contentUrl        The optional content url associated with the ad call. Can be null or empty.
     * @param adContainer       The mandatory parent 'ViewGroup' for setting a progress bar (when loading) and
     *                          custom banner ad (when response fails).
     * @param skipDtbRequest    An optional boolean to only add the ad view and skip the DTB request.
     * @param offlineViewResId  Resource ID for a custom 'View' to be shown when ad fails to load. If not provided,
     *                          a default banner ad will be used.
     * @param useSampleIds      A boolean to allow usage of Sample IDs for debugging.
     */
    public static synchronized void sendA9DtbAdRequest(Context context, final int adWidth, final int adHeight,
                                                       final String slotUuid, final String adUnitId,
                                                       Map<String, String> customTargeting, final String contentUrl,
                                                       final ViewGroup adContainer, boolean skipDtbRequest,
                                                       @DrawableRes final int offlineViewResId, boolean useSampleIds) {
        // Delegates with the DFP fallback enabled.
        sendA9DtbAdRequest(context, adWidth, adHeight, slotUuid, adUnitId, customTargeting, contentUrl, adContainer,
                skipDtbRequest, offlineViewResId, true, useSampleIds);
    }

    /**
     * Method to request a banner ad from A9, falling back to DFP when the A9 request fails.
     *
     * @param fallback a flag indicating if the DFP fallback functionality enabled
     * @see #sendA9DtbAdRequest(Context, int, int, String, String, Map, String, ViewGroup, boolean, int, boolean)
     */
    public static synchronized void sendA9DtbAdRequest(Context context, final int adWidth, final int adHeight,
                                                       final String slotUuid, final String adUnitId,
                                                       final Map<String, String> customTargeting, final String contentUrl,
                                                       final ViewGroup adContainer, boolean skipDtbRequest,
                                                       @DrawableRes final int offlineViewResId, boolean fallback, boolean useSampleIds) {

        // Fail fast if 'null' value(s) found.
        if (context == null || adWidth <= 0 || adHeight <= 0 || slotUuid == null || adUnitId == null || adContainer == null) {
            // Validation runs before the connectivity check, so bad arguments throw even when
            // offline.
            throw new IllegalArgumentException("Unexpected value passed to sendA9DtbAdRequest method!");
        }

        String DtbSlotUuid = slotUuid;
        String DtbAdUnitId = adUnitId;
        // No network connectivity... fallback to offline banner
        if (!ReachabilityUtil.isConnectedOrConnecting(context)) {
            // When offline, the container gets only the offline image. No ad view is added and no
            // request is made.
            setOfflineAdView(adContainer, offlineViewResId);
            return;
        }

        if (useSampleIds) {
            // Sample IDs replace both the DTB slot UUID and the DFP ad unit, not just one of them.
            DtbSlotUuid = context.getString(com.dorbeza.R.string.a9_sample_slotUuid);
            DtbAdUnitId = context.getString(com.dorbeza.R.string.a9_sample_adUnitId);
        }

        final AdManagerAdView adView = new AdManagerAdView(context);
        adView.setAdUnitId(DtbAdUnitId);
        AdSize adSize = new AdSize(adWidth, adHeight);
        // A single fixed size is set, and the same width and height are used for the DTB size
        // below.
        adView.setAdSizes(adSize);
        // Add the ad view to the container.
        adContainer.addView(adView);

        // Fall off early if needed.
        if (skipDtbRequest) {
            // With skipDtbRequest, the ad view stays in the container with no spinner and no A9
            // request from this method.
            return;
        }

        // Add a progress bar while fetching ad.
        addProgressBar(adContainer);

        // Request A9 ad.
        DTBAdRequest adLoader = new DTBAdRequest();
        adLoader.setSizes(new DTBAdSize(adWidth, adHeight, DtbSlotUuid));
        new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                Log.e(LOG_TAG, "DTBAdRequest - Oops banner ad load has failed: " + adError.getMessage());

                // The fallback runs only while the ad view is still attached. If it was removed
                // from the container, the offline banner is shown instead.
                if (fallback && adView != null && adView.getParent() != null) {
                    // Setup targeting parameters.
                    AdManagerAdRequest.Builder adRequestBuilder = new AdManagerAdRequest.Builder();
                    // Custom targeting parameters if any.
                    if (customTargeting != null) {
                        for (Map.Entry<String, String> entry : customTargeting.entrySet()) {
                            adRequestBuilder.addCustomTargeting(entry.getKey(), entry.getValue());
                        }
                    }
                    // Add content url if found.
                    if (!TextUtils.isEmpty(contentUrl) && contentUrl.length() <= 512) {
                        adRequestBuilder.setContentUrl(contentUrl);
                    }

                    // Build the ad request.
                    adRequestBuilder.build();

                    // Attach an ad listener to detect impression callback.
                    adView.setAdListener(new DfpAdListener(adContainer, adView, offlineViewResId));

                    PinkiePie.DianePie();
                } else {
                    Log.e(LOG_TAG, "onAdFailedToLoad ");
                    // Remove progress bar view.
                    removeProgressBar(adContainer);
                    // Setup local banner ad view when A9 ad request fails.
                    setOfflineAdView(adContainer, offlineViewResId);
                }
            }

            @Override
            public void onSuccess(DTBAdResponse adResponse) {
            }
        };
        PinkiePie.DianePie();
    }

    /**
     * Method to add a progress spinner in the ad request view.
     */
    private static void addProgressBar(ViewGroup adContainer) {
        ProgressBar progressSpinner = new ProgressBar(adContainer.getContext(), null, android.R.attr.progressBarStyleSmall);
        progressSpinner.setIndeterminate(true);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        progressSpinner.setLayoutParams(layoutParams);

        // The spinner is kept as a tag so removeProgressBar can find it later. A second call
        // replaces the tag with the newer spinner.
        adContainer.setTag(PROGRESS_TAG_KEY, progressSpinner);
        adContainer.addView(progressSpinner);
    }

    /**
     * Method to remove the progress spinner from the ad view.
     */
    private static void removeProgressBar(ViewGroup adContainer) {
        // No-op when no spinner was tagged on this container.
        ProgressBar progressSpinner = (ProgressBar) adContainer.getTag(PROGRESS_TAG_KEY);
        if (progressSpinner != null) {
            adContainer.removeView(progressSpinner);
        }
    }

    /**
     * Method to return an custom banner ad 'View' to show an offline banner.
     */
    private static View getOfflineAdView(Context context, @DrawableRes int offlineViewResId) {
        ImageView imageView = new ImageView(context);

        // A resource id of zero or less falls back to the default bigbox background.
        offlineViewResId = offlineViewResId > 0 ? offlineViewResId : com.evrerel.adsinf.R.drawable.bigbox_ad_background_bitmap;
        imageView.setImageResource(offlineViewResId);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    /**
     * Converts a width in pixels to dp and compares it with the ad width in dp. For example, 1080
     * px at density 3.0 is 360 dp, so a 300-dp ad fits and a 728-dp ad does not. A 0x0 size
     * returns true, so a view that has not been measured yet is not rejected.
     */
    public static boolean hasEnoughWidthToDisplayAd(Context context, AdManagerAdView adView, int containerWidth, int containerHeight) {

        if (containerWidth == 0 && containerHeight == 0)
            return true;

        float scale = context.getResources().getDisplayMetrics().density;
        float widthDp = containerWidth / scale;

        AdSize adSize = adView.getAdSize();
        // When one size is set, only that size is checked. Otherwise any listed size that fits is
        // enough, and a null list means it does not fit.
        if (adSize != null) {
            // Rounding up lets a fractional width count as the next whole dp. For example, 299.3
            // dp passes for a 300-dp ad.
            return Math.ceil(widthDp) >= adSize.getWidth();
        } else {
            AdSize[] sizes = adView.getAdSizes();
            if (sizes != null) {
                for (AdSize size : sizes) {
                    if (Math.ceil(widthDp) >= size.getWidth())
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Method to setup an offline ad {@link View}.
     */
    public static void setOfflineAdView(ViewGroup adContainer, @DrawableRes int offlineViewResId) {
        if (adContainer != null) {
            // Remove any children views.
            if (adContainer.getChildCount() > 0) {
                // Removes every child, including the ad view and any spinner, so only the offline
                // image remains.
                adContainer.removeAllViews();
            }
            View offlineAdView = getOfflineAdView(adContainer.getContext(), offlineViewResId);
            adContainer.addView(offlineAdView);
        }
    }

    /**
     * An AdListener that logs ad events, removes the progress spinner and shows the offline view when needed.
     */
    private static class DfpAdListener extends AdListener {

        private final WeakReference<ViewGroup> adContainerRef;
        private final WeakReference<AdManagerAdView> adViewRef;
        private int offlineViewResId;

        public DfpAdListener(ViewGroup adContainer, AdManagerAdView adView, int offlineViewResId) {
            super();
            adContainerRef = new WeakReference<>(adContainer);
            adViewRef = new WeakReference<>(adView);
            this.offlineViewResId = offlineViewResId;
        }

        @Override
        public void onAdLoaded() {
            PinkiePie.DianePie();
            Log.e(LOG_TAG, "onAdLoaded");
            ViewGroup viewGroup = adContainerRef.get();
            // Skipped when the container has been collected or has no children left.
            if (viewGroup != null && viewGroup.getChildCount() > 0) {
                removeProgressBar(viewGroup);
                AdManagerAdView adView = adViewRef.get();
                // Measured against the ad view's own size, so an ad view not yet laid out (0x0)
                // passes.
                if (!hasEnoughWidthToDisplayAd(viewGroup.getContext(), adView, adView.getWidth(), adView.getHeight())) {
                    // Show the offline view when the ad doesn't fit the container.
                    setOfflineAdView(viewGroup, offlineViewResId);
                }
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            super.onAdFailedToLoad(adError);
            Log.e(LOG_TAG, "onAdFailedToLoad: " + adError.toString());
            removeProgressBar(adContainerRef.get());
            setOfflineAdView(adContainerRef.get(), offlineViewResId);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            Log.e(LOG_TAG, "onAdOpened");
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            Log.e(LOG_TAG, "onAdClicked");
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            Log.e(LOG_TAG, "onAdClosed");
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            Log.e(LOG_TAG, "onAdImpression");
        }
    }
}
