/*
 * Adapts an AdView into a section-list view holder whose item view is the ad's own view. Binding
 * passes the first entry of a Feature to the ad, together with the night mode, phone and
 * init-state flags. Unbinding clears the item view's click listener and then releases the ad.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import android.view.View;

import com.evrerel.flagship.features.pagebuilder.AdView;
import com.evrerel.flagship.features.pagebuilder.SectionLayoutView;
import com.evrerel.flagship.features.sections.model.BaseFeatureItem;
import com.evrerel.flagship.features.sections.model.Feature;
import com.evrerel.flagship.features.sections.model.Item;

import java.util.List;

public class AdBigBoxViewHolder extends SectionLayoutView.VH {

    private final AdView adView;

    public AdBigBoxViewHolder(AdView adView) {
        super(adView.getView());
        this.adView = adView;
    }

    @Override
    protected void bind(Item item, int position) {
        boolean nightMode = getEnvironment().isNightModeEnabled();

        super.bind(item, position);

        if (item instanceof Feature) {
            Feature feature = (Feature) item;
            List<BaseFeatureItem> items = feature.getItems();
            // A non-Feature item, or a Feature with no entries, gets only the base class bind, and
            // the ad is left as it was.
            if (items.size() > 0) {
                BaseFeatureItem featureItem = items.get(0);
                boolean isMobile = getEnvironment().isPhone();
                adView.bind(featureItem, nightMode, isMobile, isInInitState());
            }
        }
    }

    public View getItemView() {
        return adView.getView();
    }

    @Override
    public void unbind() {
        super.unbind();
        itemView.setOnClickListener(null);
        adView.unbind();
    }
}
