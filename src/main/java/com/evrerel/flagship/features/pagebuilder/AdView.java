/*
 * Declares an ad cell: binding an item with night, mobile and initial-state flags, exposing its
 * view, taking a listener, unbinding.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.view.View;

import com.evrerel.flagship.features.sections.model.BaseFeatureItem;

/** An ad cell of a section front. */
public interface AdView {

    void bind(BaseFeatureItem item, boolean nightMode, boolean isMobile, boolean isInInitState);

    View getView();

    void setAdViewListener(AdViewListener listener);

    void unbind();
}
