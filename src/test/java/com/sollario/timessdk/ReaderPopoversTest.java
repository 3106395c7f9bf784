/*
 * Shows reader popover fragments, each in a fresh AppCompat activity, and checks their texts and
 * where their buttons send the result. The error popover reports OK to its listener. The
 * edition-updated popover calls its host listener in an order that the Host recorder keeps, both
 * for a new edition and for an update of the open one. The access-expired popover either sends a
 * CLOSE_VIEW action through the reader's action manager or, given a click handler, calls only that
 * handler. Every test starts the SDK and loads its config. The published list is fetched only
 * where the edition-updated popover needs an edition from it.
 */
package com.sollario.timessdk;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.timessdk.data.model.PublishedEdition;
import com.sollario.timessdk.data.model.PublishedEditionsModel;
import com.sollario.timessdk.sdk.SdkManager;
import com.sollario.timessdk.sdk.published.IPublishedEditionsManager;
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentAccessExpired;
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentEditionUpdated;
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentErrorMessage;
import com.sollario.timessdk.ui.fragment.reader.popover.IEditionUpdatedListener;
import com.sollario.timessdk.util.PublishedEditionsListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The reader's popovers on a started SDK: the error message and its OK button, access expired,
 * and the edition-updated popover for an edition of the published list, whose buttons tell its
 * host what the reader chose.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp")
public class ReaderPopoversTest {

    private static final String EDITION = "c2-ed-20261216";

    @After
    public void tearDown() {
        TimesTestSupport.reset();
    }

