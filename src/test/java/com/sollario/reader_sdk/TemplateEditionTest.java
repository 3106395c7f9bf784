/*
 * Checks template editions, the latest-editions feed and the report for a missing file, each on a
 * freshly started reader SDK. The first test asks for the edition with page type "template" and
 * checks the parsed name, sections, page section flags, colours and articles. It then reads the
 * first page back through getFirstPageList with the same page type, which shows the edition was
 * stored. The second test sends a request carrying a JSON array of two publication guids and
 * checks the order of the returned publications. The last test asks for a path that is not on the
 * stub server and checks the error reason.
 */
package com.sollario.reader_sdk;

import android.app.Application;

import com.sollario.downloads.components.DownloadErrorHolder;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.Feed;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.template.TemplateEdition;
import com.sollario.reader_sdk.component.object.content.template.TemplatePage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Template editions (the edition JSON read by the template edition and page parsers and kept in
 * the template tables), the latest editions of a group of publications (a POST of their guids), and
 * how a missing file is reported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TemplateEditionTest {

    /**
     * The same edition guid that other reader tests open; here it is also expected to be the
     * latest edition of the second posted publication.
     */
    static final String EDITION = "c1b0a7e2-0000-4000-8000-00000000e101";

    @After
    public void tearDown() {
        ReaderTestSupport.reset();
    }

    @Test
    public void templateEditionIsParsedIntoSectionsAndPdfPagesAndStored() {
        ReaderManager reader = ReaderTestSupport.startReader();
        ReaderCoreTest.Result<PageCollection> result = new ReaderCoreTest.Result<>();
        // With the page type "template", the edition is expected to arrive as a TemplateEdition;
        // the cast below throws if another type comes back.
        reader.getContentManager().getEdition(EDITION, "template", result);
        TemplateEdition edition = (TemplateEdition) result.get();

        assertEquals("Wednesday 16 December", edition.getName());
        assertEquals(2, edition.getTemplateSections().size());
        List<BaseReaderPage> pages = edition.getPages();
        assertEquals(3, pages.size());
        TemplatePage first = (TemplatePage) pages.get(0);
        TemplatePage third = (TemplatePage) pages.get(2);
        assertEquals("pdf", first.getContentType());
        // The section flags follow page order: page 1 is FIRST_EVER, page 2 (NONE) continues that
        // section, and page 3 opens "Sport" with its own colour.
        assertEquals(TemplatePage.SECTION_PAGE.FIRST_EVER, first.getIsSectionPage());
        assertEquals("198,40,40", first.getSectionColour());
        assertEquals(TemplatePage.SECTION_PAGE.NONE, ((TemplatePage) pages.get(1)).getIsSectionPage());
        assertEquals(TemplatePage.SECTION_PAGE.FIRST_IN_SECTION, third.getIsSectionPage());
        assertEquals("Sport", third.getSection());
        assertEquals("21,101,192", third.getSectionColour());
        // Each page's first article guid is expected to be the page id followed by "-a".
        assertEquals(first.getId() + "-a", first.getArticles().get(0).getArticleGuid());

        // kept in the template tables: the stored edition and its first page
        ContentOptions template = new ContentOptions();
        // The same page type makes the first-page lookup read the template tables that the parse
        // above filled.
        template.pageType = "template";
        ReaderCoreTest.Result<List<BaseReaderPage>> firstPages = new ReaderCoreTest.Result<>();
        reader.getContentManager().getFirstPageList(List.of(EDITION), template, firstPages);
        assertEquals(1, firstPages.get().size());
        // One guid gives one first page, and its id matches the parsed first page, so the stored
        // copy and the parsed copy agree.
        assertEquals(first.getId(), firstPages.get().get(0).getId());
    }

    @Test
    public void latestEditionsFollowThePostedPublications() throws Exception {
        ReaderManager reader = ReaderTestSupport.startReader();
        // The placeholders in the URL template are filled by hand: the publication id is left
        // empty and the cache buster is fixed to "1", so the URL stays the same from run to run.
        String url = reader.getApplicationContext().getString(com.sollario.psreadersdkcontainer.R.string.ps_urls_latest_editions)
                .replace("{{{PBID}}}", "").replace("{{{CACHE_BUSTER}}}", "1");
        ContentOptions post = new ContentOptions();
        // The options carry a request method and a body: a JSON array of two publication guids,
        // the second being ReaderCoreTest.PUB.
        post.httpRequestMethod = 1;
        post.postBody = new JSONArray().put("c1b0a7e2-0000-4000-8000-00000000a002").put(ReaderCoreTest.PUB).toString();
        ReaderCoreTest.Result<Feed> feed = new ReaderCoreTest.Result<>();
        reader.getContentManager().getFeed(url, post, feed);

        JSONArray publications = new JSONObject(feed.get().getContent()).getJSONArray("publications");
        // Both posted publications come back, "Weekend Review" first with its own latest edition,
        // followed by the publication whose latest edition is EDITION.
        assertEquals(2, publications.length());
        assertEquals("Weekend Review", publications.getJSONObject(0).getString("name"));
        assertEquals("c1b0a7e2-0000-4000-8000-00000000e201",
                publications.getJSONObject(0).getJSONObject("latestEdition").getString("guid"));
        assertEquals(EDITION, publications.getJSONObject(1).getJSONObject("latestEdition").getString("guid"));
    }

    @Test
    public void missingFileIsReportedAsUnavailableContent() {
        ReaderManager reader = ReaderTestSupport.startReader();
        ReaderCoreTest.Result<Feed> feed = new ReaderCoreTest.Result<>();
        reader.getContentManager().getFeed(ReaderCoreTest.replicaUrl("/edition/unknown/pages"), new ContentOptions(), feed);
        // The missing file reaches the listener as an error, and its reason must be
        // CONTENT_UNAVAILABLE.
        assertEquals(DownloadErrorHolder.DownloadError.CONTENT_UNAVAILABLE, feed.error().getReason());
    }
}
