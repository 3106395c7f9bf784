/*
 * Wraps a Google Mobile Ads PublisherInterstitialAd so it can be configured through a Builder,
 * loaded and shown, with its events passed on to any number of AdStatusListener objects. The
 * Builder collects the settings and build() hands them to the constructor. The constructor may
 * take the ad unit ID from an InterstitialAdClientDataManager instead, then creates the platform
 * ad and attaches the inner listener. That listener logs each ad event, shows a toast when the
 * context is an Activity, and forwards the event to every registered listener. AdCache keeps one
 * process-wide instance and a loaded flag that follows the load and close callbacks.
 */
package com.evrerel.adsinf.google.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.PinkiePie;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.evrerel.adsinf.AdRequestTargets;
import com.evrerel.adsinf.AdStatusListener;

import java.util.ArrayList;
import java.util.List;

public class DfpInterstitialAd {
    private static final String LOG_TAG = DfpInterstitialAd.class.getSimpleName();
    private Context context;
    private String adUnitId;
    private String partnerAdKeyword;

    private AdRequestTargets adRequestTargets;
    private boolean inInitState;
    /**
     * Holds the Builder's own list object rather than a copy, so it is filled in registration
     * order and read by every callback of the inner listener.
     */
    private List<AdStatusListener> adStatusListenerList;
    /**
     * Read only in onAdLoaded; the Builder defaults it to true.
     */
    private boolean showImmediatelyAfterLoading;

    private boolean isDebug;
    private InterstitialAdClientDataManager interstitialAdClientDataManager;
    private PublisherInterstitialAd interstitialAd;

    /**
     * Throws IllegalArgumentException when the context is null or no ad unit ID can be found, so
     * build() can fail at this point.
     */
    public DfpInterstitialAd(Builder builder) {
        context = builder.context;
        adUnitId = builder.adUnitId;
        partnerAdKeyword = builder.partnerAdKeyword;
        adRequestTargets = builder.adRequestTargets;
        inInitState = builder.inInitState;
        adStatusListenerList = builder.adStatusListenerList;
        showImmediatelyAfterLoading = builder.showImmediatelyAfterLoading;
        isDebug = builder.isDebug;
        interstitialAdClientDataManager = builder.interstitialAdClientDataManager;
        // When a client data manager is present, its ad unit ID replaces the one set on the
        // Builder, even if that value is null. For example, setAdUnitId("a") plus a manager
        // returning "b" leaves "b".
        if (interstitialAdClientDataManager != null) {
            adUnitId = interstitialAdClientDataManager.getAdUnitId(context, isDebug);
        }

        // Only the context and the ad unit ID are checked here, despite the wording of the
        // message.
        if (context == null || adUnitId == null) {
            throw new IllegalArgumentException("Given context or adUnitId or partnerAdKeyword are nulls!");
        }

        interstitialAd = new PublisherInterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        // The inner listener is attached once here, so every later event of this platform ad
        // passes through it.
        interstitialAd.setAdListener(new InterstitialAdListener());
    }

    /**
     * Builds a fresh request on each call, so the manager's putClientExtras runs every time and
     * can add different extras for the debug and non-debug case.
     */
    private PublisherAdRequest buildRequest() {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        if (interstitialAdClientDataManager != null) {
            interstitialAdClientDataManager.putClientExtras(context, builder, isDebug);
        }
        return builder.build();
    }

    public void loadInterstitial() {
        buildRequest();
        PinkiePie.DianePie();
    }

