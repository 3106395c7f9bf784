/*
 * Opens WebViewActivity under Robolectric with intent extras while the stub servers run, then
 * idles the main looper so posted work finishes before the checks. One test opens a game and
 * expects a GameWebViewFragment whose toolbar Done button finishes the activity. The other passes
 * a bare path and expects the web view to load it on the stub server's host with a query string
 * appended.
 */
package com.selrator.webview;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.selrator.maincontroller.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A game opens in the game web view: the toolbar's Done button in place of the up arrow closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameWebViewFragmentTest {

    @Test
    public void aGameOpensWithADoneButtonThatClosesIt() {
        stubs.server.StubServers.startAll();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(WebViewActivity.IS_GAME_PARAM, true)
                .putExtra("web_url_param", "http://127.0.0.1:18302/web/harbor-bridge")
                .putExtra("title_param", "Games");
        // setup() takes the activity through create, start and resume, so its fragment is attached
        // before the check.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getCurrentSupportFragment() instanceof GameWebViewFragment);
        View done = activity.findViewById(R.id.toolbar_done_button);
        assertEquals(View.VISIBLE, done.getVisibility());

        // The click's effect is posted, so the looper is idled again before checking isFinishing.
        done.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPathWithoutHostOpensOnTheArticlesSite() {
        stubs.server.StubServers.startAll();
        // With no game flag and no title, only the URL extra decides what loads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("web_url_param", "/web/harbor-bridge");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.webkit.WebView webView = activity.findViewById(R.id.web_view);
        // Only the prefix up to the "?" is checked; the query string the activity appends is left
        // unchecked.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("http://127.0.0.1:18302/web/harbor-bridge?"));
    }
}
