/*
 * Wraps an AdView whose view is the holder's itemView. It binds the ad to the first entry of a
 * Feature, with night-mode, phone and init-state flags, and releases the ad when the holder
 * unbinds.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import com.evrerel.flagship.features.pagebuilder.AdView;
import com.evrerel.flagship.features.pagebuilder.SectionLayoutView;
import com.evrerel.flagship.features.sections.model.BaseFeatureItem;
import com.evrerel.flagship.features.sections.model.Feature;
import com.evrerel.flagship.features.sections.model.Item;

/** An ad inside a story list. */
public class StoryListAdViewHolder extends SectionLayoutView.VH {

    private final AdView adView;

    public StoryListAdViewHolder(AdView adView) {
        super(adView.getView());
        this.adView = adView;
    }

    @Override
    protected void bind(Item item, int position) {
        super.bind(item, position);
        // Only a Feature with at least one entry binds the ad; anything else leaves the AdView as
        // it was.
        if (item instanceof Feature && !((Feature) item).getItems().isEmpty()) {
            BaseFeatureItem featureItem = ((Feature) item).getItems().get(0);
            SectionLayoutView.Environment environment = getEnvironment();
            // A missing environment means day mode and not a phone.
            adView.bind(featureItem, environment != null && environment.isNightModeEnabled(),
                    environment != null && environment.isPhone(), isInInitState());
        }
    }

    @Override
    protected void unbind() {
        super.unbind();
        // The base unbind runs first, then the ad is released.
        adView.unbind();
    }
}
