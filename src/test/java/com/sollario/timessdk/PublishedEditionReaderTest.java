/*
 * Drives PublishedEditionReaderActivity end to end from intents built by StartProgram.intent. The
 * first test sends custom-view actions through the reader's action manager to open the editions
 * browser. It then picks a card, waits for the template reader's pager and turns a page. Last, it
 * stores an article in the content database and opens the media popover for it. The second test
 * downloads an edition beforehand and watches fragment attachments to check that no loading screen
 * appears. notify builds the OPEN_CUSTOM_VIEW actions, and child reads fragments by container id
 * from the toolbar screen's child fragment manager.
 */
package com.sollario.timessdk;

import android.app.Application;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorbeza.start.StartProgram;
import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.listener.IBrowsable;
import com.sollario.reader_sdk.component.object.content.template.TemplateArticle;
import com.sollario.reader_sdk.component.object.content.template.TemplateImage;
import com.sollario.reader_sdk.component.object.db.ContentDatabase;
import com.sollario.timessdk.data.model.PublishedEdition;
import com.sollario.timessdk.sdk.SdkManager;
import com.sollario.timessdk.ui.activity.PublishedEditionReaderActivity;
import com.sollario.timessdk.ui.fragment.published.PublishedEditionLoadingScreen;
import com.sollario.timessdk.ui.fragment.reader.TemplateReader;
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.EditionsBrowserFragment;
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentArticleMedia;
import com.sollario.timessdk.ui.fragment.withtoolbar.PublishedEditionsWithToolbarFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The published edition reader started as the start command starts an activity: its toolbar
 * screen lists the stub's published editions in the edition browser; the chosen edition is
 * downloaded behind the loading screen and read in the template reader, whose pages turn; a
 * clicked article image opens the media gallery popover.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp")
public class PublishedEditionReaderTest {

    /**
     * The edition chosen in the browser in the first test, and downloaded beforehand and opened by
     * GUID in the second.
     */
    private static final String EDITION = "c2-ed-20261216";

    @After
    public void tearDown() {
        TimesTestSupport.reset();
    }

    @Test
    public void startedReaderListsDownloadsAndReadsAnEdition() throws InterruptedException {
        // loadConfig is given the SDK that startSdk returned, so both run before the activity is
        // built.
        TimesTestSupport.loadConfig(TimesTestSupport.startSdk());
        // The empty argument passes no edition_guid, unlike the second test, so the edition is
        // picked through the browser.
        FragmentActivity reader = Robolectric.buildActivity(PublishedEditionReaderActivity.class, StartProgram.intent("")).setup().get();
        PublishedEditionsWithToolbarFragment screen = (PublishedEditionsWithToolbarFragment)
                reader.getSupportFragmentManager().findFragmentById(R.id.reader_fragment_target);

        // With a null screen, notify sends only the name of the custom view, here the editions
        // browser.
        notify("Editions", null);
        // The browser is added to the screen's child fragment manager asynchronously, so the
        // lookup waits for it.
        TimesTestSupport.await(() -> child(screen, R.id.pageBrowser_container) instanceof EditionsBrowserFragment);
        List<IBrowsable> editions = ((EditionsBrowserFragment) child(screen, R.id.pageBrowser_container)).getPages();
        // The published list holds two editions, so chosen below can only be 0 or 1.
        assertEquals(2, editions.size());
        RecyclerView cards = child(screen, R.id.pageBrowser_container).getView().findViewById(R.id.pageBrowser_imageCarousel);
        // The carousel is measured and laid out at 1080 by 600 pixels so its cards exist as
        // children before one is clicked.
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 1080, 600);
        // Picks the card of EDITION. If the first browsable is not that edition, index 1 is taken,
        // which relies on the list holding exactly the two entries asserted above.
        int chosen = ((PublishedEdition) editions.get(0)).getEditionGUID().equals(EDITION) ? 0 : 1;
        cards.getChildAt(chosen).performClick();

