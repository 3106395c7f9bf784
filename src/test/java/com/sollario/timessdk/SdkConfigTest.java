/*
 * Checks, under Robolectric, what a freshly started SDK builds from the stub server's app config,
 * and how its tracking classes fill event parameters. The two config tests start the SDK through
 * TimesTestSupport. loadConfig then calls updateConfig for the app guid and runs the main looper
 * until the listener reports. The two tracking tests build their objects directly and need no
 * started SDK. tearDown clears the static singletons, so each test's SDK starts from scratch.
 */
package com.sollario.timessdk;

import com.sollario.configlib.model.ConfigModel;
import com.sollario.configlib.model.ItemGroup;
import com.sollario.configlib.model.ToolbarItem;
import com.sollario.configlib.model.TrackingSystemConfig;
import com.sollario.configlib.util.ConfigListener;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageGroups;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.sollario.timessdk.sdk.SdkManager;
import com.sollario.timessdk.sdk.manager.tracking.SampleTrackingBuilder;
import com.sollario.timessdk.sdk.manager.tracking.SampleTrackingSystem;
import com.sollario.timessdk.sdk.manager.tracking.SdkTrackingManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The SDK starts and loads the app's config from the stub: cache key, then config, parsed by
 * configlib into the model the reader uses, with the default styling and the settings menu
 * items the SDK adds; a tracker fills its config's event templates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkConfigTest {

    /**
     * Runs after every test, passing or failing, so singletons left by one test's SDK do not carry
     * into the next.
     */
    @After
    public void tearDown() {
        TimesTestSupport.reset();
    }

    /**
     * Does the same job as TimesTestSupport.loadConfig, but keeps the ContentException, so a
     * failed load puts its cause in the assertion message.
     */
    private ConfigModel loadConfig(SdkManager sdk) {
        // The anonymous listener can only capture effectively final locals, so the results come
        // back through AtomicReferences. Whichever of config or failure is set first ends the
        // wait.
        AtomicReference<ConfigModel> config = new AtomicReference<>();
        AtomicReference<ContentException> failure = new AtomicReference<>();
        // The config is looked up by the application guid in the app's string resources. The three
        // nulls fill updateConfig's remaining arguments.
        String appGuid = RuntimeEnvironment.getApplication().getString(R.string.applicationGuid);
        // The call itself must return true before waiting on the listener is worth anything.
        assertTrue(sdk.updateConfig(appGuid, null, null, null, new ConfigListener() {
            @Override
            public void configObtained(ConfigModel model) {
                config.set(model);
            }

            @Override
            public void failed(ContentException ex) {
                failure.set(ex);
            }
        }));
        // await idles the main looper between polls so callbacks posted there can run. If neither
        // callback fires within 15 seconds, it throws an AssertionError.
        TimesTestSupport.await(() -> config.get() != null || failure.get() != null);
        // Checking failure first turns a load error into a message carrying the exception, instead
        // of a later NullPointerException on the returned model.
        assertNull("config failed: " + failure.get(), failure.get());
        return config.get();
    }

    @Test
    public void configFromTheStubBecomesTheSdksModel() {
        SdkManager sdk = TimesTestSupport.startSdk();
        ConfigModel config = loadConfig(sdk);

        assertEquals("The Daily Ledger", config.getApp().getName());
        assertEquals("rgb(0, 92, 171)", config.getApp().getTheme().getBrandColor());
        // This is equality, not identity: the model the SDK keeps must equal the one handed to the
        // listener.
        assertEquals(config, sdk.getConfigModel());
        // the header's page toolbar: the Editions item opens the editions browser
        ToolbarItem editions = config.getHeader().getPage().getLeftItems().get(0);
        assertEquals("Editions", editions.getAction());
        // The item's action text is the label Editions. Its current state's action name must be
        // the config name of OPEN_CUSTOM_VIEW.
        assertEquals(Action.ActionName.OPEN_CUSTOM_VIEW.getConfigName(), editions.getCurrentConfigItemState().action.name);
        // the reader config takes the edition rules and the page toolbars
        assertNotNull(sdk.getReaderManager().getConfigManager().getConfig().getEditionRules());
        assertNotNull(config.getStyling().getReader().getLoadingScreen());
    }

    @Test
    public void settingsMenuGetsTheSubscriptionItemsOnlyInItsSecondGroup() {
        SdkManager sdk = TimesTestSupport.startSdk();
        ConfigModel config = loadConfig(sdk);

        // Reading indexes 0 and 1 assumes at least two item groups. With fewer, get throws
        // IndexOutOfBoundsException rather than failing an assertion.
        ItemGroup first = config.getSettings().getItemGroups().get(0);
        ItemGroup second = config.getSettings().getItemGroups().get(1);
        // Subscribe is matched by action, so this checks which group holds the row, not its
        // wording.
        assertTrue(first.getItems().stream().noneMatch(i -> "Subscribe".equals(i.getAction())));
        assertTrue(second.getItems().stream().anyMatch(i -> "Subscribe".equals(i.getAction())));
        // no login item, so no account deletion item
        assertTrue(second.getItems().stream().noneMatch(i -> "deleteAccount".equals(i.getAction())));
        // The privacy policy row is matched by its shown text, because its action is
        // privacyPolicy, as SettingsMenuTest's pager test lists.
        assertTrue(second.getItems().stream().anyMatch(i -> "Privacy policy".equals(i.getText())));
        // the text size item of the first group synthesises its four sizes
        ToolbarItem textSize = first.getItems().get(0);
        // This relies on the text size item being the first row of the first group.
        assertEquals(4, textSize.getItems().size());
    }

    @Test
    public void trackedEditionNameComesFromTheEventsEditionOnly() {
        SampleTrackingBuilder builder = new SampleTrackingBuilder();
        // The builder gets a context and an empty TrackingSystemConfig before buildTrackingSystem.
        // The cast assumes this builder yields a SampleTrackingSystem.
        builder.withContext(RuntimeEnvironment.getApplication()).withConfig(new TrackingSystemConfig());
        SampleTrackingSystem tracker = (SampleTrackingSystem) builder.buildTrackingSystem();
        // A one-entry template maps the outgoing key edition to the placeholder %EDITION_NAME%,
        // which is filled from the event's values.
        Map<String, String> template = Collections.singletonMap("edition", "%EDITION_NAME%");

        // Arguments are the event's placeholder values, the template, an empty map and null. Here
        // the placeholder has a value, so key edition receives Wednesday 16 December.
        assertEquals("Wednesday 16 December", tracker.parseParams(
                Collections.singletonMap("%EDITION_NAME%", "Wednesday 16 December"), template, Collections.emptyMap(), null).get("edition"));
        // an event without an edition sends no edition name
        assertEquals("", tracker.parseParams(
                Collections.singletonMap("%PAGE_NUMBER%", "3"), template, Collections.emptyMap(), null).get("edition"));
    }

    @Test
    public void trackedActionNamingAnotherPageOfTheEditionCarriesThatPage() {
        ReaderPage first = new ReaderPage();
        first.setId("c2-pg-1");
        ReaderPage second = new ReaderPage();
        second.setId("c2-pg-2");
        ReaderEdition edition = new ReaderEdition();
        // Both pages sit in one PageGroups, so the edition can resolve either page id.
        edition.setPageGroups(new PageGroups(Arrays.<BaseReaderPage>asList(first, second)));
        // This action stands for opening the edition on its first page. It carries both the
        // edition and the first ReaderPage.
        Action opened = new Action(Action.ActionName.OPEN_CUSTOM_VIEW, "test", Action.ActionParam.EDITION, edition);
        opened.addParam(Action.ActionParam.PAGE, first);
        // An anonymous subclass whose initializer calls rememberCurrentContent, so the manager
        // already holds the opened edition before any action is tracked. It is constructed with
        // null.
        SdkTrackingManager manager = new SdkTrackingManager(null) {
            {
                rememberCurrentContent(opened);
            }
        };

        // the reader is on the first page; an action names the second by its id
        Action action = new Action(Action.ActionName.OPEN_CUSTOM_VIEW, "test", Action.ActionParam.PAGE_GUID, "c2-pg-2");
        // trackAction resolves the PAGE_GUID c2-pg-2 among the remembered edition's pages and puts
        // the match on the same action as its PAGE param.
        manager.trackAction(action);
        // assertSame: the action must carry the very second ReaderPage instance, not an equal
        // copy.
        assertSame(second, action.getParams().get(Action.ActionParam.PAGE));
    }
}
