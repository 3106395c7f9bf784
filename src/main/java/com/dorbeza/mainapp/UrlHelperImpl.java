/*
 * Looks up the search URL in the app's AppConfig and returns article URLs unchanged.
 */
package com.dorbeza.mainapp;

import android.content.Context;

import com.dorbeza.config.AppConfig;
import com.selrator.IMainApp;
import com.selrator.UrlHelper;

public class UrlHelperImpl implements UrlHelper {

    private final IMainApp app;

    public UrlHelperImpl(Context context) {
        // The application context must implement IMainApp, or construction throws
        // ClassCastException.
        app = (IMainApp) context.getApplicationContext();
    }

    @Override
    public String getNormalizeArticleUrl(String target, String base) {
        // The base argument is ignored, so relative targets come back unresolved.
        return target;
    }

    @Override
    public String getSearchUrl() {
        return ((AppConfig) app.getConfigManager().getAppConfig()).getSearchUrl();
    }
}
