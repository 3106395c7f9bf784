/*
 * Builds banner ad views from the Google delegate and wraps each one in an inflated label layout
 * whose inner container reserves room for the expected ad size. The Builder collects the options.
 * The constructor resolves the ad unit ID, using the given ID, the publisher's ID, or an ID
 * composed from the publisher's key and root path, and then creates the delegate. getAdView
 * returns a wrapped offline image instead when there is no connection and the instance is not in
 * init state. The inner listener finds the container through a tag on the ad view so it can add or
 * remove a spinner or swap in the offline image.
 */
package com.evrerel.adsinf;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.PinkiePie;
import com.evrerel.adsinf.google.ads.GoogleBannerAds;
import com.evrerel.adsinf.publisher.DefaultPublisher;
import com.evrerel.adsinf.publisher.IPublisher;
import com.evrerel.adsinf.tracking.IAdTracker;
import com.evrerel.adsinf.tracking.IAdTrackerProvider;
import com.evrerel.adsinf.util.LogUtil;
import com.evrerel.adsinf.util.ReachabilityUtil;
import com.evrerel.adsinf.util.UIUtil;

import java.util.List;

/**
 * Creates banner ad views wrapped in a label container.
 * When there is no network connection it shows an offline ad image
 * provided by the app as a resource.
 */
public class BannerAds {

    private static final String TAG = "BannerAds";

    /**
     * Tag key under which AdUiEventsImpl stores the spinner on the ad container, so that
     * removeProgressBar can find that same view later.
     */
    private static final int PROGRESS_TAG_KEY = R.id.progress_spinner_bar;

    /**
     * Passed to GoogleBannerAds in the constructor; it reaches the container through the tag that
     * wrapAdViewWithLabelWrapper sets on each ad view.
     */
    private AdUiEventsListener adUiEventsListener = new AdUiEventsImpl();
    private Context context;
    private AdDimension adSize;
    private List<AdDimension> adSizesList;
    private String adUnitId;
    private String adKey;
    private String adKeyPrepend;
    private AdRequestTargets adRequestTargets;
    private IPublisher publisher;
    /**
     * When true, getAdView and getTestAdView skip the connectivity check and always ask the
     * delegate for a live view.
     */
    private boolean inInitState;
    /**
     * Zero or a negative value selects the library's own background drawable in getOfflineAdView.
     */
    private int offlineViewResId;
    private IAdTracker adTracker;
    private AdStatusListener adStatusListener;
    private AdProvider adProvider;
    private boolean showLabel;
    private NetworkExtras networkExtras;
    private AdClientDataManager adClientDataManager;

    private GoogleBannerAds googleBannerAds;

    private BannerAds(Builder builder) {
        this.context = builder.context;
        this.adSize = builder.adSize;
        this.adSizesList = builder.adSizesList;
        this.adUnitId = builder.adUnitId;
        this.adKey = builder.adKey;
        this.adKeyPrepend = builder.adKeyPrepend;
        this.adRequestTargets = builder.adRequestTargets;
        this.publisher = builder.publisher;
        this.inInitState = builder.inInitState;
        this.offlineViewResId = builder.offlineViewResId;
        this.adTracker = builder.adTracker;
        this.adStatusListener = builder.adStatusListener;
        this.adProvider = builder.adProvider;
        this.showLabel = builder.showLabel;
        this.adClientDataManager = builder.adClientDataManager;
        this.networkExtras = builder.networkExtras;
        // Resolution runs only when the unit ID is null. A DefaultPublisher fills in a missing
        // publisher, that publisher's own ad unit ID is tried next, and if it is empty,
        // generateAdUnitId composes one. A unit ID set on the builder bypasses the publisher
        // entirely.
        if (adUnitId == null) {

            if(publisher == null) {
                publisher = new DefaultPublisher(context);
            }

            adUnitId = publisher.getAdUnitId();

            if(TextUtils.isEmpty(adUnitId)) {
                adUnitId = generateAdUnitId(publisher);
            }
        }
        // AdProvider has only the Google value, so this branch runs for every instance and
        // googleBannerAds is set afterwards. The delegate receives its own offline image, created
        // here and separate from those that getAdView creates.
        if (adProvider == null || adProvider == AdProvider.Google) {
            googleBannerAds = new GoogleBannerAds(context, adUnitId, adSize, adSizesList,
                    adRequestTargets, inInitState, adStatusListener, adTracker,
                    getOfflineAdView(), adUiEventsListener, adClientDataManager, networkExtras);
        }
    }

