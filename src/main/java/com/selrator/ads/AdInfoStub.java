/*
 * Provides the ad key lookups and the header-ad switch through the AdInfo interface, and leaves
 * both targeting-override hooks as no-ops. The Context given at construction is used later to
 * reach the application's config manager.
 */
package com.selrator.ads;

import android.content.Context;

import com.main.paywall.util.NavigaHelper;
import com.selrator.IMainApp;
import com.selrator.config.DefaultConfigManager;
import com.evrerel.adsinf.AdsConfig;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.sections.model.AdItem;
import com.evrerel.flagship.features.sections.model.AdProperties;
import com.evrerel.flagship.json.AdsAdditionalProperties;
import com.evrerel.flagship.json.NativeArticle;
import com.evrerel.flagship.json.NativeContent;

import java.util.Map;

public class AdInfoStub implements AdInfo {

    protected Context appContext;

    public AdInfoStub(Context context) {
        this.appContext = context;
    }

    /**
     * Takes the key from the article's source when that source is a NativeArticle or
     * NativeContent, reading it through a NativeContent cast; a null or other source gives "".
     */
    @Override
    public String getAdKey(ArticleModel model) {
        Object source = model.getSource();
        if (source != null && ((source instanceof NativeArticle || source instanceof NativeContent))) {
            return ((NativeContent) source).getAdKey();
        } else {
            return "";
        }
    }

    /**
     * The instanceof test is false only for a null adItem, so null yields "" and any real item
     * returns its commercial node.
     */
    @Override
    public String getAdKey(AdItem adItem) {
        if (adItem instanceof AdItem) {
            return adItem.getCommercialNode();
        } else {
            return "";
        }
    }

    /**
     * Does nothing, so the caller's targeting map is sent unchanged.
     */
    @Override
    public void overrideArticlesAdTargetingParamsIfAny(Context context, int pos, Map<String, String> map, AdsAdditionalProperties adProperties, String contentUrl, String canonicalUri) {
    }

    @Override
    public void overrideSectionsAdTargetingParamsIfAny(Context context, int adSize, Map<String, String> adTargetsMap, AdProperties adProperties) {
    }

    /**
     * isSection is ignored, and only the articles header flag counts. A null ads config or a null
     * flag means off, and an ad-free user also turns it off. The casts throw unless the
     * application is an IMainApp whose config manager is a DefaultConfigManager.
     */
    @Override
    public boolean isHeaderAdEnabled(boolean isSection) {
        DefaultConfigManager configManager = (DefaultConfigManager) ((IMainApp) appContext.getApplicationContext()).getConfigManager();
        AdsConfig headerAdsConfig = configManager.getAppConfig().getAds();
        boolean isAdFree = NavigaHelper.getInstance().isAdFree();
        boolean enabled = (headerAdsConfig != null && headerAdsConfig.getEnableHeaderAdInArticles() != null && headerAdsConfig.getEnableHeaderAdInArticles() && !isAdFree);
        return enabled;
    }


    @Override
    public boolean canInjectAdsWithoutDeviceWidthConstraintInArticles() {
        return false;
    }
}
