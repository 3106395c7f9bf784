package com.evrerel.flagship.features.sections;

import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.evrerel.flagship.features.sections.model.Section;

import java.util.List;

import rx.Observable;

/** Gives the section fronts: the list of sections and each section's page. */
public interface PageManager {

    Observable<List<Section>> getPages();

    /** The page of the section now and on every later update. */
    Observable<PageBuilderAPIResponse> listenToPage(String pageName);

    /** Loads the page of the section again (isNewPage: the section is shown for the first time). */
    Observable<PageBuilderAPIResponse> updatePage(String pageName, boolean isNewPage);

    /** The server answered that the section is only on the web, at the content URL. */
    class FourFifteenException extends Throwable {
        private final String contentUrl;

        public FourFifteenException(String contentUrl) {
            super("Page is only on the web: " + contentUrl);
            this.contentUrl = contentUrl;
        }

        public String getContentUrl() {
            return contentUrl;
        }
    }
}
