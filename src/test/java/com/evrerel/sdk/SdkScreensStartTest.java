/*
 * Starts the SDK's gallery and articles activities from intents that StartProgram builds out of
 * extras strings, with typed markers such as :int and :list. It checks the text they render from
 * the stub content server. shown sets up an activity, waits until its window text contains an
 * expected fragment, and returns all texts joined by newlines. The rotation test does the same by
 * hand after recreate, so the gallery has to show its content again.
 */
package com.evrerel.sdk;

import android.app.Activity;

import com.dorbeza.start.StartProgram;
import com.evrerel.sdk.activity.WapoArticlesActivity;
import com.evrerel.sdk.activity.WapoGalleryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.ContentServer;
import stubs.server.StubServers;

import static org.junit.Assert.assertTrue;

/** The SDK's articles and gallery screens started as ./start starts them, from typed extras (int, string list). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SdkScreensStartTest {

    @Before
    public void setUp() {
        // Runs before each test so each activity finds the content server running.
        StubServers.startAll();
    }

    /**
     * StartProgram.waitFor's result is ignored: if the text never appears, whatever is shown is
     * still returned and the caller's assertion reports it.
     */
    private static String shown(Class<? extends Activity> screen, String extras, String expected) throws Exception {
        Activity activity = Robolectric.buildActivity(screen, StartProgram.intent(extras)).setup().get();
        StartProgram.waitFor(() -> String.join("\n", StartProgram.texts(activity.getWindow().getDecorView()))
                .contains(expected), 100);
        return String.join("\n", StartProgram.texts(activity.getWindow().getDecorView()));
    }

    @Test
    public void galleryStartsFromItsMode() throws Exception {
        // EXTRA_MODE is typed as an int with value 1, while EXTRA_URL stays a string.
        String texts = shown(WapoGalleryActivity.class, "EXTRA_MODE:int=1,EXTRA_URL=" + ContentServer.base()
                + "/sports/river-cup-final", "112th minute");
        assertTrue(texts, texts.contains("The winning goal in the 112th minute."));
    }

    @Test
    public void galleryComesBackAfterARotation() throws Exception {
        Activity activity = Robolectric.buildActivity(WapoGalleryActivity.class, StartProgram.intent("EXTRA_MODE:int=1,EXTRA_URL="
                + ContentServer.base() + "/sports/river-cup-final")).setup().recreate().get();
        StartProgram.waitFor(() -> String.join("\n", StartProgram.texts(activity.getWindow().getDecorView()))
                .contains("112th minute"), 100);
        String texts = String.join("\n", StartProgram.texts(activity.getWindow().getDecorView()));
        assertTrue(texts, texts.contains("The winning goal in the 112th minute."));
    }

    @Test
    public void articlesStartFromTheirList() throws Exception {
        String story = ContentServer.base() + "/news/harbor-bridge";
        // The list extra is repeated once per entry, so articlesList holds two URLs, with the
        // opening story as the first.
        String texts = shown(WapoArticlesActivity.class, "ArticlesActivity.article=" + story
                + ",ArticlesActivity.articlesList:list=" + story + ",ArticlesActivity.articlesList:list="
                + ContentServer.base() + "/sports/river-cup-final", "Harbor bridge");
        assertTrue(texts, texts.contains("Harbor bridge reopens after two years of repairs"));
    }
}
