/*
 * Renders a breaking-news bar row. bind(Item) first clears the text. For a
 * BreakingNewsItemPageBuilder, it then shows the label-prefixed headline of the first entry in
 * bold white text. When that entry has a link URL, the whole row reports clicks to the environment
 * with the item and that URL. Each such bind also gets the TrendingBarViewModel for the view's
 * context and posts that the breaking bar is visible.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.evrerel.flagship.features.sections.TrendingBarViewModel;
import com.evrerel.flagship.features.sections.model.BaseFeatureItem;
import com.evrerel.flagship.features.sections.model.BreakingNewsItemPageBuilder;
import com.evrerel.flagship.features.sections.model.FeatureItem;
import com.evrerel.flagship.features.sections.model.Headline;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.Link;
import com.evrerel.text.TypefaceCache;
import com.lorvalor.android.sections.R;

import java.util.List;

public class BreakingNewsViewHolder extends PopupHolder {

    private final TextView text;
    private TrendingBarViewModel trendingBarViewModel;
    /**
     * Loaded from TypefaceCache on the first bind only, then reused by later binds of this holder.
     */
    private Typeface franklinTypefaceBold = null;

    public BreakingNewsViewHolder(View itemView) {
        super(itemView);
        text = ((TextView) itemView.findViewById(R.id.breaking_news_text));
    }

    private void bind(BreakingNewsItemPageBuilder item) {

        Context context = itemView.getContext();
        // The view's context must be a ViewModelStoreOwner, such as an activity; otherwise this
        // cast throws ClassCastException.
        trendingBarViewModel = new ViewModelProvider((ViewModelStoreOwner) context).get(TrendingBarViewModel.class);
        trendingBarViewModel.postBreakingBarVisibility(true);

        String text = getText(item);
        this.text.setText(text);

        if (franklinTypefaceBold == null) {
            franklinTypefaceBold = TypefaceCache.getTypeface(context, "OpenSans-Bold.ttf");
        }
        this.text.setTypeface(franklinTypefaceBold);

        this.text.setTextColor(ContextCompat.getColor(context, android.R.color.white));
    }

    /**
     * Example: label "LIVE" and headline "Storm hits" give "LIVE Storm hits", and a null or empty
     * label gives just the headline. No entries, a first entry that is not a FeatureItem, or a
     * null headline give the empty string.
     */
    private String getText(BreakingNewsItemPageBuilder item) {
        List<BaseFeatureItem> items = item.getItems();
        String labelText = item.getLabel() == null ? null : item.getLabel().getText();
        if (items.size() > 0) {
            BaseFeatureItem featureItem = items.get(0);
            if (featureItem instanceof FeatureItem) {
                FeatureItem fItem = (FeatureItem) featureItem;
                Headline headline = fItem.getHeadline();
                if (headline != null) {
                    String prefix = "";
                    if (!TextUtils.isEmpty(labelText)) {
                        prefix = labelText + " ";
                    }
                    return prefix + headline.getText();
                }
            }
        }
        return "";
    }

    /**
     * Returns null when there are no entries, when the first entry is not a FeatureItem, or when
     * it has no link; in that case no click listener is set.
     */
    private String getUrl(BreakingNewsItemPageBuilder item) {
        List<BaseFeatureItem> items = item.getItems();
        if (items.size() > 0) {
            BaseFeatureItem featureItem = items.get(0);
            if (featureItem instanceof FeatureItem) {
                FeatureItem fItem = (FeatureItem) featureItem;
                Link articleLink = fItem.getLink();
                if (articleLink != null) {
                    return articleLink.getUrl();
                }
            }
        }
        return null;
    }

    @Override
    protected void bind(final Item item, int position) {
        super.bind(item, position);

        // Cleared first, so a recycled row shows no old text when the new item is not breaking
        // news.
        text.setText("");

        if (item instanceof BreakingNewsItemPageBuilder) {

            final BreakingNewsItemPageBuilder feature = (BreakingNewsItemPageBuilder)item;
            bind(feature);

            final String articleUrl = getUrl(feature);
            if (articleUrl != null) {
                // The URL is read once at bind time and kept by the listener.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getEnvironment().onBreakingNewsClicked(item, articleUrl);
                    }
                });
            }
        }
    }
}
