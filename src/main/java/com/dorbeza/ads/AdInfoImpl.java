/*
 * Supplies this app's ad settings on top of AdInfoStub. Targeting parameters are left unchanged,
 * the header ad is on whatever the server says, and article ads may be injected without a
 * device-width limit. Ad keys are read from the article's NativeArticle source or from the ad
 * item's commercial node.
 */
package com.dorbeza.ads;

import android.content.Context;

import com.selrator.ads.AdInfoStub;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.sections.model.AdItem;
import com.evrerel.flagship.features.sections.model.AdProperties;
import com.evrerel.flagship.json.AdsAdditionalProperties;
import com.evrerel.flagship.json.NativeArticle;

import java.util.Map;

public class AdInfoImpl extends AdInfoStub {

    public AdInfoImpl(Context context) {
        super(context);
    }

    @Override
    public void overrideSectionsAdTargetingParamsIfAny(Context context, int version, Map<String, String> defaultParams,
                                                       AdProperties adProperties) {
        // No overrides.
    }

    @Override
    public void overrideArticlesAdTargetingParamsIfAny(Context context, int version, Map<String, String> defaultParams,
                                                       AdsAdditionalProperties adsAdditionalProps, String adKey,
                                                       String articleId) {
        // No overrides.
    }

    @Override
    public boolean isHeaderAdEnabled(boolean headerAdEnabledByServer) {
        // Ignores headerAdEnabledByServer and returns true in every case.
        return true;
    }

    @Override
    public boolean canInjectAdsWithoutDeviceWidthConstraintInArticles() {
        return  true;
    }

    @Override
    public String getAdKey(ArticleModel articleModel) {
        Object source = articleModel.getSource();
        // A null source fails the instanceof check, so an article without a NativeArticle source
        // yields an empty key.
        return source != null && source instanceof NativeArticle ? ((NativeArticle)source).getAdKey() : "";

    }

    @Override
    public String getAdKey(AdItem adItem) {
        // A null ad item yields an empty key instead of throwing.
        return adItem != null ? adItem.getCommercialNode() : "";
    }

}
