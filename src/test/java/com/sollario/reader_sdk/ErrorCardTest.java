/*
 * Covers two steps of error handling. A feed request for a publication id the server does not know
 * fails with a ContentException whose params carry the requested URL under arg_url. ErrorCardVH
 * then shows that failure inside a page. The card's try-again and close buttons each fire their
 * own listener once and hide the card, and showing the card a second time reuses the single view
 * already added to the page.
 */
package com.sollario.reader_sdk;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.Feed;
import com.sollario.reader_sdk.component.viewholders.ErrorCardVH;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A failed request names the address it asked for, and the error card shows a failure's message
 * with its try-again and close buttons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ErrorCardTest {

    @After
    public void tearDown() {
        ReaderTestSupport.reset();
    }

    @Test
    public void failedRequestNamesItsAddressAndTheCardShowsIt() {
        ReaderManager reader = ReaderTestSupport.startReader();
        // The publication segment names no publication on the server, so the request is expected
        // to fail rather than deliver a feed.
        String url = ReaderCoreTest.replicaUrl("/publication/no-such-publication/editions/list");
        ReaderCoreTest.Result<Feed> result = new ReaderCoreTest.Result<>();
        reader.getContentManager().getFeed(url, result);
        // error() blocks until the listener has fired and returns the failure it received.
        ContentException ce = result.error();
        assertNotNull(ce);
        assertNotNull(ce.getParams());
        assertEquals(url, ce.getParams().get("arg_url"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout page = new FrameLayout(activity);
        activity.setContentView(page);
        AtomicInteger refreshed = new AtomicInteger();
        AtomicInteger dismissed = new AtomicInteger();
        // The two counters record how many times each button's listener runs.
        ErrorCardVH card = new ErrorCardVH(page, v -> refreshed.incrementAndGet(), v -> dismissed.incrementAndGet());
        assertFalse(card.isShowing());

        card.show(ce);
        assertTrue(card.isShowing());
        // show attaches the card's view to the page, so the page gains its first child.
        assertEquals(1, page.getChildCount());
        TextView text = card.getRootView().findViewById(R.id.ps_errorcard_text);
        assertEquals(ce.getError().getUserMsg(activity), text.getText().toString());

        card.getRootView().findViewById(R.id.ps_errorcard_refresh).performClick();
        assertEquals(1, refreshed.get());
        assertFalse(card.isShowing());

        // With a null failure the card falls back to the generic ps_errorcard_message string.
        card.show(null);
        assertEquals(activity.getString(R.string.ps_errorcard_message), text.getText().toString());
        card.getRootView().findViewById(R.id.ps_errorcard_dismiss).performClick();
        assertEquals(1, dismissed.get());
        assertFalse(card.isShowing());
        // Still one child after a second show, so the card reuses its view instead of adding
        // another.
        assertEquals(1, page.getChildCount());
    }
}
