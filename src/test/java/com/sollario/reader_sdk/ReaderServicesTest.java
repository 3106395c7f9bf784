/*
 * Exercises three reader services on a freshly started SDK: sharing a page link with URL masking,
 * storing and removing a text-to-speech item, and a two-word search. Sharing is checked through
 * the chooser intent that Robolectric records on the activity, with no UI involved. The
 * text-to-speech calls answer asynchronously, so each call waits on an AtomicBoolean set by the
 * listener helper. The search result is read straight from the Result after the call.
 */
package com.sollario.reader_sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.SearchResult;
import com.sollario.reader_sdk.component.text_to_speech.TTSData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.sollario.reader_sdk.ReaderTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader's sharing (a page link with the app's host in place of the server's) and its store of
 * text-to-speech items.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReaderServicesTest {

    @After
    public void tearDown() {
        ReaderTestSupport.reset();
    }

    @Test
    public void sharedPageLinkCarriesTheMaskedHost() {
        ReaderManager reader = ReaderTestSupport.startReader();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Masking is switched on and given its host before share is called. The link itself is
        // built with the stub server's host, so any replacement happens during sharing.
        reader.getSharingManager().enableUrlMasking(true);
        reader.getSharingManager().setUrlMask("news.example");
        String link = reader.getEndpointManager().getShareLink("c1b0a7e2-0000-4000-8000-00000000e101", 2).toString();

        reader.getSharingManager().share(activity, "Morning Ledger", "Page 2", link, null);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent under EXTRA_INTENT, and the text is read from
        // that inner intent.
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        // The expected text is the title, the subtitle and a line holding one space, each ending
        // in a newline, then the link on the masked host. Passing the text as the message shows
        // the actual value when the check fails.
        assertTrue(text, text.startsWith("Morning Ledger\nPage 2\n \nhttps://news.example/"));
        assertTrue(text, text.endsWith("?edid=c1b0a7e2-0000-4000-8000-00000000e101&pnum=2"));
        // The stub server's host is taken by parsing a replica URL, and it must not appear
        // anywhere in the shared text.
        assertFalse(text, text.contains(android.net.Uri.parse(ReaderCoreTest.replicaUrl("")).getHost()));
    }

    @Test
    public void textToSpeechItemIsKeptUntilRemoved() {
        ReaderManager reader = ReaderTestSupport.startReader();
        // Gson fills only the id. That id is the key that isTTSAudioSaved and removeTTSAudio use
        // below.
        TTSData data = new Gson().fromJson("{\"id\":\"tts-page-2\"}", TTSData.class);
        AtomicBoolean saved = new AtomicBoolean();
        reader.getTTSManager().saveTTSAudio(data, listener(saved));
        await(saved::get);
        assertTrue(reader.getTTSManager().isTTSAudioSaved("tts-page-2"));

        AtomicBoolean removed = new AtomicBoolean();
        reader.getTTSManager().removeTTSAudio("tts-page-2", listener(removed));
        await(removed::get);
        assertFalse(reader.getTTSManager().isTTSAudioSaved("tts-page-2"));
    }

    @Test
    public void searchFindsAPhraseOfTwoWords() {
        ReaderManager reader = ReaderTestSupport.startReader();
        ReaderCoreTest.Result<List<SearchResult>> found = new ReaderCoreTest.Result<>();
        reader.getContentManager().getSearchResults("harbour bridge", "c1b0a7e2-0000-4000-8000-00000000e101", true, found);
        // The two-word phrase must match as a whole, giving exactly one hit, on page 1 of the
        // edition.
        assertEquals(1, found.get().size());
        assertEquals(1, found.get().get(0).getPageNum());
    }

    /**
     * deliverContent marks the operation done, and failed rethrows the ContentException as an
     * AssertionError so a failed call does not go unnoticed.
     */
    private static IContentManager.IContentListener<IContent> listener(AtomicBoolean done) {
        return new IContentManager.IContentListener<IContent>() {
            @Override
            public void deliverContent(IContent content) {
                done.set(true);
            }

            @Override
            public void failed(ContentException ex) {
                throw new AssertionError(ex);
            }
        };
    }
}
