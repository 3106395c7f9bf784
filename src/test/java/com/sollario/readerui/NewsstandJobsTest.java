/*
 * Drives the newsstand screens on an SDK started by TimesTestSupport.startSdk: today's paper for a
 * publication group, the archive for a month chosen in the date picker, and the library's
 * downloads list. Fragments are attached with commitNow and asynchronous loading is awaited with
 * TimesTestSupport.await. The titles helper lays out a RecyclerView at a fixed size so its item
 * views exist, then reads their titles. After each test, TimesTestSupport.reset clears what the
 * SDK left behind.
 */
package com.sollario.readerui;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPublication;
import com.sollario.readerui.activity.PSArchiveActivity;
import com.sollario.readerui.fragment.LibraryFragment;
import com.sollario.readerui.fragment.TodaysPaperFragment;
import com.sollario.readerui.widget.PSTitledContentRecycler;
import com.sollario.timessdk.TimesTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The newsstand on a started SDK: the publication group's feed (stubs/data/C2/pubgroups) in
 * today's paper, the archive of its main publication (editions of stubs/data/C1), the library as
 * downloads finish, and the cache settings screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp")
public class NewsstandJobsTest {

    /**
     * The group's main publication. The archive intent is expected to carry this guid, and the
     * archive and library tests load it.
     */
    private static final String LEDGER = "c1b0a7e2-0000-4000-8000-00000000a001";

    @After
    public void tearDown() {
        TimesTestSupport.reset();
    }

    /**
     * Without an explicit measure and layout the RecyclerView creates no child views, so only
     * items that fit in 1080x1920 are read.
     */
    private static List<String> titles(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.ps_item_title);
            // Settings rows use a different title id; a row with neither id is skipped.
            if (title == null) title = list.getChildAt(i).findViewById(R.id.ps_item_setting_title);
            if (title != null) titles.add(String.valueOf(title.getText()));
        }
        return titles;
    }

    @Test
    public void todaysPaperShowsTheGroupsMagazinesAndOpensTheArchive() {
        TimesTestSupport.startSdk();
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set on the activity before setup so it is in place when onCreate inflates
        // the Material views.
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar);
        FragmentActivity host = controller.setup().get();
        TodaysPaperFragment paper = new TodaysPaperFragment(null);
        paper.setMPublicationGroupId("c2-group-ledger");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, paper).commitNow();

        // Each step of the wait guards the next: the view, then the container, then its adapter,
        // and finally the adapter holding one magazine.
        TimesTestSupport.await(() -> paper.getView() != null
                && paper.requireView().findViewById(R.id.ps_newsstand_magazinesContainer) != null
                && ((PSTitledContentRecycler) paper.requireView().findViewById(R.id.ps_newsstand_magazinesContainer))
                .getMRecyclerView().getAdapter() != null
                && ((PSTitledContentRecycler) paper.requireView().findViewById(R.id.ps_newsstand_magazinesContainer))
                .getMRecyclerView().getAdapter().getItemCount() == 1);
        PSTitledContentRecycler magazines = paper.requireView().findViewById(R.id.ps_newsstand_magazinesContainer);
        assertEquals(List.of("Weekend Review"), titles(magazines.getMRecyclerView()));

        // The archive button is expected to open PSArchiveActivity for the group's main
        // publication, LEDGER.
        paper.requireView().findViewById(R.id.ps_newsstand_archiveButton).performClick();
        Intent archive = shadowOf(host).getNextStartedActivity();
        assertEquals(PSArchiveActivity.class.getName(), archive.getComponent().getClassName());
        assertEquals(LEDGER, archive.getStringExtra(PSArchiveActivity.PUB_GUID));
    }

    @Test
    public void archiveListsTheChosenMonthsEditions() {
        TimesTestSupport.startSdk();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PSArchiveActivity.class)
                .putExtra(PSArchiveActivity.PUB_GUID, LEDGER);
        PSArchiveActivity activity = Robolectric.buildActivity(PSArchiveActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The first load ends either with an adapter or with a toast, and either one lets the test
        // go on.
        TimesTestSupport.await(() -> list.getAdapter() != null || ShadowToast.getLatestToast() != null);

        // Clearing the toasts means the wait below can only be satisfied by a toast caused by the
        // November pick.
        ShadowToast.reset();
        // Months are zero-based Calendar constants. November is expected to have no editions and
        // December three.
        pickMonth(2026, Calendar.NOVEMBER);
        TimesTestSupport.await(() -> "No editions".equals(ShadowToast.getTextOfLatestToast()));
        pickMonth(2026, Calendar.DECEMBER);
        TimesTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertEquals(3, titles(list).size());
    }

    /** Chooses a month in the archive's date picker. */
    private static void pickMonth(int year, int month) {
        // The date picker is opened by sending an OPEN_CUSTOM_VIEW action with the view name
        // "datePicker" through the action manager, not by a click.
        Action open = new Action(Action.ActionName.OPEN_CUSTOM_VIEW, "test");
        open.addParam(Action.ActionParam.CUSTOM_VIEW, "datePicker");
        ReaderManagerInstance.getInstance().getActionManager().notify(open);
        TimesTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Only the month matters here, so the day is always set to 1 before the positive button
        // confirms the choice.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.ps_datePicker)).updateDate(year, month, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void libraryListsAnEditionWhenItsDownloadFinishes() {
        TimesTestSupport.startSdk();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LibraryFragment library = new LibraryFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, library).commitNow();
        library.loadPublicationGroups(null);
        // A condition that is already true makes await just idle the main looper, so work already
        // posted by loadPublicationGroups runs.
        TimesTestSupport.await(() -> true);
        // No edition has been downloaded yet, so the downloads list starts empty.
        assertEquals(0, library.getMDownloadsAdapter().getItemCount());

        AtomicReference<ReaderPublication> publication = new AtomicReference<>();
        ContentOptions options = new ContentOptions();
        options.uniqueId = LEDGER;
        ReaderManagerInstance.getInstance().getContentManager().getPublication(options, new IContentManager.IContentListener<ReaderPublication>() {
            @Override
            public void deliverContent(ReaderPublication content) {
                publication.set(content);
            }

            // A failure is ignored. The publication then stays null and the wait below does not
            // succeed.
            @Override
            public void failed(ContentException ex) {
            }
        });
        TimesTestSupport.await(() -> publication.get() != null);
        // The second edition of the publication is the one fetched; the edition manager's get call
        // below receives no listener.
        ReaderEdition edition = publication.get().getEditions().get(1);
        ReaderManagerInstance.getInstance().getEditionManager().get(edition, null);

        // The library is expected to add the edition by itself once the download finishes, with no
        // further call from the test.
        TimesTestSupport.await(() -> library.getMDownloadsAdapter().getItemCount() == 1);
        assertEquals(edition.getEditionGuid(), library.getMDownloadsAdapter().getItems().get(0).getEditionGuid());
    }
}
