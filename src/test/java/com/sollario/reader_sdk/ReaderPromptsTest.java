/*
 * Tests two reader widgets against a started ReaderManager. FontAdjusterView reports seek bar
 * moves as FONT_RESIZE actions to observers of the action manager. On save it hides itself and
 * sends a FONT_ADJUSTER_VISIBILITY_CHANGED action, and when shown again it takes its position from
 * the stored popupfontsize preference without sending a resize. DownloadEditionDialog asks for an
 * edition until it gets a yes; the yes calls the decision listener's complete(), hides the dialog
 * and switches on auto-download.
 */
package com.sollario.reader_sdk;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.SeekBar;

import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.fontadjuster.FontAdjusterView;
import com.sollario.reader_sdk.component.preferences.ReaderPreferences;
import com.sollario.reader_sdk.widget.DownloadEditionDialog;
import com.sollario.utilities.Listeners;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The reader's prompts: the font size adjuster and the "download this edition?" prompt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReaderPromptsTest {

    @After
    public void tearDown() {
        ReaderTestSupport.reset();
    }

    @Test
    public void fontAdjusterSendsSizesInStepsOfTenAndClosesOnSave() {
        ReaderManager reader = ReaderTestSupport.startReader();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Action> actions = new ArrayList<>();
        // The recorder collects every action in order. It is registered and then enabled before
        // the seek bar moves, so the first resize is captured.
        com.sollario.reader_sdk.component.action.IActionListener recorder = a -> actions.add(a);
        reader.getActionManager().addObserver(recorder);
        reader.getActionManager().enableObserver(recorder);

        FontAdjusterView adjuster = new FontAdjusterView(activity);
        activity.setContentView(adjuster);
        SeekBar seekBar = adjuster.findViewById(R.id.fontadjuster_seekBar);
        // Progress 3 is sent as size 130, and a stored 150 later maps back to progress 5; both fit
        // size = 100 + 10 × progress.
        seekBar.setProgress(3);
        // Actions may arrive after setProgress returns, so the list is polled until something is
        // recorded.
        ReaderTestSupport.await(() -> !actions.isEmpty());
        assertEquals(Action.ActionName.FONT_RESIZE, actions.get(0).getName());
        assertEquals(130, actions.get(0).getParam(Action.ActionParam.FONT_SIZE));

        actions.clear();
        // Save hides the adjuster and announces the change with View.GONE as the visibility
        // parameter.
        adjuster.findViewById(R.id.fontadjuster_savebtn).performClick();
        ReaderTestSupport.await(() -> !actions.isEmpty());
        assertEquals(Action.ActionName.FONT_ADJUSTER_VISIBILITY_CHANGED, actions.get(0).getName());
        assertEquals(View.GONE, actions.get(0).getParam(Action.ActionParam.VISIBILITY));
        assertEquals(View.GONE, adjuster.getVisibility());

        // shown again, it follows the stored size without sending a resize
        ReaderPreferences.getUserPrefs().edit().putInt("popupfontsize", 150).commit();
        actions.clear();
        adjuster.showView();
        ReaderTestSupport.await(() -> true);
        // (150 − 100) / 10 = 5, and the empty action list shows that moving the bar to the stored
        // value sent no resize.
        assertEquals(5, seekBar.getProgress());
        assertTrue(actions.isEmpty());
    }

    @Test
    public void downloadPromptRemembersAYesAndStopsAsking() {
        ReaderTestSupport.startReader();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadEditionDialog dialog = new DownloadEditionDialog(activity);
        activity.setContentView(dialog);
        String edition = "c1b0a7e2-0000-4000-8000-00000000e101";
        // A new dialog asks for this edition and does not auto-download yet.
        assertTrue(dialog.shouldShow(edition));
        assertFalse(dialog.shouldAutoDownload());

        List<String> decisions = new ArrayList<>();
        dialog.setDecisionListener(new Listeners.CompleteFailedListener() {
            @Override
            public void complete() {
                decisions.add("yes");
            }

            @Override
            public void failed() {
                decisions.add("no");
            }
        });
        // Clicking yes calls complete() once, and failed() is not called.
        dialog.findViewById(R.id.tvYes).performClick();

        assertEquals(List.of("yes"), decisions);
        assertEquals(View.GONE, dialog.getVisibility());
        assertTrue(dialog.shouldAutoDownload());
        // After the yes, the dialog no longer asks for this edition.
        assertFalse(dialog.shouldShow(edition));
        assertTrue(dialog.shouldShow(""));
    }
}
