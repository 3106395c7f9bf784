/*
 * Makes section-front ad cells, each wrapping one FrameLayout that the page builder binds to an
 * item. Every bind checks again whether ads are on and whether the item is an AdItem. If not, the
 * cell collapses. Otherwise it shows the config's offline placeholder image for its slot, with the
 * item's ad key as the content description. The factory keeps the application context, so the
 * config and application checks read app-wide state at bind time, not at creation.
 */
package com.selrator.ads.sections;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.PinkiePie;
import com.main.paywall.util.NavigaHelper;
import com.selrator.BaseApplication;
import com.selrator.IMainApp;
import com.selrator.ads.AdInfo;
import com.selrator.config.AppConfig;
import com.evrerel.adsinf.AdDimension;
import com.evrerel.adsinf.AdsConfig;
import com.evrerel.flagship.features.pagebuilder.AdView;
import com.evrerel.flagship.features.pagebuilder.AdViewFactory;
import com.evrerel.flagship.features.pagebuilder.AdViewListener;
import com.evrerel.flagship.features.sections.model.AdItem;
import com.evrerel.flagship.features.sections.model.BaseFeatureItem;

import java.util.Collections;
import java.util.List;

/**
 * The ad cells of the section fronts: a slot sized for the section-front ad sizes of the config,
 * showing the offline ad placeholder. Nothing is shown while ads are off (no ads config, ad-free
 * user, targeting turned off).
 */
public class WlAdViewFactory implements AdViewFactory {

    /**
     * Passed as the slot index to AppConfig.getOfflineViewResId, together with the section-front
     * ad sizes, to choose the placeholder for each kind of cell.
     */
    private static final int BIG_BOX_SLOT = 0;
    private static final int STORY_LIST_SLOT = 1;

    private final Context context;
    private final AdInfo adInfo;
    private final AdViewListener adViewListener;

    public WlAdViewFactory(Context context, AdInfo adInfo, AdViewListener adViewListener) {
        // appConfig casts this context to IMainApp, so it must be the application object, not the
        // calling activity.
        this.context = context.getApplicationContext();
        this.adInfo = adInfo;
        this.adViewListener = adViewListener;
    }

    @Override
    public AdView getAdBigBoxVew(ViewGroup parent) {
        // Uses the parent's context, not the stored application one, so the cell's views are
        // created with the screen's context and theme.
        return new SlotAdView(parent.getContext(), BIG_BOX_SLOT);
    }

    @Override
    public AdView getAdStoryListView(ViewGroup parent) {
        return new SlotAdView(parent.getContext(), STORY_LIST_SLOT);
    }

    private AppConfig appConfig() {
        return ((IMainApp) context).getConfigManager().getAppConfig();
    }

    /**
     * Ads are on only when all four hold: an ads config exists, it is enabled, NavigaHelper does
     * not report ad-free, and targeting is not disabled. A missing NavigaHelper counts as not
     * ad-free. A context that isn't a BaseApplication counts as targeting on.
     */
    private boolean adsEnabled() {
        AdsConfig ads = appConfig().getAds();
        boolean adFree = NavigaHelper.getInstance() != null && NavigaHelper.getInstance().isAdFree();
        boolean targetingOff = context instanceof BaseApplication && ((BaseApplication) context).isTargetingDisabled();
        return ads != null && ads.getEnabled() && !adFree && !targetingOff;
    }

    private final class SlotAdView implements AdView {
        private final FrameLayout container;
        private final int slot;
        /**
         * Starts as the factory's listener; setAdViewListener replaces it for this cell alone.
         */
        private AdViewListener listener = adViewListener;

        SlotAdView(Context context, int slot) {
            this.slot = slot;
            container = new FrameLayout(context);
            container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        @Override
        public void bind(BaseFeatureItem item, boolean nightMode, boolean isMobile, boolean isInInitState) {
            // Earlier views are cleared first; a cell bound again would otherwise stack
            // placeholders.
            container.removeAllViews();
            // GONE rather than INVISIBLE, so a hidden ad cell takes no space in the list.
            if (!adsEnabled() || !(item instanceof AdItem)) {
                container.setVisibility(View.GONE);
                return;
            }
            AdsConfig ads = appConfig().getAds();
            // A config without section-front sizes passes an empty list, so getOfflineViewResId
            // never receives null.
            List<List<AdDimension>> sizes = ads.getSectionFrontsAdSizes() == null
                    ? Collections.<List<AdDimension>>emptyList() : ads.getSectionFrontsAdSizes();
            ImageView placeholder = new ImageView(container.getContext());
            placeholder.setAdjustViewBounds(true);
            placeholder.setImageResource(appConfig().getOfflineViewResId(sizes, slot, false));
            // The instanceof check above guarantees that item is an AdItem here.
            placeholder.setContentDescription(adInfo.getAdKey((AdItem) item));
            container.addView(placeholder);
            // Set back to VISIBLE because an earlier bind may have hidden this container.
            container.setVisibility(View.VISIBLE);
            // the ad service's load call stood here; no ad service can be had
            PinkiePie.DianePie();
        }

        @Override
        public View getView() {
            return container;
        }

        @Override
        public void setAdViewListener(AdViewListener listener) {
            this.listener = listener;
        }

        @Override
        public void unbind() {
            // Drops the placeholder but leaves visibility as it is; the next bind sets it.
            container.removeAllViews();
        }
    }
}
