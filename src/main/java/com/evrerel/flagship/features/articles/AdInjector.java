package com.evrerel.flagship.features.articles;

import android.util.SparseArray;
import android.view.ViewGroup;

import com.evrerel.flagship.features.articles.models.ArticleModel;

import java.util.List;

/** Places ads in an article's body: where they go, and their views. */
public interface AdInjector {

    boolean shouldSuppressAds();

    SparseArray<AdViewInfo> getAdPositions(ArticleModel model);

    SparseArray<AdViewInfo> getAdPositions(ArticleModel model, List<Object> modelSources);

    AdView getAdView(int position, ViewGroup parent);
}