        // Clicking the card leads to the pager being shown. Both the pager view and a current page
        // must exist before the pager is read.
        TimesTestSupport.await(() -> screen.getView().findViewById(R.id.readerPager) != null && screen.getCurrentPage() != null);
        ViewPager pager = screen.getView().findViewById(R.id.readerPager);
        // The chosen edition is read as three pages in the pager, inside the template reader.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(child(screen, R.id.reader_fragment_target) instanceof TemplateReader);
        // Moving to index 1 must make the second page current; the page id is checked rather than
        // the pager's index.
        pager.setCurrentItem(1);
        TimesTestSupport.await(() -> "c2-pg-2".equals(screen.getCurrentPage().getPageId()));

        TemplateArticle article = new TemplateArticle();
        article.setArticleGuid("c2-art-2");
        article.setEditionGuid(EDITION);
        TemplateImage image = new TemplateImage();
        image.setImage("cover.png");
        image.setImageCaption("Lanterns on the quay");
        article.setImages(Collections.singletonList(image));
        // The insert runs on its own thread, and join waits for it. This way the article with its
        // captioned image is stored before the clickedImage action is sent.
        Thread store = new Thread(() -> ContentDatabase.initDb(RuntimeEnvironment.getApplication()).templateArticleDao().insert(article));
        store.start();
        store.join();
        // Passing the screen makes notify add the current page, the article GUID c2-art-2 and
        // value 0 to the action. This lets the popover reach the article stored above.
        notify("clickedImage", screen);
        // The popover must be the media fragment and must show the caption of the stored image.
        TimesTestSupport.await(() -> child(screen, R.id.popoverContainer) instanceof FragmentArticleMedia
                && StartProgram.texts(child(screen, R.id.popoverContainer).getView()).contains("Lanterns on the quay"));
    }

    @Test
    public void downloadedEditionOpensWithoutDownloadingAgain() {
        SdkManager sdk = TimesTestSupport.startSdk();
        TimesTestSupport.loadConfig(sdk);
        // The edition is downloaded before the activity is created, so opening it by GUID should
        // reuse the stored copy.
        ToolbarReaderTest.download(sdk.getPublishedEditionsManager());
        AtomicBoolean loading = new AtomicBoolean();
        ActivityController<PublishedEditionReaderActivity> controller =
                Robolectric.buildActivity(PublishedEditionReaderActivity.class, StartProgram.intent("edition_guid=" + EDITION));
        // Registered before setup and recursively (true), so every fragment attached while the
        // activity starts is seen, child fragments included.
        controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(FragmentManager manager, Fragment fragment, Context context) {
                // compareAndSet from false keeps the flag true once a loading screen has attached,
                // whatever attaches later.
                loading.compareAndSet(false, fragment instanceof PublishedEditionLoadingScreen);
            }
        }, true);
        PublishedEditionsWithToolbarFragment screen = (PublishedEditionsWithToolbarFragment)
                controller.setup().get().getSupportFragmentManager().findFragmentById(R.id.reader_fragment_target);

        // A current page means the edition has opened; any loading screen would have attached by
        // then.
        TimesTestSupport.await(() -> screen.getCurrentPage() != null);
        assertFalse("downloaded again", loading.get());
    }

    /**
     * Builds an OPEN_CUSTOM_VIEW action with source test that names the view to open. The page,
     * article GUID and value parameters are added only when a screen is given, since the page
     * comes from it. The action goes to the shared reader manager's action manager.
     */
    private static void notify(String view, PublishedEditionsWithToolbarFragment screen) {
        Action action = new Action(Action.ActionName.OPEN_CUSTOM_VIEW, "test");
        action.addParam(Action.ActionParam.CUSTOM_VIEW, view);
        if (screen != null) {
            action.addParam(Action.ActionParam.PAGE, screen.getCurrentPage());
            action.addParam(Action.ActionParam.PAGE_GUID, "c2-art-2");
            action.addParam(Action.ActionParam.VALUE, 0);
        }
        ReaderManagerInstance.getInstance().getActionManager().notify(action);
    }

    /**
     * Returns the fragment in the given container of the screen's child fragment manager, or null
     * when none is there.
     */
    private static Fragment child(PublishedEditionsWithToolbarFragment screen, int container) {
        return screen.getChildFragmentManager().findFragmentById(container);
    }
}