    /**
     * Attaches the popover to a new themed AppCompat activity and returns its view. The theme is
     * set before setup, and commitNow makes the view exist on return. Each call builds its own
     * activity.
     */
    private static View show(Fragment popover) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        AppCompatActivity activity = controller.setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, popover).commitNow();
        return popover.getView();
    }

    /**
     * Fetches the published list. A failure only ends the wait, and then null is returned.
     */
    private static PublishedEditionsModel listEditions(IPublishedEditionsManager manager) {
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<PublishedEditionsModel> list = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        manager.downloadPublishedEditions(null, app.getString(R.string.accountGuid), app.getString(R.string.applicationGuid),
                new ContentOptions(), new PublishedEditionsListener() {
                    @Override
                    public void publishedEditionsObtained(PublishedEditionsModel model) {
                        list.set(model);
                        done.set(true);
                    }

                    @Override
                    public void failed(ContentException ex) {
                        done.set(true);
                    }
                });
        TimesTestSupport.await(done::get);
        return list.get();
    }

    /** Records the host calls in order. */
    private static final class Host implements IEditionUpdatedListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void closeDialog() {
            calls.add("close");
        }

        @Override
        public void forceUpdateContent(String editionGuid) {
            calls.add("update " + editionGuid);
        }

        @Override
        public void downloadNewEdition() {
            calls.add("download");
        }

        @Override
        public void openCurrentPageAsStandalone(boolean isUpdate) {
            calls.add("standalone " + isUpdate);
        }
    }

    @Test
    public void errorMessageShowsItsTextAndOkDismissesIt() {
        TimesTestSupport.loadConfig(TimesTestSupport.startSdk());
        FragmentErrorMessage popover = new FragmentErrorMessage();
        Bundle args = new Bundle();
        // The message is passed under arg_error and must appear unchanged in the description view.
        args.putString("arg_error", "The edition could not be opened.");
        popover.setArguments(args);
        AtomicBoolean dismissed = new AtomicBoolean();
        // The listener is set before the popover is shown, so the OK click below reaches it.
        popover.setMListener(() -> dismissed.set(true));
        View root = show(popover);

        assertEquals("The edition could not be opened.",
                String.valueOf(((TextView) root.findViewById(R.id.error_description)).getText()));
        root.findViewById(R.id.error_okButton).performClick();
        assertTrue(dismissed.get());
    }

    @Test
    public void editionUpdatedPopoverOffersTheNewEdition() {
        SdkManager sdk = TimesTestSupport.startSdk();
        TimesTestSupport.loadConfig(sdk);
        IPublishedEditionsManager manager = sdk.getPublishedEditionsManager();
        PublishedEdition today = manager.findPublishedEdition(EDITION, listEditions(manager));
        // Confirms the started SDK works with published editions before a popover reads an edition
        // by its GUID.
        assertTrue(sdk.isUsingPublishedEditions());

        // a new edition: the download button asks the host to download it
        Host host = new Host();
        FragmentEditionUpdated offer = new FragmentEditionUpdated();
        Bundle args = new Bundle();
        args.putString("arg_edition_id", EDITION);
        offer.setArguments(args);
        offer.setMListener(host);
        View root = show(offer);
        // Title and date must come from the listed edition with that GUID, the date in the SDK's
        // own format.
        assertEquals(today.getName(), String.valueOf(((TextView) root.findViewById(R.id.editionUpdated_editionTitle)).getText()));
        assertEquals(sdk.formatTimeStampToDate(today.getDate()),
                String.valueOf(((TextView) root.findViewById(R.id.editionUpdated_editionDate)).getText()));
        root.findViewById(R.id.editionUpdated_downloadButton).performClick();
        root.findViewById(R.id.editionUpdated_continueButton).performClick();
        // Download closes the dialog first and then asks the host for the new edition; continue
        // only closes it.
        assertEquals(Arrays.asList("close", "download", "close"), host.calls);

        // an update of the open edition: the texts say so, and the buttons reload it or keep the page
        Host updateHost = new Host();
        FragmentEditionUpdated update = new FragmentEditionUpdated();
        // The same arguments bundle, with the same edition GUID, is reused for the update popover.
        update.setArguments(args);
        // Set before show, so the view is built for the update case.
        update.setUpdate(true);
        update.setMListener(updateHost);
        View updateRoot = show(update);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.editionUpdated_title_update),
                String.valueOf(((TextView) updateRoot.findViewById(R.id.editionUpdated_title)).getText()));
        updateRoot.findViewById(R.id.editionUpdated_downloadButton).performClick();
        updateRoot.findViewById(R.id.editionUpdated_continueButton).performClick();
        // In update mode, download closes and then forces an update of the edition by its GUID.
        // Continue closes and then opens the current page standalone with isUpdate true.
        assertEquals(Arrays.asList("close", "update " + EDITION, "close", "standalone true"), updateHost.calls);
    }

    @Test
    public void accessExpiredShowsItsTextsAndOkClosesIt() {
        TimesTestSupport.loadConfig(TimesTestSupport.startSdk());
        Bundle args = new Bundle();
        // arg_content becomes the title and arg_popup the description, as the assertions below
        // check.
        args.putString("arg_content", "Your access has ended");
        args.putString("arg_popup", "Subscribe to keep reading the edition.");

        // with no click handler, OK asks the reader to close the access-expired view
        FragmentAccessExpired popover = new FragmentAccessExpired();
        popover.setArguments(args);
        View root = show(popover);
        assertEquals("Your access has ended",
                String.valueOf(((TextView) root.findViewById(R.id.accessExpired_title)).getText()));
        assertEquals("Subscribe to keep reading the edition.",
                String.valueOf(((TextView) root.findViewById(R.id.accessExpired_description)).getText()));
        // The observer records every action it sees and returns false. It is added and enabled
        // just before the click, so only actions from the OK click are recorded.
        List<Action> sent = new ArrayList<>();
        IActionListener observer = action -> {
            sent.add(action);
            return false;
        };
        ReaderManagerInstance.getInstance().getActionManager().addObserver(observer);
        ReaderManagerInstance.getInstance().getActionManager().enableObserver(observer);
        root.findViewById(R.id.accessExpired_okButton).performClick();
        // Exactly one action is expected: CLOSE_VIEW naming the accessExpired view.
        assertEquals(1, sent.size());
        assertEquals(Action.ActionName.CLOSE_VIEW, sent.get(0).getName());
        assertEquals("accessExpired", sent.get(0).getParam(Action.ActionParam.CUSTOM_VIEW));

        // with a click handler, OK goes to the handler alone
        FragmentAccessExpired handled = new FragmentAccessExpired();
        // The same arguments are reused, so only the click handler differs from the first popover.
        handled.setArguments(args);
        AtomicBoolean clicked = new AtomicBoolean();
        // With setListener given, the OK click is expected to reach only this handler.
        handled.setListener(() -> clicked.set(true));
        show(handled).findViewById(R.id.accessExpired_okButton).performClick();
        assertTrue(clicked.get());
        // sent still holds one action: the observer is still registered, so the second OK click
        // sent no action through the action manager.
        assertEquals(1, sent.size());
    }
}
