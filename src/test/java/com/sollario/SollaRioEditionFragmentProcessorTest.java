/*
 * Drives the e-edition entry end to end under Robolectric. Each test starts the support servers
 * and clears the SDK singleton. The processor then configures a new SollaRioEditionFragment with
 * paired publication ids and names, and the fragment is attached to a CompositeActivity. The test
 * polls until the editions child shows one tab per publication and the config callback has run. It
 * then switches the content selector to its second tab and checks that a TabbedLibraryFragment,
 * holding a SollaRioDownloadsFragment, appears as nested children.
 */
package com.sollario;

import android.app.Application;

import androidx.fragment.app.Fragment;

import com.evrerel.plugins.CompositeActivity;
import com.google.android.material.tabs.TabLayout;
import com.sollario.psreadersdkcontainer.R;
import com.sollario.psreadersdkcontainer.ui.fragment.library.SollaRioDownloadsFragment;
import com.sollario.psreadersdkcontainer.ui.fragment.tab.SollaRioEditionFragment;
import com.sollario.psreadersdkcontainer.ui.fragment.tab.TabbedLibraryFragment;
import com.sollario.reader_sdk.ReaderTestSupport;
import com.sollario.timessdk.SdkManagerInstance;
import com.sollario.timessdk.TimesTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's e-edition entry: the processor sets up the container fragment and starts the reader
 * SDK on the reader's stubs; the fragment shows a tab a publication, and its second tab the
 * library (downloads first).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp")
public class SollaRioEditionFragmentProcessorTest {

    @Before
    public void setUp() throws ReflectiveOperationException {
        // Both support classes' servers are started before the SDK field is cleared, so each test
        // begins with running servers and no SDK instance left over from an earlier test.
        TimesTestSupport.startServers();
        ReaderTestSupport.startServers();
        clearSdk();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        TimesTestSupport.reset();
        // Cleared again on the way out so the static instance does not outlive this test.
        clearSdk();
    }

    @Test
    public void fragmentShowsThePublicationsTabsAndTheLibrary() {
        ActivityController<CompositeActivity> controller = Robolectric.buildActivity(CompositeActivity.class);
        // The theme is set on the not-yet-created activity before setup() runs onCreate, because
        // the Material TabLayout views inflated later require a MaterialComponents theme.
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar);
        CompositeActivity activity = controller.setup().get();

        SollaRioEditionFragment fragment = new SollaRioEditionFragment();
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // record that the config callback ran.
        boolean[] configDone = new boolean[1];
        // The id and name lists are paired by index, so the first id's tab is expected to read the
        // first name. The setup happens before the fragment is attached, and the Kotlin callback
        // has to return Unit.INSTANCE.
        new SollaRioEditionFragmentProcessor().setFragment(fragment,
                new ArrayList<>(Arrays.asList("c1b0a7e2-0000-4000-8000-00000000a001", "c1b0a7e2-0000-4000-8000-00000000a002")),
                new ArrayList<>(Arrays.asList("The Morning Ledger", "Weekend Review")), "", activity, config -> {
                    configDone[0] = true;
                    return Unit.INSTANCE;
                });
        // commitNow attaches the fragment synchronously, so its view exists when the polling below
        // starts.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // The editions child and its view appear asynchronously, so the helper's null result is
        // polled past until both tabs are present.
        TimesTestSupport.await(() -> publicationTabs(fragment) != null && publicationTabs(fragment).getTabCount() == 2);
        TabLayout tabs = publicationTabs(fragment);
        assertEquals("The Morning Ledger", String.valueOf(tabs.getTabAt(0).getText()));
        assertEquals("Weekend Review", String.valueOf(tabs.getTabAt(1).getText()));
        TimesTestSupport.await(() -> configDone[0]);

        TabLayout selector = fragment.requireView().findViewById(R.id.sollaRio_contentSelectorTabs);
        // Selecting index 1 of the content selector triggers the switch to the library, which is
        // then looked up by its tag in the fragment's own child manager.
        selector.getTabAt(1).select();
        TimesTestSupport.await(() -> fragment.getChildFragmentManager().findFragmentByTag(SollaRioEditionFragment.TAG_LIBRARY) != null);
        Fragment library = fragment.getChildFragmentManager().findFragmentByTag(SollaRioEditionFragment.TAG_LIBRARY);
        assertTrue(library instanceof TabbedLibraryFragment);
        // The downloads fragment sits one level deeper, as a child of the library fragment, so it
        // is looked up in the library's child manager rather than the edition fragment's.
        TimesTestSupport.await(() -> library.getChildFragmentManager().findFragmentByTag(TabbedLibraryFragment.TAG_DOWNLOADS) != null);
        assertTrue(library.getChildFragmentManager().findFragmentByTag(TabbedLibraryFragment.TAG_DOWNLOADS) instanceof SollaRioDownloadsFragment);
    }

    /**
     * Returns null until the editions fragment is added and its view inflated, which lets callers
     * poll it without a NullPointerException.
     */
    private static TabLayout publicationTabs(SollaRioEditionFragment fragment) {
        Fragment editions = fragment.getChildFragmentManager().findFragmentByTag(SollaRioEditionFragment.TAG_EDITIONS);
        return editions == null || editions.getView() == null ? null
                : editions.getView().findViewById(com.sollario.readerui.R.id.ps_multiGroup_tabLayout);
    }

    private static void clearSdk() throws ReflectiveOperationException {
        // getDeclaredField plus setAccessible reaches the static sdkInstance field whatever its
        // visibility. The null receiver in set is allowed because the field is static, and the
        // null value resets it.
        Field field = SdkManagerInstance.class.getDeclaredField("sdkInstance");
        field.setAccessible(true);
        field.set(null, null);
    }
}
