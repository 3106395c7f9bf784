package com.evrerel.flagship.features.articles.recycler;

import android.content.Context;

/** Scrolls smoothly so that the target ends centred (the pager's name for {@link CenterSmoothScroller}). */
public abstract class CenteredSmoothScroller extends CenterSmoothScroller {
    public CenteredSmoothScroller(Context context) {
        super(context);
    }
}