    /**
     * Shows the ad only if the platform ad reports it as loaded. Otherwise it only writes a debug
     * log line, and nothing is queued to show later.
     */
    public void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            Log.d(LOG_TAG, "Interstitial ad was not ready to be shown.");
        }
    }

    /**
     * Supplies per-client data. getAdUnitId is called once, in the constructor, and
     * putClientExtras is called on each buildRequest. Both receive the same isDebug flag.
     */
    public interface InterstitialAdClientDataManager {
        String getAdUnitId(Context context, boolean isDebug);

        void putClientExtras(Context context, PublisherAdRequest.Builder builder, boolean isDebug);
    }

    /**
     * Receives the platform ad callbacks. Each override shows a toast first and then notifies the
     * registered listeners in the order they were added.
     */
    private class InterstitialAdListener extends AdListener {
        /**
         * Always logs the message, but shows a toast only when the context is an Activity; any
         * other context gets the log line alone.
         */
        private void displayToast(String message) {
            Log.d(LOG_TAG, message);
            if (context instanceof Activity) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Turns the four known AdRequest error codes into short labels. Any other code gives
         * "Unknown error", so the empty starting value is never returned.
         */
        private String getErrorReason(int errorCode) {
            String errorReason = "";
            switch (errorCode) {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    errorReason = "Internal error";
                    break;
                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    errorReason = "Invalid request";
                    break;
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    errorReason = "Network Error";
                    break;
                case AdRequest.ERROR_CODE_NO_FILL:
                    errorReason = "No fill";
                    break;
                default:
                    errorReason = "Unknown error";
                    break;
            }
            return errorReason;
        }

        @Override
        public void onAdClosed() {
            displayToast("onAdClosed");

            // An empty listener list is fine; the loop simply does nothing.
            for (AdStatusListener listener : adStatusListenerList) {
                listener.onAdClosed();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // The toast carries the readable reason, while listeners get the raw error code to
            // handle themselves.
            displayToast(String.format("onAdFailedToLoad (%s)", getErrorReason(errorCode)));

            for (AdStatusListener listener : adStatusListenerList) {
                listener.onAdFailedToLoad(errorCode);
            }
        }

        @Override
        public void onAdLeftApplication() {
            displayToast("onAdLeftApplication");

            for (AdStatusListener listener : adStatusListenerList) {
                listener.onAdLeftApplication();
            }
        }

        @Override
        public void onAdLoaded() {
            displayToast("onAdLoaded");

            for (AdStatusListener listener : adStatusListenerList) {
                listener.onAdLoaded();
            }
            // Listeners have already been told about the load before this step runs.
            if (showImmediatelyAfterLoading) {
                PinkiePie.DianePie();
            }
        }

        @Override
        public void onAdOpened() {
            displayToast("onAdOpened");

            for (AdStatusListener listener : adStatusListenerList) {
                listener.onAdOpened();
            }
        }

    }

    /**
     * Collects settings for DfpInterstitialAd. Each setter returns this so calls can be chained,
     * and build() passes the Builder straight to the constructor.
     */
    public static class Builder {
        private Context context;
        private String adUnitId;
        private String partnerAdKeyword;

        private AdRequestTargets adRequestTargets;
        private boolean inInitState;
        /**
         * Starts empty rather than null, so the callback loops never meet a null list.
         */
        private List<AdStatusListener> adStatusListenerList = new ArrayList<>();
        /**
         * Defaults to true; pass false to keep the ad loaded without this step in onAdLoaded.
         */
        private boolean showImmediatelyAfterLoading = true;

        private boolean isDebug;
        private InterstitialAdClientDataManager interstitialAdClientDataManager;

        public Builder(Context context) {
            this.context = context;
        }

        public DfpInterstitialAd build() {
            return new DfpInterstitialAd(this);
        }

        public Builder setAdRequestTargets(AdRequestTargets adRequestTargets) {
            this.adRequestTargets = adRequestTargets;
            return this;
        }

        /**
         * Despite the name, this appends rather than replaces, so repeated calls register several
         * listeners. A null argument is ignored.
         */
        public Builder setAdStatusListener(AdStatusListener adStatusListener) {
            if (adStatusListener != null) {
                this.adStatusListenerList.add(adStatusListener);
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

        public Builder setInterstitialAdClientDataManager(InterstitialAdClientDataManager interstitialAdClientDataManager) {
            this.interstitialAdClientDataManager = interstitialAdClientDataManager;
            return this;
        }

        public Builder setIsDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        public Builder setPartnerAdKeyword(String partnerAdKeyword) {
            this.partnerAdKeyword = partnerAdKeyword;
            return this;
        }

        public Builder showImmediatelyAfterLoading(boolean showImmediatelyAfterLoading) {
            this.showImmediatelyAfterLoading = showImmediatelyAfterLoading;
            return this;
        }
    }

    /**
     * Process-wide holder for one DfpInterstitialAd, with a flag that is true between a load
     * callback and the next close.
     */
    public static class AdCache {
        private static AdCache instance;
        private boolean loaded;
        private DfpInterstitialAd dfpInterstitialAd;

        private AdCache() {
        }

        /**
         * Creates the single instance lazily, inside a lock on the class, so concurrent first
         * calls share one object.
         */
        public static AdCache getInstance() {
            synchronized (AdCache.class) {
                if (instance == null) {
                    instance = new AdCache();
                }
            }
            return instance;
        }

        /**
         * False before any load, true after onAdLoaded, and false again after onAdClosed.
         */
        public boolean isLoaded() {
            return loaded;
        }

        /**
         * Does nothing when the manager is null. Otherwise it replaces any previous ad with a new
         * one that has showImmediatelyAfterLoading turned off, so a load only sets the flag.
         */
        public void load(final Context context, final InterstitialAdClientDataManager interstitialAdClientDataManager) {
            if (interstitialAdClientDataManager != null) {
                dfpInterstitialAd = new DfpInterstitialAd.Builder(context)
                        .setInterstitialAdClientDataManager(interstitialAdClientDataManager)
                        .showImmediatelyAfterLoading(false)
                        .setAdStatusListener(new AdStatusListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                // On close, the flag is cleared first and load runs again with the
                                // same context and manager, so a new ad replaces the closed one.
                                loaded = false;
                                load(context, interstitialAdClientDataManager);
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                loaded = true;
                            }

                        })
                        .build();
                PinkiePie.DianePie();
            }
        }

        /**
         * Does nothing until load has created an ad.
         */
        public void show() {
            if (dfpInterstitialAd != null) {
                PinkiePie.DianePie();
            }
        }
    }
}
