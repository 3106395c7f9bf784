package com.evrerel.flagship.features.sections;

import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;

/** Told when a section's page has loaded. */
public interface OnSectionChangedListener {
    void onPageResponseSuccess(String title, String adKey, PageBuilderAPIResponse response);
}
