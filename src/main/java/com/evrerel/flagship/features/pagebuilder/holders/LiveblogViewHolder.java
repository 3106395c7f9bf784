/*
 * Binds the live blog promo from a Feature: the label comes from the feature, while the headline,
 * blurb and link come from its first FeatureItem. A tap passes that link's URL to the environment.
 * An item that is not a Feature keeps the texts from the last bind but loses the click.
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

/** The live blog promo of a front: its label, headline and blurb; a tap opens the live blog. */
public class LiveblogViewHolder extends SectionLayoutView.VH {

    private final TextView label;
    private final TextView headline;
    private final TextView blurb;

    public LiveblogViewHolder(View itemView) {
        super(itemView);
        label = itemView.findViewById(R.id.live_blog_label);
        headline = itemView.findViewById(R.id.live_blog_headline_text);
        blurb = itemView.findViewById(R.id.live_blog_blurb);
    }

    @Override
    protected void bind(Item item, int position) {
        super.bind(item, position);
        // A reused holder drops its previous click first, so a promo without a link is not
        // tappable.
        itemView.setOnClickListener(null);
        if (!(item instanceof Feature)) {
            return;
        }
        Feature feature = (Feature) item;
        FeatureItem featureItem = null;
        // Takes the first FeatureItem; with none, the headline and blurb are cleared, the blurb is
        // hidden and no click is set.
        for (BaseFeatureItem entry : feature.getItems()) {
            if (entry instanceof FeatureItem) {
                featureItem = (FeatureItem) entry;
                break;
            }
        }
        label.setText(feature.getLabel() == null ? null : feature.getLabel().getText());
        // Label and blurb collapse when empty, while the headline stays visible even when cleared.
        label.setVisibility(TextUtils.isEmpty(label.getText()) ? View.GONE : View.VISIBLE);
        headline.setText(featureItem == null || featureItem.getHeadline() == null ? null : featureItem.getHeadline().getText());
        blurb.setText(featureItem == null ? null : featureItem.getBlurbText());
        blurb.setVisibility(TextUtils.isEmpty(blurb.getText()) ? View.GONE : View.VISIBLE);
        final String url = featureItem == null || featureItem.getLink() == null ? null : featureItem.getLink().getUrl();
        if (url != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looked up at tap time; with no environment the tap does nothing.
                    SectionLayoutView.Environment environment = getEnvironment();
                    if (environment != null) {
                        environment.onLiveBlogClicked(url);
                    }
                }
            });
        }
    }
}