    /**
     * Returns true when the view is treated as an ad: either the Google delegate handled it, or it
     * is any ImageView, which covers the offline image. releaseChildViews removes each view for
     * which this returns true.
     */
    public static boolean destroyAdView(View view) {
        if(GoogleBannerAds.destroyAdView(view)) {
            return true;
        }
        if (view instanceof ImageView) {
            return true;
        }
        return false;
    }

    private String generateAdUnitId(IPublisher publisher) {

        String adKey;
        String prependRootPath;

        if (TextUtils.isEmpty(this.adKey)) {
            adKey = publisher.getAdKey();
        } else {
            adKey = this.adKey;
        }

        prependRootPath = adKeyPrepend;
        // Without an explicit prefix, the device class picks the publisher's phone or tablet root
        // path.
        if (TextUtils.isEmpty(adKeyPrepend)) {

            boolean phone = UIUtil.isPhone(context);
            if(phone) {
                prependRootPath = publisher.getAdKeyRootPathForMob();
            } else {
                prependRootPath = publisher.getAdKeyRootPathForTab();
            }

        }

        // Example for a DefaultPublisher on a phone with key ipad2/home, root path root/ and
        // publisher ID 1234: ipad2 becomes androidtab, giving androidtab/home; the prefix gives
        // root/androidtab/home; the phone step below gives root/android/home; the result is
        // /1234/root/android/home.
        if(publisher instanceof DefaultPublisher) {
            if (adKey.startsWith("ipad2")) {
                adKey = adKey.replace("ipad2", "androidtab");
            }
        }


        // The prefix is added only when it is absent, so a key that already carries the root path
        // is not prefixed twice.
        if(!TextUtils.isEmpty(prependRootPath)) {
            if (!adKey.startsWith(prependRootPath)) {
                adKey = prependRootPath + adKey;
            }
        }

        // String.replace changes every occurrence, including one produced by the ipad2 rewrite
        // above, so no androidtab remains on a phone.
        if(publisher instanceof DefaultPublisher) {
            if(UIUtil.isPhone(context)) {
                adKey = adKey.replace("androidtab", "android");
            }
        }

        return String.format("/%s/%s", publisher.getPublisherId(), adKey);
    }

