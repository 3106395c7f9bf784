package com.evrerel.flagship.features.articles;

import android.util.SparseArray;
import android.view.ViewGroup;

import com.evrerel.flagship.features.articles.models.ArticleModel;

/** Places ads in an article's body: where they go, and their views. */
public interface AdInjector {

    SparseArray<AdViewInfo> getAdPositions(ArticleModel model);

    AdView getAdView(int position, ViewGroup parent);
}
