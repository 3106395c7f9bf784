/*
 * Exercises DbCacheManager under a Robolectric application, with a new manager over the app's
 * files/images directory built before each test. Entries made by the entry helper are stored with
 * put and read back through get, hasCache and read. The tests also check that an image entry comes
 * back as its file's path instead of its bytes. They check that cleanUp drops expired entries and
 * their files unless a page's reference list still names them.
 */
package com.selrator.cache;

import android.app.Application;
import android.content.Context;

import com.lorvalor.android.volley.Cache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app's content cache (LatApp builds it on files/images): bodies in files, metadata in SQLite. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DbCacheManagerTest {

    private DbCacheManager cache;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // The directory matches the one the sync tests open, so both see the same files.
        cache = new DbCacheManager(context, new File(context.getFilesDir(), "images"));
    }

    /**
     * Builds an entry whose ttl and softTtl are both the given absolute time in milliseconds, with
     * a fixed etag "e1" and a single Content-Type header; the image test relies on that header
     * being image/jpeg.
     */
    private static Cache.Entry entry(String body, String contentType, long ttl) {
        Cache.Entry entry = new Cache.Entry();
        entry.data = body.getBytes(StandardCharsets.UTF_8);
        entry.ttl = ttl;
        entry.softTtl = ttl;
        entry.etag = "e1";
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", contentType);
        entry.responseHeaders = headers;
        return entry;
    }

    @Test
    public void aStoredStoryComesBackAndAMarkedOneMissesOnce() throws Exception {
        String url = "https://www.example.com/story.json";
        // A ttl one minute ahead keeps the entry fresh, so hasCache below is true.
        cache.put(url, entry("{\"a\":1}", "application/json; charset=utf-8", System.currentTimeMillis() + 60_000));

        assertTrue(cache.hasCache(url));
        Cache.Entry read = (Cache.Entry) cache.get(url);
        assertEquals("{\"a\":1}", new String(read.data, StandardCharsets.UTF_8));
        assertEquals("e1", read.etag);
        try (BufferedReader reader = new BufferedReader(cache.read(url))) {
            assertEquals("{\"a\":1}", reader.readLine());
        }

        // After marking, the first get misses with null and the second returns the entry again, so
        // the mark is used up by one read.
        cache.markRefreshNeeded(url);
        assertNull(cache.get(url));
        assertNotNull(cache.get(url));
    }

    @Test
    public void anImageIsHandedOnAsItsFilePath() throws Exception {
        String url = "https://www.example.com/photo.jpg";
        cache.put(url, entry("JPEGDATA", "image/jpeg", System.currentTimeMillis() + 60_000));

        Cache.Entry read = (Cache.Entry) cache.get(url);
        // For an image the entry's data is not the body but the absolute path of the file makeFile
        // gives for the URL, and the same path is in the Volley-Location header.
        String path = new String(read.data, StandardCharsets.UTF_8);
        assertEquals(cache.makeFile(url).getAbsolutePath(), path);
        assertEquals(path, read.responseHeaders.get("Volley-Location"));
    }

    @Test
    public void cleanUpDropsExpiredEntriesUnlessAPageStillRefersToThem() throws Exception {
        String page = "https://www.example.com/section.json";
        String kept = "https://www.example.com/kept.jpg";
        String dropped = "https://www.example.com/dropped.jpg";
        // One second ago, so both entries are already expired when stored.
        long past = System.currentTimeMillis() - 1_000;
        cache.put(kept, entry("K", "text/plain", past));
        cache.put(dropped, entry("D", "text/plain", past));
        cache.addReferences(page, Collections.singletonList(kept));
        // The reference does not make hasCache true: an expired entry reads as absent even while a
        // page refers to it.
        assertFalse(cache.hasCache(kept));

        // Kept survives because the page references it; dropped loses both its entry and its file
        // on disk.
        cache.cleanUp();

        assertNotNull(cache.get(kept));
        assertNull(cache.get(dropped));
        assertFalse(cache.makeFile(dropped).exists());
        assertEquals(Collections.singletonList(kept), cache.getReferences(page));
    }
}
