package com.evrerel.flagship.features.pagebuilder;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Gives the icon shown before a headline for an access level (null: none). */
public interface HeadlinesIcon {
    Drawable getIcon(Context context, String accessLevel, float density);
}
