package com.selrator.ads;

import android.content.Context;

import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.sections.model.AdItem;
import com.evrerel.flagship.features.sections.model.AdProperties;
import com.evrerel.flagship.json.AdsAdditionalProperties;

import java.util.Map;

/**
 * The app's answers about ads: the ad keys of articles and section ad items, its own targeting
 * params and where ads may go.
 */
public interface AdInfo {

    String getAdKey(ArticleModel model);

    String getAdKey(AdItem adItem);

    void overrideArticlesAdTargetingParamsIfAny(Context context, int pos, Map<String, String> map,
                                                AdsAdditionalProperties adProperties, String contentUrl,
                                                String canonicalUri);

    void overrideSectionsAdTargetingParamsIfAny(Context context, int adSize, Map<String, String> adTargetsMap,
                                                AdProperties adProperties);

    boolean isHeaderAdEnabled(boolean isSection);

    boolean canInjectAdsWithoutDeviceWidthConstraintInArticles();
}
