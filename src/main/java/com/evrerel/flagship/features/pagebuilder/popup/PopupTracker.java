package com.evrerel.flagship.features.pagebuilder.popup;

import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;

/** Remembers which popups of a page the reader has closed. */
public interface PopupTracker {

    boolean isPopupShown(PageBuilderAPIResponse layout, String id);

    void setPopupShown(PageBuilderAPIResponse layout, String id);
}
