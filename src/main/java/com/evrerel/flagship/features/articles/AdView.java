package com.evrerel.flagship.features.articles;

import android.view.View;

/** An ad of an article's body. */
public interface AdView {

    void bind(AdViewInfo adViewInfo);

    View getView();

    void unbind();
}
