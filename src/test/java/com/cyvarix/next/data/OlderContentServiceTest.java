package com.cyvarix.next.data;

import android.app.SearchManager;
import android.database.Cursor;
import android.net.Uri;

import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.ct.data.ContentProviders;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.util.HttpUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * The content service as the data layer signs and reads it, and the cache provider's search suggestions over what it
 * stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UniversalNewsApplication.class)
public class OlderContentServiceTest {

    @Before
    public void setUp() {
        stubs.server.StubServers.startAll();
        Robolectric.setupContentProvider(ContentProviders.CTDSCacheContentProvider.class, "com.cyvarix.next.data.ct.content");
    }

    @Test
    public void signedRequestsAreAnsweredAndUnsignedOnesRefused() throws Exception {
        UniversalNewsApplication app = (UniversalNewsApplication) RuntimeEnvironment.getApplication();
        String signed = new DSURLBuilder(app, DSURLBuilder.Endpoint.Sections).children(false).build();
        assertTrue(signed, signed.contains("auth_hash_key="));
        ArrayList<SectionItem> sections = DSContentFeedParsing.parseFeedForSectionItemsArray(
                HttpUtility.downloadJSONFeed(signed, null));
        List<String> names = new ArrayList<>();
        for (SectionItem section : sections) {
            names.add(section.getName());
        }
        assertEquals(List.of("News", "Sports", "Entertainment", "Photos", "Local"), names);

        String forged = signed.replaceAll("auth_hash_key=[0-9a-f]+", "auth_hash_key=0000");
        assertNull(HttpUtility.downloadJSONFeed(forged, null));
    }

    @Test
    public void aBodyCutOffWhileReadingIsAnErrorNotAShortFeed() throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write("[{\"Name\":\"News\"},{\"Name\":\"Sports\"}]".getBytes(StandardCharsets.UTF_8));
        }
        byte[] cut = Arrays.copyOf(zipped.toByteArray(), zipped.size() / 2);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            exchange.sendResponseHeaders(200, cut.length);
            exchange.getResponseBody().write(cut);
            exchange.close();
        });
        server.start();
        try {
            assertThrows(IOException.class, () -> HttpUtility.downloadJSONFeed(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/sections", null));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void storiesPulledForASectionAreCachedAndFoundBySearchSuggestions() {
        UniversalNewsApplication app = (UniversalNewsApplication) RuntimeEnvironment.getApplication();
        ArrayList<ContentItem> stories = DSWebCacheInterface.PullContentSectionAndCache(app, "2", 0, 20, "full",
                "Article,BlogPost,Column", false, null, true);
        assertEquals(2, stories.size());

        Cursor cursor = app.getContentResolver().query(
                Uri.parse("content://com.cyvarix.next.data.ct.content/" + SearchManager.SUGGEST_URI_PATH_QUERY),
                null, null, new String[]{"Playoff"}, null);
        assertNotNull(cursor);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Home team clinches playoff spot with late rally",
                cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        cursor.close();
    }
}
