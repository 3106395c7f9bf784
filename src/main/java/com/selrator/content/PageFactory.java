package com.selrator.content;

import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.evrerel.flagship.features.sections.model.Section;

import java.util.List;

import rx.Observable;

/**
 * Where the section pages come from: the list of pages, their ids and URLs, and the request that
 * loads one.
 */
public interface PageFactory {

    Observable<List<Section>> getPages();

    String getPageId(String sectionUrl);

    String getPageUrl(String sectionName);

    Observable<PageBuilderAPIResponse> createPageRequest(String sectionName, String url, boolean isNewPage);
}
