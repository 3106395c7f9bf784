package com.dorbeza.start;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost keeps the tabs in a list and puts no tab in the TabWidget, so a screen's tab strip stays
 * empty; these shadows (named in robolectric.properties) take their place and intercept nothing: the platform's
 * TabHost and TabSpec run.
 */
@Implements(TabHost.class)
public class PlatformTabHost extends ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
