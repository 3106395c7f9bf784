/*
 * Binds a live video strip from a Feature: the feature's label, the headline of its first
 * FeatureItem, and a click that passes the item and that FeatureItem's link URL to the
 * environment. Any other item leaves the strip without a click handler.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrerel.flagship.features.pagebuilder.SectionLayoutView;
import com.evrerel.flagship.features.sections.model.BaseFeatureItem;
import com.evrerel.flagship.features.sections.model.Feature;
import com.evrerel.flagship.features.sections.model.FeatureItem;
import com.evrerel.flagship.features.sections.model.Item;
import com.lorvalor.android.sections.R;

/** The live video strip: its label and headline; a tap opens the live video. */
public class LiveVideoViewHolder extends SectionLayoutView.VH {

    private final TextView label;
    private final TextView headline;

    public LiveVideoViewHolder(View itemView) {
        super(itemView);
        label = itemView.findViewById(R.id.live_video_label);
        headline = itemView.findViewById(R.id.live_video_headline);
    }

    @Override
    protected void bind(final Item item, int position) {
        super.bind(item, position);
        // Cleared first because holders are reused; a strip bound earlier to a linked feature
        // would otherwise keep opening the old link.
        itemView.setOnClickListener(null);
        if (!(item instanceof Feature)) {
            return;
        }
        Feature feature = (Feature) item;
        label.setText(feature.getLabel() == null ? null : feature.getLabel().getText());
        // An empty or missing label hides its view so it takes no space.
        label.setVisibility(TextUtils.isEmpty(label.getText()) ? View.GONE : View.VISIBLE);
        FeatureItem featureItem = null;
        // Only the first FeatureItem counts, and other BaseFeatureItem kinds before it are
        // skipped; with none, the headline is cleared and no click is set.
        for (BaseFeatureItem entry : feature.getItems()) {
            if (entry instanceof FeatureItem) {
                featureItem = (FeatureItem) entry;
                break;
            }
        }
        headline.setText(featureItem == null || featureItem.getHeadline() == null ? null : featureItem.getHeadline().getText());
        final String url = featureItem == null || featureItem.getLink() == null ? null : featureItem.getLink().getUrl();
        if (url != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The environment is read at tap time; with no environment the tap does
                    // nothing.
                    SectionLayoutView.Environment environment = getEnvironment();
                    if (environment != null) {
                        environment.onLiveVideoClicked(item, url);
                    }
                }
            });
        }
    }
}
