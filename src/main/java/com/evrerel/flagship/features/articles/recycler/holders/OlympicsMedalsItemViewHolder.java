/*
 * Binds an OlympicsMedalsModel into an OlympicsMedalsView. The model's title, permalink and
 * country medal rows go to initMedalTable, along with a click listener that opens the model's link
 * URL through the helper's article click handler. Objects of any other type leave the view as it
 * was.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.view.View;

import com.evrerel.flagship.features.articles.models.OlympicsMedalsModel;
import com.evrerel.flagship.features.articles.recycler.AdapterHelper;
import com.evrerel.flagship.features.articles.recycler.ArticleContentHolder;
import com.evrerel.flagship.json.CountryMedalItem;
import com.evrerel.olympics.OlympicsMedalsView;
import com.lorvalor.android.articles.R;

/*
    View holder pattern for OlympicsMedalsItem
 */
public class OlympicsMedalsItemViewHolder extends ArticleContentHolder {

    private final OlympicsMedalsView olympicsMedalsView;

    public OlympicsMedalsItemViewHolder(final View itemView) {
        super(itemView);
        olympicsMedalsView = (OlympicsMedalsView) itemView.findViewById(R.id.olympics_medals_view);
    }

    @Override
    public void bind(Object obj, int position, final AdapterHelper helper) {
        if(obj instanceof OlympicsMedalsModel){
            OlympicsMedalsModel olympicsMedalsModel = (OlympicsMedalsModel) obj;
            // getLink gives the permalink passed to the table, while getLinkURL is the separate
            // target opened on click.
            final String permalink = olympicsMedalsModel.getLink();
            final String title = olympicsMedalsModel.getTitle();
            final CountryMedalItem[] countryMedalItems = olympicsMedalsModel.getData();
            final String medalTableUrl = olympicsMedalsModel.getLinkURL();
            // The listener captures medalTableUrl at bind time, so a later bind with another model
            // installs a new listener with that model's URL.
            olympicsMedalsView.initMedalTable(title, permalink, countryMedalItems, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helper.getArticleItemsClickProvider().getArticleItemsClick().onLinkClick(medalTableUrl);
                }
            });
        }
    }
}
