/*
 * Drives the e-edition tab of the main screen under Robolectric at a fixed 360×640 dp xhdpi
 * screen, with stub servers serving the publications, editions and pages. Each test opens
 * MainActivity on the edition tab, then polls the laid-out view tree's texts until the expected
 * dates or labels appear. It taps rows and buttons found by their text, and builds with
 * Robolectric each activity the UI asks to start, since starting is only recorded. Downloads and
 * bookmarks are checked through the reader SDK's edition database and the published-editions
 * manager. TimesTestSupport.reset runs after each test.
 */
package com.sollario;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorbeza.activities.MainActivity;
import com.dorbeza.start.StartProgram;
import com.google.android.material.tabs.TabLayout;
import com.selrator.BaseMainActivity;
import com.sollario.psreadersdkcontainer.ui.fragment.tab.SollaRioEditionFragment;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.navigation.PSNavigationBarItemView;
import com.sollario.reader_sdk.component.navigation.PSNavigationBarView;
import com.sollario.reader_sdk.activity.popups.PSPopupContainerActivity;
import com.sollario.reader_sdk.activity.reader.PSReaderContainerActivity;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.fontadjuster.FontAdjusterView;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.readerui.activity.PSContainerActivity;
import com.sollario.timessdk.SdkManagerInstance;
import com.sollario.timessdk.TimesTestSupport;
import com.sollario.timessdk.ui.activity.PublishedEditionReaderActivity;
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.MyContentBrowserFragment;
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.TemplatePageBrowserFragment;
import com.sollario.timessdk.ui.fragment.withtoolbar.PublishedEditionsWithToolbarFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The e-edition from the app's start: the main screen's e-edition tab (the config's isSollaRio)
 * shows the reader's container with the config's publication and its editions from the stub.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditionJobsTest {

    /**
     * The guid the download tests expect in the reader database after tapping the first download
     * button in the view tree.
     */
    private static final String EDITION = "c1b0a7e2-0000-4000-8000-00000000e101";

    @After
    public void tearDown() {
        TimesTestSupport.reset();
    }

    /**
     * Starts the stub servers, builds a fully set up MainActivity and switches its navigation
     * panel to the edition tab; the edition list loads afterwards, so callers wait for its texts.
     */
    private static MainActivity openEditionTab() throws InterruptedException {
        stubs.server.StubServers.startAll();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getNavPanel().setActiveTabId(BaseMainActivity.TAB_EDITION);
        return activity;
    }

    /**
     * Measures and lays out the decor view at exactly 720 by 1280 pixels before collecting its
     * texts, so views added since the last pass have a size; 720 by 1280 is the configured 360 by
     * 640 dp at xhdpi's factor of 2.
     */
    private static List<String> texts(MainActivity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        return StartProgram.texts(root);
    }

    /**
     * Asserts the condition once more after StartProgram.waitFor returns, so a wait that ends with
     * it still false fails the test with "timed out".
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        StartProgram.waitFor(done, 150);
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The guids of the editions the reader's database holds as downloaded. */
    private static List<String> downloaded() {
        return stored(true);
    }

    /** The guids of the editions the reader's database holds as downloaded, or as only cached. */
    private static List<String> stored(boolean downloaded) {
        // The listener fills the list and sets done on delivery, and sets done on failure too, so
        // a failed query returns an empty list.
        List<String> guids = new ArrayList<>();
        AtomicBoolean done = new AtomicBoolean();
        ReaderManagerInstance.getInstance().getContentManager().getEditionListFromDb(downloaded, new IContentManager.IContentListListener<List<PageCollection>>() {
            @Override
            public void deliverContent(List<PageCollection> editions) {
                for (PageCollection edition : editions) guids.add(edition.getEditionGuid());
                done.set(true);
            }

            @Override
            public void failed(ContentException ex) {
                done.set(true);
            }
        });
        // The wait ends when done is set; an interrupt restores the thread's flag and returns
        // whatever was gathered.
        try {
            StartProgram.waitFor(done::get, 50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return guids;
    }

    @Test
    public void editionTabShowsThePublicationAndItsEditions() throws InterruptedException {
        MainActivity activity = openEditionTab();
        // Waiting for the newest date first means the texts are read after the list has loaded.
        waitFor(() -> texts(activity).contains("Wednesday 16 December"));
        List<String> shown = texts(activity);
        assertTrue(shown.toString(), shown.contains("eNewspaper") && shown.contains("Tuesday 15 December"));
    }

    @Test
    public void downloadedEditionShowsInTheDownloads() throws InterruptedException {
        MainActivity activity = openEditionTab();
        waitFor(() -> texts(activity).contains("Wednesday 16 December"));
        // findViewById returns the first matching button in the tree, which is the row whose
        // edition is EDITION.
        View button = activity.findViewById(com.sollario.readerui.R.id.ps_item_downloadButton);
        button.performClick();
        waitFor(() -> downloaded().contains(EDITION));
        TabLayout selector = activity.findViewById(com.sollario.psreadersdkcontainer.R.id.sollaRio_contentSelectorTabs);
        // Tab 1 of the content selector is the library, where the downloaded edition is listed
        // under Downloads.
        selector.getTabAt(1).select();
        waitFor(() -> texts(activity).contains("Downloads") && texts(activity).contains("The Morning Ledger"));
        // the row shows the edition's date beside the paper's name; the reader's fonts are found
        assertTrue(texts(activity).toString(), texts(activity).contains("16 December 2026"));
        assertTrue(ResourcesCompat.getFont(activity, com.sollario.readerui.R.font.ps_fonts_default_bold) != null);
    }

    /** The cache settings: Cancel removes nothing, Clear cache keeps the downloads, Clear everything removes them. */
    @Test
    public void cacheSettingsClearWhatTheySayAfterOk() throws InterruptedException {
        MainActivity activity = openEditionTab();
        waitFor(() -> texts(activity).contains("Wednesday 16 December"));
        activity.findViewById(com.sollario.readerui.R.id.ps_item_downloadButton).performClick();
        waitFor(() -> downloaded().contains(EDITION));
        // The cache options screen is opened directly through ARGS_TARGET; the download above
        // gives Clear cache something it must keep.
        FragmentActivity settings = Robolectric.buildActivity(PSContainerActivity.class, new Intent(activity, PSContainerActivity.class)
                .putExtra(PSContainerActivity.ARGS_TARGET, "cacheOptions")).setup().get();
        View root = settings.getWindow().getDecorView();
        waitFor(() -> StartProgram.texts(root).contains("Clear everything"));
        // The positive button confirms; afterwards the database holds no editions stored as only
        // cached.
        StartProgram.tap(root, "Clear cache");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> stored(false).isEmpty());
        StartProgram.tap(root, "Clear everything");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral button dismissed Clear everything, so the download is still there.
        assertTrue(downloaded().contains(EDITION));
        StartProgram.tap(root, "Clear everything");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming Clear everything this time removes the downloaded edition as well.
        waitFor(() -> downloaded().isEmpty());
    }

    /** The config's kiosk archive: a tab with the latest edition of each of its papers. */
    @Test
    public void kioskShowsTheLatestEditions() throws InterruptedException {
        MainActivity activity = openEditionTab();
        // The kiosk tab only appears once the config has loaded, so the wait comes before the tap.
        waitFor(() -> texts(activity).contains("Latest editions"));
        StartProgram.tap(activity.getWindow().getDecorView(), "Latest editions");
        waitFor(() -> texts(activity).contains("Weekend Review"));
    }

    @Test
    public void bookmarkedPageShowsInTheBookmarks() throws InterruptedException {
        MainActivity activity = openEditionTab();
        waitFor(() -> texts(activity).contains("Tuesday 15 December"));
        // Clicking the row only records the reader's start intent, so the reader is built from it
        // below.
        row(activity.getWindow().getDecorView(), "Tuesday 15 December").performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        FragmentActivity reader = Robolectric.buildActivity(PSReaderContainerActivity.class, opened).setup().get();
        // A non-empty page label shows that the reader has loaded a page, so the bookmark acts on
        // it.
        waitFor(() -> reader.findViewById(com.sollario.reader_sdk.R.id.ps_reader_pageLabel) != null
                && ((TextView) reader.findViewById(com.sollario.reader_sdk.R.id.ps_reader_pageLabel)).length() > 0);
        View bookmark = reader.findViewById(com.sollario.reader_sdk.R.id.ps_reader_bookmark);
        bookmark.performClick();
        // The bookmark button's selected state shows that the page is saved.
        waitFor(bookmark::isSelected);

        TabLayout selector = activity.findViewById(com.sollario.psreadersdkcontainer.R.id.sollaRio_contentSelectorTabs);
        selector.getTabAt(1).select();
        waitFor(() -> texts(activity).contains("Bookmarks"));
        // The library fragment sits in the child fragment manager of the main_content fragment,
        // and its own content selector is distinct from the first one findViewById returns; its
        // tab 1 lists bookmarks.
        Fragment library = activity.getSupportFragmentManager().findFragmentByTag("main_content").getChildFragmentManager()
                .findFragmentByTag(SollaRioEditionFragment.TAG_LIBRARY);
        ((TabLayout) library.requireView().findViewById(com.sollario.psreadersdkcontainer.R.id.sollaRio_contentSelectorTabs)).getTabAt(1).select();
        // The bookmark row shows the page number together with its edition's date.
        waitFor(() -> texts(activity).contains("Page 1") && texts(activity).contains("Tuesday 15 December"));
    }

    /** A page unbookmarked in the reader is gone from the Bookmarks when the main screen shows again. */
    @Test
    public void unbookmarkedPageLeavesTheBookmarks() throws InterruptedException {
        stubs.server.StubServers.startAll();
        // The controller is kept so the activity can be paused and resumed at the end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.getNavPanel().setActiveTabId(BaseMainActivity.TAB_EDITION);
        waitFor(() -> texts(activity).contains("Tuesday 15 December"));
        row(activity.getWindow().getDecorView(), "Tuesday 15 December").performClick();
        FragmentActivity reader = Robolectric.buildActivity(PSReaderContainerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        waitFor(() -> reader.findViewById(com.sollario.reader_sdk.R.id.ps_reader_pageLabel) != null
                && ((TextView) reader.findViewById(com.sollario.reader_sdk.R.id.ps_reader_pageLabel)).length() > 0);
        View bookmark = reader.findViewById(com.sollario.reader_sdk.R.id.ps_reader_bookmark);
        bookmark.performClick();
        waitFor(bookmark::isSelected);

        ((TabLayout) activity.findViewById(com.sollario.psreadersdkcontainer.R.id.sollaRio_contentSelectorTabs)).getTabAt(1).select();
        waitFor(() -> texts(activity).contains("Bookmarks"));
        Fragment library = activity.getSupportFragmentManager().findFragmentByTag("main_content").getChildFragmentManager()
                .findFragmentByTag(SollaRioEditionFragment.TAG_LIBRARY);
        ((TabLayout) library.requireView().findViewById(com.sollario.psreadersdkcontainer.R.id.sollaRio_contentSelectorTabs)).getTabAt(1).select();
        waitFor(() -> texts(activity).contains("Page 1"));

        // The same button in the still-built reader toggles the bookmark off.
        bookmark.performClick();
        waitFor(() -> !bookmark.isSelected());
        // Pausing and resuming stands for the main screen showing again, when its bookmark list is
        // expected to drop the page.
        controller.pause().resume();
        waitFor(() -> !texts(activity).contains("Page 1"));
    }

    /** The app's config names an "app" publication: its published editions list, one downloads and reads. */
    @Test
    public void publishedEditionOfTheAppsConfigOpensInTheReader() throws InterruptedException {
        MainActivity activity = openEditionTab();
        waitFor(() -> texts(activity).contains("The Daily Ledger"));
        // The tab's title is a text view inside the tab, so the loop climbs to the enclosing
        // TabLayout.TabView and clicks that.
        View tab = withText(activity.getWindow().getDecorView(), "The Daily Ledger");
        while (!(tab instanceof TabLayout.TabView)) tab = (View) tab.getParent();
        tab.performClick();
        waitFor(() -> texts(activity).contains("Wed 16 Dec 2026"));
        row(activity.getWindow().getDecorView(), "Wed 16 Dec 2026").findViewById(com.sollario.readerui.R.id.ps_item_downloadButton).performClick();
        // isEditionDownloaded gives a non-null value once the edition is stored, and null after it
        // is deleted.
        waitFor(() -> SdkManagerInstance.getInstance().getPublishedEditionsManager().isEditionDownloaded("c2-ed-20261216") != null);
        TabLayout selector = activity.findViewById(com.sollario.psreadersdkcontainer.R.id.sollaRio_contentSelectorTabs);
        selector.getTabAt(1).select();
        waitFor(() -> texts(activity).contains("Wednesday 16 December 2026"));
        row(activity.getWindow().getDecorView(), "Wednesday 16 December 2026").performClick();
        FragmentActivity reader = Robolectric.buildActivity(PublishedEditionReaderActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        PublishedEditionsWithToolbarFragment screen = (PublishedEditionsWithToolbarFragment)
                reader.getSupportFragmentManager().findFragmentById(com.sollario.reader_sdk.R.id.reader_fragment_target);
        // The reader is ready once its pager exists and it reports a current page.
        waitFor(() -> screen.getView().findViewById(com.sollario.reader_sdk.R.id.readerPager) != null && screen.getCurrentPage() != null);
        // the section page's bars (header: Editions, Settings; footer: Pages, My content)
        PSNavigationBarView header = screen.getView().findViewById(com.sollario.reader_sdk.R.id.navigationBar_header);
        PSNavigationBarView footer = screen.getView().findViewById(com.sollario.reader_sdk.R.id.navigationBar_footer);
        // Items are found by the custom view their action opens, as item below does.
        waitFor(() -> item(header, "Settings") != null && item(footer, "PageBrowser") != null);
        // the drawer (header Settings): both groups; Text size opens the sizes; the device's back: to the list, then closed
        item(header, "Settings").performClick();
        View menu = screen.getView().findViewById(com.sollario.timessdk.R.id.settings_menu_pager);
        // The drawer is expected to offer no Sign in entry.
        waitFor(() -> StartProgram.texts(menu).containsAll(Arrays.asList("Settings", "Data management", "Account", "Subscribe", "Privacy policy")) && !StartProgram.texts(menu).contains("Sign in"));
        // tap is retried until it reports true, which covers a menu entry that has not been laid
        // out yet.
        waitFor(() -> StartProgram.tap(menu, "Text size"));
        waitFor(() -> StartProgram.texts(menu).containsAll(Arrays.asList("Small text size", "Extra large text size")));
        // Back from the text sizes returns to the menu list.
        reader.onBackPressed();
        waitFor(() -> StartProgram.texts(menu).contains("Data management"));
        // the Account page's Subscribe opens the config's subscribe page in the reader's web view
        waitFor(() -> StartProgram.tap(menu, "Account"));
        waitFor(() -> StartProgram.tap(menu, "Subscribe"));
        // Subscribe starts the popup activity; Robolectric only records the intent, so the popup
        // is built to read its web view's URL.
        WebView web = Robolectric.buildActivity(PSPopupContainerActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get()
                .findViewById(com.sollario.reader_sdk.R.id.popup_webView);
        assertTrue((stubs.server.TimesServer.BASE + "/content/pages/subscribe.html").equals(shadowOf(web).getLastLoadedUrl()));
        ((ViewPager) menu).setCurrentItem(0);
        // With the menu pager put back on its first page, back closes the drawer.
        reader.onBackPressed();
        // the bars still follow the pages: Pages opens
        item(footer, "PageBrowser").performClick();
        // Pages shows the template page browser in the screen's page browser container; back
        // closes it again.
        waitFor(() -> screen.getChildFragmentManager().findFragmentById(com.sollario.reader_sdk.R.id.pageBrowser_container) instanceof TemplatePageBrowserFragment);
        screen.onBackPressed();
        // My content uses the same container, now with the content browser.
        item(footer, "MyContent").performClick();
        waitFor(() -> screen.getChildFragmentManager().findFragmentById(com.sollario.reader_sdk.R.id.pageBrowser_container) instanceof MyContentBrowserFragment);
        screen.onBackPressed();
        ((ViewPager) screen.getView().findViewById(com.sollario.reader_sdk.R.id.readerPager)).setCurrentItem(1);
        // Paging to index 1 moves to the second page, whose id is c2-pg-2.
        waitFor(() -> "c2-pg-2".equals(screen.getCurrentPage().getPageId()));
        // the article page's bars (Save, Share; Text size: the slider's largest step, Save, and the page is written larger)
        waitFor(() -> StartProgram.texts(footer).contains("Text size") && item(header, null) != null);
        // With no custom view, item returns the header item whose action adds a bookmark; clicking
        // it twice saves and then unsaves the page.
        View save = item(header, null);
        save.performClick();
        waitFor(() -> screen.getCurrentPage().isBookmarked());
        save.performClick();
        waitFor(() -> !screen.getCurrentPage().isBookmarked());
        item(footer, "toggleTextSize").performClick();
        FontAdjusterView adjuster = screen.getView().findViewById(com.sollario.reader_sdk.R.id.reader_fontAdjuster);
        assertTrue(adjuster.getVisibility() == View.VISIBLE);
        ((SeekBar) adjuster.findViewById(com.sollario.reader_sdk.R.id.fontadjuster_seekBar)).setProgress(3);
        // Saving the slider's value rewrites the page's HTML, checked through its inline font
        // size.
        adjuster.findViewById(com.sollario.reader_sdk.R.id.fontadjuster_savebtn).performClick();
        // html gathers the data last loaded into every web view under the screen.
        waitFor(() -> html(screen.getView()).contains("font-size: 2.0em"));
        // the drawer's Text size: Large writes the page larger
        ((ViewPager) screen.getView().findViewById(com.sollario.reader_sdk.R.id.readerPager)).setCurrentItem(0);
        // Back on page 0 the header has a Settings item again.
        waitFor(() -> item(header, "Settings") != null);
        item(header, "Settings").performClick();
        waitFor(() -> StartProgram.tap(menu, "Text size"));
        waitFor(() -> StartProgram.tap(menu, "Large text size"));
        // The drawer's Large size sets a smaller font size than the slider's largest step.
        waitFor(() -> html(screen.getView()).contains("font-size: 1.5em"));
        screen.onBackPressed();
        // Data management: the higher resolution switch flips (after OK) and is kept, Edition Storage lists its choices
        waitFor(() -> StartProgram.tap(menu, "Data management"));
        waitFor(() -> StartProgram.texts(menu).contains("Use higher resolution images"));
        SwitchCompat images = row(menu, "Use higher resolution images").findViewById(com.sollario.timessdk.R.id.menu_switch);
        // Recording the state first lets the check below hold whatever the switch started at.
        boolean was = images.isChecked();
        images.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Leaving and reopening Data management shows that the changed switch state was kept.
        screen.onBackPressed();
        waitFor(() -> StartProgram.tap(menu, "Data management"));
        waitFor(() -> StartProgram.texts(menu).contains("Use higher resolution images")
                && ((SwitchCompat) row(menu, "Use higher resolution images").findViewById(com.sollario.timessdk.R.id.menu_switch)).isChecked() != was);
        waitFor(() -> StartProgram.tap(menu, "Edition Storage"));
        // Keep for 30 days is one of the choices Edition Storage lists.
        waitFor(() -> StartProgram.texts(menu).contains("Keep for 30 days"));
        screen.onBackPressed();
        // Delete all data asks, then the library shows no downloads and the list's edition downloads again
        waitFor(() -> StartProgram.tap(menu, "Delete all data"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Null means the edition is no longer stored after Delete all data.
        waitFor(() -> SdkManagerInstance.getInstance().getPublishedEditionsManager().isEditionDownloaded("c2-ed-20261216") == null);
        // Switching tabs refreshes each list, so the library then shows that nothing is
        // downloaded.
        selector.getTabAt(0).select();
        waitFor(() -> texts(activity).contains("Wed 16 Dec 2026"));
        selector.getTabAt(1).select();
        waitFor(() -> texts(activity).contains("No downloaded editions"));
        selector.getTabAt(0).select();
        waitFor(() -> texts(activity).contains("Wed 16 Dec 2026"));
        // The list's download button works again after the deletion.
        row(activity.getWindow().getDecorView(), "Wed 16 Dec 2026").findViewById(com.sollario.readerui.R.id.ps_item_downloadButton).performClick();
        waitFor(() -> SdkManagerInstance.getInstance().getPublishedEditionsManager().isEditionDownloaded("c2-ed-20261216") != null);
    }

    @Test
    public void newestEditionOpensInTheReader() throws InterruptedException {
        MainActivity activity = openEditionTab();
        waitFor(() -> texts(activity).contains("Wednesday 16 December"));
        row(activity.getWindow().getDecorView(), "Wednesday 16 December").performClick();
        // Clicking the newest row records an activity start intent.
        assertTrue("not opened", shadowOf(activity).getNextStartedActivity() != null);
    }

    /** The bar's item that opens the custom view (with none: the one that saves the page). */
    private static PSNavigationBarItemView item(PSNavigationBarView bar, String customView) {
        // Scans the bar's item container in order and returns the first match; null customView
        // matches the ADD_BOOKMARK action, and otherwise the action's CUSTOM_VIEW parameter must
        // equal the name; returns null when no item matches.
        for (int i = 0; i < bar.getItemsContainer().getChildCount(); i++) {
            PSNavigationBarItemView item = (PSNavigationBarItemView) bar.getItemsContainer().getChildAt(i);
            Action action = item.getAction();
            if (action != null && (customView == null ? action.getName() == Action.ActionName.ADD_BOOKMARK
                    : customView.equals(action.getParam(Action.ActionParam.CUSTOM_VIEW)))) return item;
        }
        return null;
    }

    /** The HTML last loaded into the web views under the view. */
    private static String html(View view) {
        // A web view gives its last loadDataWithBaseURL data, or the empty string if none; a group
        // concatenates its children's HTML in child order; any other view gives the empty string.
        if (view instanceof WebView) return shadowOf((WebView) view).getLastLoadDataWithBaseURL() == null ? "" : shadowOf((WebView) view).getLastLoadDataWithBaseURL().data;
        String html = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) html += html(((ViewGroup) view).getChildAt(i));
        return html;
    }

    /** The list row showing the text. */
    private static View row(View view, String text) {
        // Climbs from the view showing the text to the ancestor whose parent is a RecyclerView,
        // which is the list item; if no view shows the text, the loop fails with a
        // NullPointerException.
        View row = withText(view, text);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row;
    }

    private static View withText(View view, String text) {
        // A depth-first search returning the first view in child order whose text has exactly
        // these characters, or null.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
