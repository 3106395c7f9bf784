/*
 * Loads the published editions from the stub server through SdkManager, passes them to
 * EditionsBrowserFragment, and checks the carousel's cards and the action sent when a card is
 * tapped. listEditions waits on a flag that both callbacks set, so the wait also ends on failure,
 * and it then returns null. The config is loaded before the list is requested. The tap is captured
 * by an observer that is added to the reader's action manager and enabled.
 */
package com.sollario.timessdk;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.listener.IBrowsable;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.timessdk.data.model.PublishedEdition;
import com.sollario.timessdk.data.model.PublishedEditionsModel;
import com.sollario.timessdk.sdk.SdkManager;
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.EditionsBrowserFragment;
import com.sollario.timessdk.ui.widget.carousel.TemplateEditionCarouselView;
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
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The reader's edition browser on the published list: one card per edition, titled with the
 * edition's name, and a tapped card asks the reader to select that edition.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp")
public class EditionsBrowserTest {

    @After
    public void tearDown() {
        TimesTestSupport.reset();
    }

    /**
     * The model is set only in the success callback, so when the download fails the method returns
     * null.
     */
    private static PublishedEditionsModel listEditions(SdkManager sdk) {
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<PublishedEditionsModel> list = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        // The account and application guids come from string resources; the first argument is
        // null.
        sdk.getPublishedEditionsManager().downloadPublishedEditions(null, app.getString(R.string.accountGuid),
                app.getString(R.string.applicationGuid), new ContentOptions(), new PublishedEditionsListener() {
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

    @Test
    public void browserShowsTheEditionsAndATapSelectsOne() {
        SdkManager sdk = TimesTestSupport.startSdk();
        TimesTestSupport.loadConfig(sdk);
        List<PublishedEdition> editions = listEditions(sdk).getFlattenedList();
        // The published list, flattened, is expected to hold two editions.
        assertEquals(2, editions.size());

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // AppCompatActivity needs an AppCompat theme, and it is set before setup so it is in place
        // at onCreate.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        AppCompatActivity activity = controller.setup().get();
        EditionsBrowserFragment browser = new EditionsBrowserFragment();
        // The editions are copied into a list typed as IBrowsable, the type setPages takes.
        browser.setPages(new ArrayList<IBrowsable>(editions));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, browser).commitNow();
        // A condition that is already true makes await just idle the main looper once.
        TimesTestSupport.await(() -> true);

        RecyclerView cards = browser.getView().findViewById(R.id.pageBrowser_imageCarousel);
        // The browser's carousel is expected to be the template edition carousel view.
        assertTrue(cards instanceof TemplateEditionCarouselView);
        assertEquals(2, cards.getAdapter().getItemCount());
        // The carousel is measured and laid out at 1080x600 so that its card views exist before
        // child 0 is read.
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 1080, 600);
        TextView firstTitle = cards.getChildAt(0).findViewById(R.id.ps_carousel_label);
        assertEquals(editions.get(0).getName(), String.valueOf(firstTitle.getText()));

        List<Action> sent = new ArrayList<>();
        // The observer records every action it receives.
        IActionListener observer = action -> {
            sent.add(action);
            return false;
        };
        ReaderManagerInstance.getInstance().getActionManager().addObserver(observer);
        // The observer is both added and enabled before the tap.
        ReaderManagerInstance.getInstance().getActionManager().enableObserver(observer);
        cards.getChildAt(1).performClick();

        // A tap is expected to send exactly one action.
        assertEquals(1, sent.size());
        Action select = sent.get(0);
        assertEquals(Action.ActionName.OPEN_CUSTOM_VIEW, select.getName());
        assertEquals("SelectEdition", select.getParam(Action.ActionParam.CUSTOM_VIEW));
        // assertSame requires the very PublishedEdition object that was passed in through
        // setPages, not an equal copy.
        assertSame(editions.get(1), select.getParam(Action.ActionParam.CUSTOM_ACTION_NAME));
    }
}
