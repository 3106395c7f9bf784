/*
 * Wires the article activity's floating button area. It finds the container and the font-size
 * button once the layout is set, makes the container visible only while an article is loading, and
 * animates it in or out depending on whether the page on screen has an article.
 */
package com.selrator.articles;

import android.view.View;

import com.selrator.maincontroller.R;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.plugins.ArticlesActivityPlugin;

public class ArticlesFabPlugin extends ArticlesActivityPlugin {

    private final ArticlesActivity activity;
    /**
     * Assigned in setContentView, which must run before the status and page callbacks, or they
     * would dereference null.
     */
    private View fabContainer;

    public ArticlesFabPlugin(ArticlesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onArticleStatusChanged(boolean isLoading, boolean oldStatus) {
        super.onArticleStatusChanged(isLoading, oldStatus);
        if (isLoading) {
            fabContainer.setVisibility(View.VISIBLE);
        } else {
            fabContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A null article hides the button area, and any non-null article shows it.
     */
    @Override
    public void onPageOnScreen(int position, ArticleModel article, String creator) {
        super.onPageOnScreen(position, article, creator);
        if (article != null) {
            ArticleUtils.showFab(fabContainer, null);
        } else {
            ArticleUtils.hideFab(fabContainer, null);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        fabContainer = activity.findViewById(R.id.fab_container);
        fabContainer.setVisibility(View.GONE);
        // Clicks on the font button are passed straight to the activity.
        activity.findViewById(R.id.fab_font).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onFontSizeButtonClickListener();
            }
        });
    }
}
