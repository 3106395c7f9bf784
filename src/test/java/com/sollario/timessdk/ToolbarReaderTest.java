/*
 * Opens a downloaded template edition in the toolbar reader screen and drives it with actions sent
 * to the reader's action manager. open starts the SDK and loads the config, then runs download.
 * download lists the published editions and fetches EDITION until its second stage completes. open
 * then hosts EditionsWithToolbarFragment with the edition guid and content options as arguments,
 * and waits until the reader pager holds three pages and a current page. Each test sends actions,
 * waits for the child fragment in the popover, page browser or inlay container, and inspects it.
 * tearDown clears the singletons, so every open starts from scratch.
 */
package com.sollario.timessdk;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.sollario.psreadersdkcontainer.ui.fragment.LivePublishedTemplateReader;
import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.template.TemplateArticle;
import com.sollario.reader_sdk.component.object.content.template.TemplateImage;
import com.sollario.reader_sdk.component.object.content.template.TemplateVideo;
import com.sollario.reader_sdk.adapter.FragmentPagerAdapter;
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentBrightcovePlayer;
import com.sollario.reader_sdk.component.object.db.ContentDatabase;
import com.sollario.reader_sdk.component.object.db.Converters;
import com.sollario.timessdk.data.model.PublishedEdition;
import com.sollario.timessdk.data.model.PublishedEditionContentModel;
import com.sollario.timessdk.data.model.PublishedEditionsModel;
import com.sollario.timessdk.sdk.SdkManager;
import com.sollario.timessdk.sdk.published.IPublishedEditionDownloader;
import com.sollario.timessdk.sdk.published.IPublishedEditionsManager;
import com.sollario.timessdk.ui.fragment.reader.bookmark.BookmarkReader;
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.MyContentBrowserFragment;
import com.sollario.timessdk.ui.fragment.reader.bookmark.EditionBookmarksReader;
import com.sollario.timessdk.ui.activity.BookmarkedEditionReaderActivity;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.template.TemplatePage;
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentArticleMedia;
import com.sollario.timessdk.ui.fragment.withtoolbar.EditionsWithToolbarFragment;
import com.sollario.timessdk.util.IPublishedEditionListener;
import com.sollario.timessdk.util.PublishedEditionsListener;
import com.dorbeza.start.StartProgram;
import com.sollario.reader_sdk.component.navigation.PSNavigationBarItemView;
import com.sollario.reader_sdk.component.navigation.PSNavigationBarView;
import com.sollario.timessdk.ui.widget.PSNavigationBarLogoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The reader screen with toolbars over a published edition downloaded from the stub: its bars
 * follow the page on screen (the config's page and article toolbars) as pages turn; a clicked
 * article image opens the media gallery popover; a bookmark opens in the bookmark reader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp")
public class ToolbarReaderTest {

    /**
     * The guid that findPublishedEdition must find in the stub's edition list. It is also passed
     * as an argument and expected back by the bookmark tests.
     */
    private static final String EDITION = "c2-ed-20261216";

    @After
    public void tearDown() {
        TimesTestSupport.reset();
    }

    @Test
    public void editionOpensWithToolbarsThatFollowThePages() {
        EditionsWithToolbarFragment screen = open();
        ViewPager pager = screen.getView().findViewById(R.id.readerPager);
        PSNavigationBarView header = screen.getView().findViewById(R.id.navigationBar_header);
        // a section page: the page header, with the edition's logo and no share item
        TimesTestSupport.await(() -> items(header).stream().anyMatch(item -> item instanceof PSNavigationBarLogoView));
        assertFalse(actions(header).contains(Action.ActionName.SHARE_PAGE));

        // Turning to index 1 brings the article page on screen. The header items change after the
        // page turn, so the test waits below.
        pager.setCurrentItem(1);
        // an article page: the article header (back, save, share)
        TimesTestSupport.await(() -> actions(header).contains(Action.ActionName.SHARE_PAGE));
        // The second pager position holds page c2-pg-2.
        assertEquals("c2-pg-2", screen.getCurrentPage().getPageId());
        // Exactly three items: the header holds only the article items, with none left over from
        // the page header.
        assertEquals(3, items(header).size());
    }

    /**
     * Children of the bar's item container, each cast to an item view. The cast throws if the
     * container holds any other view.
     */
    private static List<PSNavigationBarItemView> items(PSNavigationBarView bar) {
        List<PSNavigationBarItemView> items = new ArrayList<>();
        for (int i = 0; i < bar.getItemsContainer().getChildCount(); i++) {
            items.add((PSNavigationBarItemView) bar.getItemsContainer().getChildAt(i));
        }
        return items;
    }

    /**
     * Action names of items that have an action. Items without one, such as a logo, are left out,
     * so this list can be shorter than items.
     */
    private static List<Action.ActionName> actions(PSNavigationBarView bar) {
        List<Action.ActionName> names = new ArrayList<>();
        for (PSNavigationBarItemView item : items(bar)) {
            if (item.getAction() != null) names.add(item.getAction().getName());
        }
        return names;
    }

    @Test
    public void clickedImageOpensTheMediaGallery() throws InterruptedException {
        EditionsWithToolbarFragment screen = open();
        // The article is written to the content database so that the click below, naming c2-art-2,
        // has an article with images and a video to show.
        TemplateArticle article = new TemplateArticle();
        article.setArticleGuid("c2-art-2");
        article.setEditionGuid(EDITION);
        // Two captioned images that share one file, cover.png.
        article.setImages(java.util.Arrays.asList(image("Lanterns on the quay"), image("The festival map")));
        // Gson fills only the video's id and caption from the JSON.
        TemplateVideo video = new com.google.gson.Gson().fromJson(
                "{\"videoId\": \"c2-video-1\", \"videoCaption\": \"The lanterns are lit\"}", TemplateVideo.class);
        article.setVideos(java.util.Collections.singletonList(video));
        // The insert runs on a separate thread, and join waits for it, so the row is stored before
        // the click is sent.
        Thread store = new Thread(() -> ContentDatabase.initDb(RuntimeEnvironment.getApplication()).templateArticleDao().insert(article));
        store.start();
        store.join();

        Action click = new Action(Action.ActionName.OPEN_CUSTOM_VIEW, "test");
        click.addParam(Action.ActionParam.CUSTOM_VIEW, "clickedImage");
        click.addParam(Action.ActionParam.PAGE, screen.getCurrentPage());
        click.addParam(Action.ActionParam.PAGE_GUID, "c2-art-2");
        // VALUE 2 is the clicked item's index in gallery order: lead image at 0, video at 1, The
        // festival map at 2.
        click.addParam(Action.ActionParam.VALUE, 2);
        ReaderManagerInstance.getInstance().getActionManager().notify(click);

        // Waits for both conditions: the popover is the media fragment, and its pager has an
        // adapter, which is attached after the fragment exists.
        TimesTestSupport.await(() -> popover(screen) instanceof FragmentArticleMedia
                && ((ViewPager) popover(screen).getView().findViewById(R.id.contentContainer)).getAdapter() != null);
        ViewPager gallery = popover(screen).getView().findViewById(R.id.contentContainer);
        // the lead image, the video, then the other image
        assertEquals(3, gallery.getAdapter().getCount());
        TimesTestSupport.await(() -> StartProgram.texts(gallery).contains("The festival map"));
        // The gallery opens at the index the click carried, 2, the second image.
        assertEquals(2, gallery.getCurrentItem());
        // Index 1 is the video page. ViewPager keeps the neighbour of page 2 alive, so
        // getExistingFragment returns an already created fragment.
        Fragment player = ((FragmentPagerAdapter) gallery.getAdapter()).getExistingFragment(1);
        assertTrue(player instanceof FragmentBrightcovePlayer);
        // The video page shows the caption that came from the JSON.
        assertTrue(StartProgram.texts(player.getView()).contains("The lanterns are lit"));
    }

    @Test
    public void bookmarkOpensInTheBookmarkReader() {
        EditionsWithToolbarFragment screen = open();
        // The current page is bookmarked directly through the bookmark manager, so My content has
        // exactly one page to list.
        ReaderManagerInstance.getInstance().getBookmarkManager().addBookmark(screen.getCurrentPage(), null, false, null);

        // the toolbar's "My content" lists the bookmarked page; back closes it
        Action myContent = new Action(Action.ActionName.OPEN_CUSTOM_VIEW, "test");
        myContent.addParam(Action.ActionParam.CUSTOM_VIEW, "MyContent");
        ReaderManagerInstance.getInstance().getActionManager().notify(myContent);
        // The browser fragment appears before its page list is filled, so the wait covers both.
        TimesTestSupport.await(() -> browser(screen) instanceof MyContentBrowserFragment
                && ((MyContentBrowserFragment) browser(screen)).getPages() != null);
        assertEquals(1, ((MyContentBrowserFragment) browser(screen)).getPages().size());
        // Back on the screen must remove the browser, leaving its container empty.
        screen.onBackPressed();
        TimesTestSupport.await(() -> browser(screen) == null);

        Action open = new Action(Action.ActionName.OPEN_BOOKMARK, "test");
        open.addParam(Action.ActionParam.PAGE_GUID, screen.getCurrentPage().getId());
        // OPEN_BOOKMARK names the bookmarked page only by its id.
        ReaderManagerInstance.getInstance().getActionManager().notify(open);

        TimesTestSupport.await(() -> inlay(screen) instanceof BookmarkReader
                && ((BookmarkReader) inlay(screen)).getCurrentPage() != null);
        // The bookmark reader shows the bookmarked page, and the main reader stays on c2-pg-1 as
        // well.
        assertEquals("c2-pg-1", ((BookmarkReader) inlay(screen)).getCurrentPage().getPageId());
        assertEquals("c2-pg-1", screen.getCurrentPage().getPageId());
    }

    @Test
    public void libraryBookmarkOpensInTheBookmarkedEditionReader() {
        EditionsWithToolbarFragment screen = open();
        // The cast holds because open selects template pages.
        TemplatePage page = (TemplatePage) screen.getCurrentPage();
        ReaderManagerInstance.getInstance().getBookmarkManager().addBookmark(page, null, false, null);

        // as the library's bookmarks open a template page
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookmarkedEditionReaderActivity.class);
        // currentpageid tells the activity which page to show first.
        intent.putExtra("currentpageid", page.getPageId());
        ReaderEdition edition = new ReaderEdition();
        edition.setEditionGuid(EDITION);
        // The edition is handed over through the courier manager, keyed by its guid, rather than
        // as an intent extra. Only its guid is set.
        ReaderManagerInstance.getInstance().getCourierManager().passObjectViaIntent(intent, edition, EDITION);
        // setup runs the activity through its lifecycle, so its reader fragment is attached by the
        // time of the lookup below.
        FragmentActivity reader = Robolectric.buildActivity(BookmarkedEditionReaderActivity.class, intent).setup().get();

        Fragment fragment = reader.getSupportFragmentManager().findFragmentById(R.id.reader_fragment_target);
        assertTrue(fragment instanceof EditionBookmarksReader);
        // The fragment's edition arrives after the fragment exists, so the test waits before
        // reading the page and the edition.
        TimesTestSupport.await(() -> ((EditionBookmarksReader) fragment).getCurrentEdition() != null);
        assertEquals("c2-pg-1", ((EditionBookmarksReader) fragment).getCurrentPage().getPageId());
        assertEquals(EDITION, ((EditionBookmarksReader) fragment).getCurrentEdition().getEditionGuid());
    }

    private static TemplateImage image(String caption) {
        TemplateImage image = new TemplateImage();
        image.setImage("cover.png");
        image.setImageCaption(caption);
        return image;
    }

    /**
     * Each of these three helpers returns whatever child fragment sits in one container of the
     * screen, or null when it is empty. A null from browser is how the back press is checked.
     */
    private static Fragment popover(EditionsWithToolbarFragment screen) {
        return screen.getChildFragmentManager().findFragmentById(R.id.popoverContainer);
    }

    private static Fragment browser(EditionsWithToolbarFragment screen) {
        return screen.getChildFragmentManager().findFragmentById(R.id.pageBrowser_container);
    }

    private static Fragment inlay(EditionsWithToolbarFragment screen) {
        return screen.getChildFragmentManager().findFragmentById(R.id.reader_fragment_inlayTarget);
    }

    /** The downloaded edition in the toolbar screen, with the template reader over its pages. */
    private static EditionsWithToolbarFragment open() {
        SdkManager sdk = TimesTestSupport.startSdk();
        TimesTestSupport.loadConfig(sdk);
        download(sdk.getPublishedEditionsManager());
        ContentOptions options = new ContentOptions();
        // Template pages shown by LivePublishedTemplateReader. The options travel as a string
        // argument produced by Converters.
        options.pageType = "template";
        options.fragmentClass = LivePublishedTemplateReader.class;
        Bundle args = new Bundle();
        args.putString("edition_guid", EDITION);
        args.putString("content_options", Converters.fromContentOptionsToString(options));
        EditionsWithToolbarFragment screen = new EditionsWithToolbarFragment();
        screen.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow creates the screen's view at once, so the readerPager lookup below finds it.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        ViewPager pager = screen.getView().findViewById(R.id.readerPager);
        // The stub edition has three pages. No test touches the screen before all three are in the
        // pager and a current page exists.
        TimesTestSupport.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3
                && screen.getCurrentPage() != null);
        return screen;
    }

    /**
     * Two steps, each waited on: list the published editions for the account and application
     * guids, then download EDITION from that list.
     */
    static void download(IPublishedEditionsManager manager) {
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<PublishedEditionsModel> list = new AtomicReference<>();
        // One failure slot serves both steps, so an error in either one ends that step's wait.
        AtomicReference<ContentException> failure = new AtomicReference<>();
        manager.downloadPublishedEditions(null, app.getString(com.sollario.timessdk.R.string.accountGuid),
                app.getString(com.sollario.timessdk.R.string.applicationGuid), new ContentOptions(), new PublishedEditionsListener() {
                    @Override
                    public void publishedEditionsObtained(PublishedEditionsModel model) {
                        list.set(model);
                    }

                    @Override
                    public void failed(ContentException ex) {
                        failure.set(ex);
                    }
                });
        TimesTestSupport.await(() -> list.get() != null || failure.get() != null);
        PublishedEdition edition = manager.findPublishedEdition(EDITION, list.get());
        AtomicBoolean done = new AtomicBoolean();
        // Only secondStageComplete marks the download done; the file list, first stage and
        // progress callbacks are ignored.
        manager.downloadPublishedEdition(edition, new IPublishedEditionListener() {
            @Override
            public void downloadedFileList(PublishedEditionContentModel fileList) {
            }

            @Override
            public void firstStageComplete(PublishedEditionContentModel model) {
            }

            @Override
            public void secondStageComplete(Class<? extends IPublishedEditionDownloader> downloaderType) {
                done.set(true);
            }

            @Override
            public void progressUpdate(String guid, int stageProgress, int stageTotal, int current, int total) {
            }

            @Override
            public void failed(ContentException ex) {
                failure.set(ex);
            }
        }, templateEdition -> {
        }, false);
        // Waits for completion or an error. The test then fails with the stored exception if
        // either step reported one.
        TimesTestSupport.await(() -> done.get() || failure.get() != null);
        assertNull(failure.get());
    }
}
