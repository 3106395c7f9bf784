/*
 * Holds an ad in the article list. The AdView's own view is the holder's item view, bind passes an
 * InlineAdItem's ad info to the ad, and unbind releases the ad.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.view.View;

import com.evrerel.flagship.features.articles.AdView;
import com.evrerel.flagship.features.articles.models.InlineAdItem;

public class AdViewHolder extends ArticleContentViewHolder {

    private final AdView adView;

    public AdViewHolder(AdView adView) {

        super(adView.getView());
        this.adView = adView;
    }

    @Override
    public void bind(Object data, int index, RecyclerAdapterHelper recyclerAdapterHelper) {
        super.bind(data, index, recyclerAdapterHelper);
        // Any other data type is bound only by the base class, and the ad itself is left as it
        // was.
        if (data instanceof InlineAdItem) {
            InlineAdItem inlineAdItem = (InlineAdItem) data;
            adView.bind(inlineAdItem.getAdViewInfo());
        }
    }

    public View getItemView() {

        return adView.getView();
    }

    @Override
    public void unbind() {

        // The ad is unbound before the base class, the reverse of the order bind uses.
        adView.unbind();
        super.unbind();
    }
}
