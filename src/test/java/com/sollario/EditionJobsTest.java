package com.sollario;

import android.view.View;

import com.dorbeza.activities.MainActivity;
import com.dorbeza.start.StartProgram;
import com.selrator.BaseMainActivity;
import com.sollario.timessdk.SdkManagerInstance;
import com.sollario.timessdk.TimesTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * The e-edition from the app's start: the main screen's e-edition tab (the config's isSollaRio)
 * shows the reader's container with the config's publication and its editions from the stub.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditionJobsTest {

    @After
    public void tearDown() throws ReflectiveOperationException {
        TimesTestSupport.reset();
        Field sdk = SdkManagerInstance.class.getDeclaredField("sdkInstance");
        sdk.setAccessible(true);
        sdk.set(null, null);
    }

    private static MainActivity openEditionTab() throws InterruptedException {
        stubs.server.StubServers.startAll();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getNavPanel().setActiveTabId(BaseMainActivity.TAB_EDITION);
        return activity;
    }

    private static List<String> texts(MainActivity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        return StartProgram.texts(root);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        StartProgram.waitFor(done, 150);
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void editionTabShowsThePublicationAndItsEditions() throws InterruptedException {
        MainActivity activity = openEditionTab();
        waitFor(() -> texts(activity).contains("Wednesday 16 December"));
        List<String> shown = texts(activity);
        assertTrue(shown.toString(), shown.contains("eNewspaper") && shown.contains("Tuesday 15 December"));
    }
}
