package com.selrator.content;

import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.evrerel.flagship.features.sections.model.Section;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * Base implementation of the PageFactory interface. Allows features to override the
 * PageFactory without having to implement all methods.
 */
public class BasePageFactory implements PageFactory {

    @Override
    public Observable<List<Section>> getPages() {
        // Emits one empty list and then completes, so subscribers still get an item.
        return Observable.just(new ArrayList<Section>());
    }

    /**
     * Returns the supplied url unchanged as the page id.
     */
    @Override
    public String getPageId(String sectionUrl) {
        return sectionUrl;
    }

    /**
     * Returns the supplied section name unchanged as the page url.
     */
    @Override
    public String getPageUrl(String sectionName) {
        return sectionName;
    }

    @Override
    public Observable<PageBuilderAPIResponse> createPageRequest(String sectionId, String throttleId, boolean isVertical) {
        // Completes without emitting anything, so onNext never runs.
        return Observable.empty();
    }
}
