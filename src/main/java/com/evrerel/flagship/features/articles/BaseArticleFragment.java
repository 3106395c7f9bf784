package com.evrerel.flagship.features.articles;

import android.app.Activity;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import rx.Observable;

/**
 * A simple abstract {@link Fragment} implementation that takes care of obtaining ArticleManager observable.
 *
 * The only requirement is that the parent Activity must implement {@link ArticleManagerProvider}.
 */
public abstract class BaseArticleFragment extends Fragment {
    @Nullable protected ArticleManagerProvider articleManagerProvider;

    /**
     * Throws NullPointerException before onAttach or after onDetach, while the provider is null.
     */
    protected Observable<? extends ArticleManager> getArticleManager() {
        return articleManagerProvider.getArticleManager();
    }

    /**
     * Refuses any host that is not an ArticleManagerProvider, so the fragment is never attached
     * without one.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ArticleManagerProvider) {
            articleManagerProvider = (ArticleManagerProvider) activity;
        } else {
            throw new IllegalArgumentException(
                    String.format(
                            "Context must implement %s interface to use this fragment",
                            ArticleManagerProvider.class.getName()
                    )
            );
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        articleManagerProvider = null;
    }
}
