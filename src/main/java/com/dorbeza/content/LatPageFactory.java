/*
 * Resolves section page IDs, page URLs and the top sections list from the app's config through the
 * application context. getPageId scans the sections bar config for an exact path match. getPageUrl
 * builds a topics URL from the saved selected topics for "app/stories"; for other filters it
 * appends the filter to the section service URL or to a sandbox override chosen by a preference.
 * getPages wraps the current top sections in an Observable.
 */
package com.dorbeza.content;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dorbeza.LatApp;
import com.dorbeza.R;
import com.dorbeza.settings.PrefUtils;
import com.selrator.config.Section;
import com.selrator.config.SiteServiceConfig;
import com.selrator.content.VolleyPageFactory;
import com.lorvalor.android.volley.RequestQueue;

import java.util.List;

import rx.Observable;

public class LatPageFactory extends VolleyPageFactory {

    private final Context context;

    public LatPageFactory(Context context, RequestQueue requestQueue) {
        super(requestQueue);
        this.context = context;
    }

    /**
     * Get the page id for this section.
     *
     * @param sectionUrl - The incoming section url.
     * @return The pageId, or null if no section matches.
     */
    @Override
    public String getPageId(String sectionUrl) {
        SiteServiceConfig sectionsConf = ((LatApp) context.getApplicationContext()).getConfigManager().getSectionsBarConfig();
        // Compares with equals, so the section path must match exactly, including case and any
        // trailing slash; when nothing matches the result is null.
        for (Section section : sectionsConf.getSections()) {
            if (sectionUrl.equals(section.getSectionPath())) {
                return section.getSectionId();
            }
        }
        return null;
    }

    @Override
    public String getPageUrl(String sectionFilter) {
        // Only the exact filter "app/stories" takes this branch; the base URL comes from a string
        // resource.
        if (sectionFilter.equals("app/stories")) {
            List<String> SelectedTopicsList = PrefUtils.getPrefSelectedTopics(context);

            StringBuilder url = new StringBuilder(context.getString(R.string.your_news_base_url));

            // Topics are joined with commas and no trailing separator, so ["a", "b"] gives base +
            // "a,b" and an empty list gives the base URL alone.
            for (int i = 0; i < SelectedTopicsList.size(); i++) {
                url.append(SelectedTopicsList.get(i));
                if (i != SelectedTopicsList.size() - 1) {
                    url.append(",");
                }
            }
            return url.toString();
        }

        String serviceUrlForAppSync = ((LatApp) context.getApplicationContext()).getConfigManager().getAppConfig()
                .getSections().getSectionUrl();
        String setServiceUrlForAppSyncPref = context.getString(R.string.sandbox_section);
        // The sandbox override follows the same rule as in LatArticleFactory: a non-empty resource
        // plus a preference that defaults to false.
        if (!TextUtils.isEmpty(setServiceUrlForAppSyncPref)
                && PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getBoolean(context.getResources().getString(R.string.pref_key_use_sandbox_content), false)) {
            serviceUrlForAppSync = setServiceUrlForAppSyncPref;
        }
        // Plain concatenation, so the filter has to fit the way the base URL ends, with no slash
        // added between them.
        return serviceUrlForAppSync + sectionFilter;
    }

    /**
     * Loads the top sections of the sections bar.
     */
    @Override
    public Observable<List<com.evrerel.flagship.features.sections.model.Section>> getPages() {
        // Observable.just emits the top sections as they stand when getPages is called, then
        // completes; later config changes are not pushed.
        return Observable.just(((LatApp) context.getApplicationContext()).getConfigManager().getSectionsBarConfig().getTopSections());
    }
}
