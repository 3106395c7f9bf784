/*
 * Wraps another PageFactory and adds one extra section whose page is read from a bundled JSON
 * resource instead of being requested. The constructor parses that resource once. getPages appends
 * the extra section to whatever list the wrapped factory emits. createPageRequest serves the
 * parsed page when that section's id is requested. Every other call is delegated unchanged.
 */
package com.selrator.content;

import android.content.Context;
import android.content.res.Resources;

import com.evrerel.flagship.features.sections.model.Mapper;
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.evrerel.flagship.features.sections.model.Section;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class DebugPageFactory implements PageFactory {
    private static final String HEADERS_TEST_ID = "phone-headers-test";

    private final PageBuilderAPIResponse testPage;
    private final PageFactory origin;

    public DebugPageFactory(PageFactory origin, Context context) {
        this.origin = origin;
        Resources res = context.getResources();

        // The resource is read and parsed eagerly, so every request for the test section emits
        // this same parsed instance.
        String testPageJson = com.evrerel.android.commons.util.Utils.inputStreamToString(res.openRawResource(R.raw.headers_test));
        testPage = Mapper.INSTANCE.getGson().fromJson(testPageJson, PageBuilderAPIResponse.class);
    }

    private Section debugSection() {
        // The id equals HEADERS_TEST_ID, so choosing this section from getPages leads back to the
        // bundled page in createPageRequest.
        return new Section(HEADERS_TEST_ID, "Headers test");
    }

    @Override
    public Observable<PageBuilderAPIResponse> createPageRequest(String section, String location, boolean showUpcomingContent) {
        // section must be non-null, because equals is called on it before any delegation.
        if (section.equals(HEADERS_TEST_ID)) return Observable.just(testPage);
        return origin.createPageRequest(section, location, showUpcomingContent);
    }

    @Override
    public String getPageId(String url) {
        return origin.getPageId(url);
    }

    @Override
    public String getPageUrl(String section) {
        return origin.getPageUrl(section);
    }

    @Override
    public Observable<List<Section>> getPages() {
        return origin.getPages()
                .map(new Func1<List<Section>, List<Section>>() {
                    @Override
                    public List<Section> call(List<Section> sections) {
                        // Copying keeps the wrapped factory's list unmodified; if it emits 3
                        // sections, this emits 4, with "Headers test" last at index 3.
                        List<Section> pages = new ArrayList<Section>(sections);
                        pages.add(debugSection());
                        return pages;
                    }
                });
    }
}