    /**
     * Walks the tree depth-first. It removes each direct child that destroyAdView accepts and
     * recurses only into groups that it did not accept. A null or empty root returns at once, and
     * getChildCount is read again on each pass because removals shrink the group.
     */
    public static void releaseChildViews(ViewGroup rootView) {

        if(rootView == null || rootView.getChildCount() <= 0) {
            return;
        }


        for(int i = 0; i < rootView.getChildCount(); i++) {
            View childAt = rootView.getChildAt(i);
            if(childAt != null) {
                if(destroyAdView(childAt)) {
                    rootView.removeView(childAt);
                    // the next child has shifted into this index
                    i--;
                } else {
                    if(childAt instanceof ViewGroup) {
                        releaseChildViews((ViewGroup) childAt);
                    }
                }
            }
        }

    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Each call inflates a fresh wrapper. With no connection and not in init state, it wraps a new
     * offline image and never asks the delegate.
     */
    public View getAdView() {

        if(!ReachabilityUtil.isConnectedOrConnecting(context) && !inInitState) {
            LogUtil.d(TAG, "No network. Showing offline add!");
            return wrapAdViewWithLabelWrapper(getOfflineAdView());
        }

        View adView = wrapAdViewWithLabelWrapper(googleBannerAds.getAdView());
        PinkiePie.DianePie();

        return adView;
    }

    /**
     * Creates a new view on every call, centred and scaled to fit inside a wrap-content
     * FrameLayout slot, so each result can be attached to a different parent.
     */
    public View getOfflineAdView() {

        ImageView imageView = new ImageView(context);
        int resID = offlineViewResId;
        if (resID <= 0) {
            resID = R.drawable.bigbox_ad_background_bitmap;
        }

        imageView.setImageResource(resID);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lParams.gravity = Gravity.CENTER;

        imageView.setLayoutParams(lParams);

        return imageView;
    }

    /**
     * Same flow as getAdView, except that the live branch asks the delegate for its test view.
     */
    public View getTestAdView() {

        if(!ReachabilityUtil.isConnectedOrConnecting(context) && !inInitState) {
            LogUtil.d(TAG, "No network. Showing offline add!");
            return wrapAdViewWithLabelWrapper(getOfflineAdView());
        }

        View adView = wrapAdViewWithLabelWrapper(googleBannerAds.getTestAdView());
        PinkiePie.DianePie();

        return adView;
    }

    // Reserves the ad's size in the container before the ad has loaded
    public void reserveAdSpaceInAdContainer(View adContainer) {
        // A null container does nothing, and a fixed adSize takes precedence over the size list.
        if(adContainer != null) {
            AdDimension ad;
            if (adSize != null) {
                ad = adSize;
            } else {
                ad = null;
                if (adSizesList != null) {
                    // The loop keeps the largest width and the largest height independently, so
                    // the sizes 320x50 and 300x250 reserve 320x250, a box that fits either ad.
                    int minWidth = Integer.MIN_VALUE;
                    int minHeight = Integer.MIN_VALUE;
                    for (int i = 0; i < adSizesList.size(); i++) {
                        AdDimension current = adSizesList.get(i);
                        if (current.getW() > minWidth) {
                            minWidth = current.getW();
                        }
                        if (current.getH() > minHeight) {
                            minHeight = current.getH();
                        }
                    }
                    ad = new AdDimension(minWidth, minHeight);
                }
            }

            if (ad != null) {
                // Sizes are in dp. applyDimension multiplies them by the display density and the
                // cast truncates, so 250 dp at density 2.625 becomes 656 px.
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                int adWidth = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, ad.getW(), displayMetrics);
                int adHeight = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, ad.getH(), displayMetrics);
                adContainer.setMinimumWidth(adWidth);
                adContainer.setMinimumHeight(adHeight);
            }
        }
    }

    public View wrapAdViewWithLabelWrapper(View adView) {
        // Because the root passed is null, the wrapper's own root layout_ attributes are dropped,
        // and its eventual parent supplies default layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.ad_label_wrapper, null, false);
        ViewGroup adContainer = (ViewGroup)view.findViewById(R.id.ad_container);
        // addView throws if adView already has a parent, so each ad view can be wrapped only once.
        // The tag set next is what AdUiEventsImpl reads to find this container.
        adContainer.addView(adView);
        adView.setTag(R.id.ad_container, adContainer);
        if(!showLabel) {
            View adLabelView = view.findViewById(R.id.ad_label_view);
            if (adLabelView != null) {
                adLabelView.setVisibility(View.GONE);
            }
        }
        reserveAdSpaceInAdContainer(adContainer);
        return view;
    }

    public enum AdProvider {
        Google;
    }

    /**
     * Only the context is required. Every other option keeps its Java default of null, false or
     * zero, which the constructor then resolves.
     */
    public static class Builder {
        private Context context;
        private AdDimension adSize;
        private List<AdDimension> adSizesList;
        private String adUnitId;
        private String adKey;
        private String adKeyPrepend;
        private AdRequestTargets adRequestTargets;
        private IPublisher publisher;
        private boolean inInitState;
        private int offlineViewResId;
        private IAdTracker adTracker;
        private AdStatusListener adStatusListener;
        private AdProvider adProvider;
        private boolean showLabel;
        private NetworkExtras networkExtras;
        private AdClientDataManager adClientDataManager;

        public Builder(Context context) {
            this.context = context;
        }

        public BannerAds build() {
            return new BannerAds(this);
        }

        public Builder setAdClientDataManager(AdClientDataManager adClientDataManager) {
            this.adClientDataManager = adClientDataManager;
            return this;
        }

        public Builder setAdKey(String adKey) {
            this.adKey = adKey;
            return this;
        }

        public Builder setAdKeyPrepend(String adKeyPrepend) {
            this.adKeyPrepend = adKeyPrepend;
            return this;
        }

        public Builder setAdProvider(AdProvider provider) {
            this.adProvider = provider;
            return this;
        }

        public Builder setAdRequestTargets(AdRequestTargets adRequestTargets) {
            this.adRequestTargets = adRequestTargets;
            return this;
        }

        public Builder setAdSize(AdDimension adSize) {
            this.adSize = adSize;
            return this;
        }

        /**
         * List overload. The constructor passes both sizes to the delegate, while
         * reserveAdSpaceInAdContainer uses the list only when no single size is set.
         */
        public Builder setAdSize(List<AdDimension> adSizesList) {
            this.adSizesList = adSizesList;
            return this;
        }

        public Builder setAdStatusListener(AdStatusListener adStatusListener) {
            this.adStatusListener = adStatusListener;
            return this;
        }

        /**
         * A null provider leaves any tracker set earlier in place.
         */
        public Builder setAdTrackerProvider(IAdTrackerProvider provider) {
            if (provider != null) {
                this.adTracker = provider.getAdTracker();
            }
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public Builder setInInitState(boolean inInitState) {
            this.inInitState = inInitState;
            return this;
        }

        public Builder setNetworkExtras(NetworkExtras networkExtras) {
            this.networkExtras = networkExtras;
            return this;
        }

        public Builder setOfflineViewResId(int offlineViewResId) {
            this.offlineViewResId = offlineViewResId;
            return this;
        }

        public Builder setPublisher(IPublisher publisher) {
            this.publisher = publisher;
            return this;
        }

        public Builder showLabel(boolean show) {
            showLabel = show;
            return this;
        }

    }

    public interface AdClientDataManager {
    }

    /**
     * Each callback first reads the container that wrapAdViewWithLabelWrapper tagged onto the ad
     * view; an ad view without that tag is left untouched.
     */
    private static class AdUiEventsImpl implements AdUiEventsListener {

        @Override
        public void addProgressBar(View adView) {
            Object obj = adView.getTag(R.id.ad_container);
            if (obj instanceof ViewGroup) {
                ViewGroup adContainer = (ViewGroup) obj;
                ProgressBar progressBar = new ProgressBar(adContainer.getContext(), null, android.R.attr.progressBarStyleSmall);
                progressBar.setIndeterminate(true);
                FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                lParams.gravity = Gravity.CENTER;
                progressBar.setLayoutParams(lParams);
                // The tag holds only the most recent spinner, so removeProgressBar takes out that
                // one view.
                adContainer.setTag(PROGRESS_TAG_KEY, progressBar);
                adContainer.addView(progressBar);
            }
        }

        @Override
        public void removeProgressBar(View adView) {
            Object obj = adView.getTag(R.id.ad_container);
            if (obj instanceof ViewGroup) {
                ViewGroup adContainer = (ViewGroup) obj;
                ProgressBar prb = (ProgressBar) adContainer.getTag(PROGRESS_TAG_KEY);
                if (prb != null) {
                    adContainer.removeView(prb);
                }
            }
        }

        @Override
        public void showOfflineAd(View adView, View offlineAdView) {
            // The parent check keeps addView from throwing when the offline image is already
            // attached elsewhere. removeAllViews clears the ad and any spinner before the image
            // goes in.
            if (offlineAdView != null && offlineAdView.getParent() == null) {
                Object obj = adView.getTag(R.id.ad_container);
                if (obj instanceof ViewGroup) {
                    ViewGroup adContainer = (ViewGroup) obj;
                    adContainer.removeAllViews();
                    adContainer.addView(offlineAdView);
                }
            }
        }

    }

}
