/*
 * Works out where ads go inside an article and what targeting each ad carries, for the article
 * screen that asks through the AdInjector interface. getAdPositions reads the app's ads config and
 * returns a SparseArray. Each key is the item index where an ad is inserted, and each value is an
 * AdViewInfoImpl holding the slot number, ad key, targeting map and content URL. There can be an
 * optional header ad, inline ads spaced by counts of text paragraphs, and an optional inline
 * footer ad after the last item. getAdTargetMap builds each slot's targeting, and getAdView
 * inflates the same big-box view for every slot.
 */
package com.selrator.ads.articles;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.main.paywall.util.NavigaHelper;
import com.selrator.IMainApp;
import com.selrator.ads.AdInfo;
import com.selrator.config.DefaultConfigManager;
import com.selrator.maincontroller.R;
import com.evrerel.adsinf.AdsConfig;
import com.evrerel.adsinf.AdsUtil;
import com.evrerel.flagship.ArticleModelItem;
import com.evrerel.flagship.features.articles.AdInjector;
import com.evrerel.flagship.features.articles.AdView;
import com.evrerel.flagship.features.articles.AdViewInfo;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.KickerModel;
import com.evrerel.flagship.features.articles.models.TextItem;
import com.evrerel.flagship.features.sections.SectionApplication;
import com.evrerel.flagship.json.AdsAdditionalProperties;
import com.evrerel.flagship.json.NativeArticle;
import com.evrerel.flagship.json.NativeContent;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WlAdInjector implements AdInjector {

    private final boolean isPhone;
    private final LayoutInflater inflater;
    private AdInfo adInfo;
    /**
     * When non-null, this key wins over both the article's own ad key and the one from adInfo in
     * getAdPositions.
     */
    private String sectionsAdKey;
    private Context mContext;

    public WlAdInjector(Context context, boolean isPhone, AdInfo adInfo, String adKey) {
        inflater = LayoutInflater.from(context);
        mContext = context;

        this.isPhone = isPhone;
        this.adInfo = adInfo;
        this.sectionsAdKey = adKey;
    }

    /**
     * Suppression is decided by the application object when it is a SectionApplication; any other
     * application never suppresses.
     */
    @Override
    public boolean shouldSuppressAds() {
        if (mContext.getApplicationContext() instanceof SectionApplication) {
            return ((SectionApplication) mContext.getApplicationContext()).shouldSuppressAds();
        } else {
            return false;
        }
    }

    /**
     * Later sources overwrite earlier keys in this order: article defaults, the per-slot map at
     * index pos, common defaults, the article's additional properties, and then adInfo. For
     * example, a key present in both the article defaults and the common defaults ends up with the
     * common value.
     */
    private Map<String, String> getAdTargetMap(int pos, AdsConfig ads, String slotName, String articleId,
                                               AdsAdditionalProperties additionalProperties) {
        Map<String, String> adTargets = new HashMap<>();
        Map<String, String> defaultArticleAdParams = ads.getDefaultArticlesAdParams();
        if (defaultArticleAdParams != null && !defaultArticleAdParams.isEmpty()) {
            adTargets.putAll(defaultArticleAdParams);
        }
        List<Map<String, String>> defaultArticleAdSlotParams = ads.getDefaultArticlesAdSlotParams();
        // The per-slot list is indexed by slot number, so a slot past the end of the list simply
        // gets no per-slot params.
        if (defaultArticleAdSlotParams != null && defaultArticleAdSlotParams.size() > 0 && pos < defaultArticleAdSlotParams.size()) {
            Map<String, String> slotParamsMap = defaultArticleAdSlotParams.get(pos);
            if (slotParamsMap != null && !slotParamsMap.isEmpty()) {
                adTargets.putAll(slotParamsMap);
            }
        }
        Map<String, String> defaultCommonAdParams = ads.getDefaultCommonAdParams();
        if (defaultCommonAdParams != null && !defaultCommonAdParams.isEmpty()) {
            adTargets.putAll(defaultCommonAdParams);
        }
        // The properties object is turned into a flat string map by a JSON round trip through
        // Gson; any failure, such as non-string values, is swallowed, and the map keeps what it
        // had.
        try {
            Gson gson = new Gson();
            String adString = gson.toJson(additionalProperties);
            if (!TextUtils.isEmpty(adString)) {
                Type type = new TypeToken<Map<String, String>>() {
                }.getType();
                Map<String, String> adfieldli = gson.fromJson(adString, type);
                if (adfieldli != null && !adfieldli.isEmpty()) {
                    adTargets.putAll(adfieldli);
                }
            }
        } catch (Exception ex) {

        }

        // adInfo gets the last chance to change the assembled map in place.
        if (adInfo != null) {
            adInfo.overrideArticlesAdTargetingParamsIfAny(inflater.getContext(), pos, adTargets,
                    additionalProperties, slotName, articleId);
        }

        return adTargets;
    }

    /**
     * Returns an empty array when ads are off, missing, the user is ad-free, or maxAds is not
     * positive. Otherwise the header ad sits at key 0, inline ads at the index after their
     * paragraph, and the footer at key items.size().
     */
    @Override
    public SparseArray<AdViewInfo> getAdPositions(ArticleModel model) {
        SparseArray<AdViewInfo> result = new SparseArray<>(1);
        AdsConfig ads = ((DefaultConfigManager) ((IMainApp)inflater.getContext().getApplicationContext()).getConfigManager()).getAppConfig().getAds();
        boolean isAdFree = NavigaHelper.getInstance().isAdFree();
        if ((ads == null || !ads.getEnabled() || isAdFree)) {
            // No ads to show.
            return result;
        }
        Object source = model.getSource();
        String adKey = new String();
        AdsAdditionalProperties additionalProperties = null;
        String articleId;
        String contentUrl;

		/*
         * The root source may be either an article or native content.
		 */
        if (source != null && (source instanceof NativeArticle || source instanceof NativeContent)) {
            // Only native sources supply targeting properties, content URL and slug; for other
            // sources these stay null.
            NativeContent article = (NativeContent) source;
            additionalProperties = article.getAdsAdditionalProperties();
            article.getType();
            contentUrl = article.getContentUrl();
            adKey = article.getAdKey();
            articleId = article.getSlugId();
        } else {
            /*
             * Without a content source there is no custom targeting information.
			 */
            articleId = null;
            contentUrl = null;
        }

		/*
         * The ad info, when present, provides the ad key for the model.
		 */
        if (adInfo != null) {
            adKey = adInfo.getAdKey(model);
        }
        // Precedence for the key runs as sectionsAdKey, then adInfo's key, then the article's key.
        if (sectionsAdKey != null) {
            adKey = sectionsAdKey;
        }

        int minParaForFirstAd = ads.getMinTextParagraphsForFirstAd();
        int minParaBetweenAds = ads.getMinTextParagraphsBetweenAds();
        int maxAds = ads.getMaxNumberOfAdsPerArticle();

        if (maxAds <= 0) {
            // Impossible to show ads.
            return result;
        }

        int pos = 0;
        if (adInfo != null && adInfo.isHeaderAdEnabled(isPhone)) {
            // Add "header" ad unit.
            if (AdsUtil.hasEnoughScreenWidthForAdSizes(inflater.getContext(), ads.getArticlesAdSizes(), pos) ||
                    adInfo.canInjectAdsWithoutDeviceWidthConstraintInArticles()) {
                // Only add ad if the screen is wide enough or the width constraint may be ignored.
                String adPosKey = AdsUtil.getAdPosKeyFromPositionMappings(pos, ads.getPositionsMappings());
                Map<String, String> adTargetMap = getAdTargetMap(pos, ads, adPosKey, articleId, additionalProperties);
                result.put(pos, new AdViewInfoImpl(pos, adKey, adTargetMap, contentUrl));
            }
            // The header slot is used up even when the width check fails, so inline ads still
            // start at slot 1.
            pos++;
        }

        int numAds = pos;
        if (numAds < maxAds) {
            // Inject another ad
            int targetParagraph;

            // Example: with minParaForFirstAd 2, minParaBetweenAds 3, maxAds 3 and a header, the
            // first inline ad follows the 3rd text paragraph as slot 1. The next target is
            // paragraph 6.
            if (minParaForFirstAd > 0) {
                targetParagraph = minParaForFirstAd + 1;
            } else {
                targetParagraph = minParaBetweenAds;
            }
            if (targetParagraph > 0) {
                // Injection needs to happen after text.
                List<ArticleModelItem> allItems = model.getItems();
                // The size check counts all items, not only text, so a short article may still get
                // no inline ad even when it passes.
                if (allItems != null && targetParagraph <= allItems.size()) {
                    int currentParagraph = 0;
                    int i = 0;
                    while (i < allItems.size()) {
                        // Kickers are text items but do not count as paragraphs.
                        if (allItems.get(i) instanceof TextItem && !(allItems.get(i) instanceof KickerModel)) {
                            currentParagraph++;
                            if (targetParagraph == currentParagraph) {
                                if (AdsUtil.hasEnoughScreenWidthForAdSizes(inflater.getContext(), ads.getArticlesAdSizes(), numAds) ||
                                        (adInfo != null && adInfo.canInjectAdsWithoutDeviceWidthConstraintInArticles())) {
                                    pos = numAds;
                                    String adPosKey = AdsUtil.getAdPosKeyFromPositionMappings(pos, ads.getPositionsMappings());
                                    // With the inline footer enabled, the last slot number is
                                    // reserved for it, so the loop stops instead of filling it. In
                                    // the example above, slot 2 at paragraph 6 is skipped.
                                    if (pos == maxAds - 1 && ads.getEnableInlineFooterAdInArticles() != null
                                            && ads.getEnableInlineFooterAdInArticles()) {
                                        // The last slot is left to the inline footer ad.
                                        break;
                                    }
                                    Map<String, String> adTargetMap = getAdTargetMap(pos, ads, adPosKey, articleId, additionalProperties);
                                    // Keyed by i + 1 so the ad is placed after the paragraph that
                                    // reached the target.
                                    result.put(i + 1, new AdViewInfoImpl(pos, adKey, adTargetMap, contentUrl));
                                }
                                // The slot is counted even when the width check rejected the ad,
                                // so a rejected slot is not retried at a later paragraph.
                                numAds++;
                                if (numAds == maxAds) {
                                    break;
                                }
                                // A non-positive gap allows only one inline ad.
                                if (minParaBetweenAds > 0) {
                                    targetParagraph += minParaBetweenAds;
                                } else {
                                    break;
                                }
                            }
                        }
                        i++;
                    }
                }
            }
        }

        if (ads.getEnableInlineFooterAdInArticles() != null && ads.getEnableInlineFooterAdInArticles()) {
            pos = 0;
            if (ads.getPositionsMappings() != null && !ads.getPositionsMappings().isEmpty()) {
                // The footer uses the last position mapping as its slot, or slot 0 when there are
                // no mappings.
                pos = ads.getPositionsMappings().size() - 1;
            }
            String adPosKey = AdsUtil.getAdPosKeyFromPositionMappings(pos, ads.getPositionsMappings());
            List<ArticleModelItem> allItems = model.getItems();
            // An article with no items gets no footer ad.
            if (allItems != null && allItems.size() > 0) {
                Map<String, String> adTargetMap = getAdTargetMap(pos, ads, adPosKey, articleId, additionalProperties);
                result.put(allItems.size(), new AdViewInfoImpl(pos, adKey, adTargetMap, contentUrl, AdViewInfo.AdType.INLINE_FOOTER.ordinal()));
            }
        }

        return result;
    }

    /**
     * This overload always returns an empty array, so callers using model sources get no ads.
     */
    @Override
    public SparseArray<AdViewInfo> getAdPositions(ArticleModel model, List<Object> modelSources) {
        return new SparseArray<>();
    }

    @Override
    public AdView getAdView(int pos, ViewGroup parent) {
        // The slot number is ignored, so every position gets a fresh big-box view that is not
        // attached to the parent.
        AdBigBoxView result = (AdBigBoxView) inflater.inflate(R.layout.article_ad_big_box, parent, false);
        result.setIsPhone(isPhone);
        return result;
    }
}
