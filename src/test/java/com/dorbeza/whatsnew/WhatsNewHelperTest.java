/*
 * Both tests start the stub servers, bring up MainActivity under Robolectric and idle the main
 * looper, then look up the popup fragment by its tag "whatsnew_dialog". The first test closes the
 * popup with its cancel button and runs the activity through pause and resume, so that a popup
 * shown again would be found. The second test taps "Show me" through StartProgram.tap. It then
 * builds the article pager from the intent that MainActivity started and reads the web URL that
 * the pager hands on.
 */
package com.dorbeza.whatsnew;

import android.app.Activity;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.dorbeza.R;
import com.dorbeza.activities.LatArticlesActivity;
import com.dorbeza.activities.MainActivity;
import com.dorbeza.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What's new: the popup of this version shows when the main screen comes up, and once closed it stays closed; its
 * Show me opens the feature page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WhatsNewHelperTest {

    @Test
    public void thePopupShowsOnceForThisVersion() {
        stubs.server.StubServers.startAll();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Work posted during setup runs here, before the fragment is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment popup = controller.get().getSupportFragmentManager().findFragmentByTag("whatsnew_dialog");
        assertTrue(popup instanceof WhatsNewFragment && ((WhatsNewFragment) popup).getDialog().isShowing());

        // The cancel button is found in the popup's own view, so it closes this popup and nothing
        // else.
        popup.getView().findViewById(R.id.cancelButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second resume gives the main screen another chance to show the popup, and the null
        // lookup below checks that it did not.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("whatsnew_dialog"));
    }

    @Test
    public void showMeOpensTheFeaturePage() throws Exception {
        stubs.server.StubServers.startAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // tap walks the popup's views for a visible one showing exactly "Show me" and clicks it,
        // or the nearest clickable view around it.
        StartProgram.tap(main.getSupportFragmentManager().findFragmentByTag("whatsnew_dialog").getView(), "Show me");
        // the page is no story: the article pager hands it to the web view
        Activity pager = StartProgram.build(LatArticlesActivity.class, shadowOf(main).getNextStartedActivity(), Collections.emptyList());
        // The wait is up to 100 rounds of 100 ms of looper time, and it stops as soon as the pager
        // is finishing.
        StartProgram.waitFor(pager::isFinishing, 100);
        assertTrue(shadowOf(pager).getNextStartedActivity().getStringExtra("web_url_param")
                .startsWith("http://127.0.0.1:18301/pages/whats-new"));
    }
}
