package com.sollario.timessdk;

import android.app.Application;
import android.os.Looper;

import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.object.db.ContentDatabase;
import com.sollario.reader_sdk.component.object.db.EditionDatabase;
import com.sollario.timessdk.sdk.SdkManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.server.StubServers;
import stubs.server.TimesServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The e-edition SDK's tests share this: the stub servers, an SDK started as the container starts
 * it (SdkManagerInstance.init and SdkManager.initSdk), waiting while the main looper runs, and
 * clearing the singletons between tests.
 */
public final class TimesTestSupport {

    private TimesTestSupport() {
    }

    public static SdkManager startSdk() {
        startServers();
        reset();
        Application app = RuntimeEnvironment.getApplication();
        SdkManager sdk = new SdkManager();
        SdkManagerInstance.init(sdk);
        AtomicReference<Boolean> verdict = new AtomicReference<>();
        sdk.initSdk(app, app.getString(R.string.ps_api_key), verdict::set);
        await(() -> verdict.get() != null);
        assertTrue("the SDK did not start", verdict.get());
        return sdk;
    }

    /** Loads the app's config from the stub into the started SDK and returns it. */
    public static com.sollario.configlib.model.ConfigModel loadConfig(SdkManager sdk) {
        AtomicReference<com.sollario.configlib.model.ConfigModel> config = new AtomicReference<>();
        AtomicReference<Boolean> failed = new AtomicReference<>(false);
        String appGuid = RuntimeEnvironment.getApplication().getString(R.string.applicationGuid);
        sdk.updateConfig(appGuid, null, null, null, new com.sollario.configlib.util.ConfigListener() {
            @Override
            public void configObtained(com.sollario.configlib.model.ConfigModel model) {
                config.set(model);
            }

            @Override
            public void failed(com.sollario.reader_sdk.component.object.content.ContentException ex) {
                failed.set(true);
            }
        });
        await(() -> config.get() != null || failed.get());
        assertTrue("the config did not load", config.get() != null);
        return config.get();
    }

    /**
     * Starts the stub servers; when another server's port is taken on this machine (a second
     * build running), this part's own server, the only one these tests use, is started alone.
     */
    public static void startServers() {
        try {
            StubServers.startAll();
        } catch (IllegalStateException portTaken) {
            TimesServer.start();
        }
    }

    /** Runs the main looper until the condition holds (15 s at most). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void reset() {
        setStatic(ReaderManagerInstance.class, "sInstance", null);
        setStatic(ContentDatabase.class, "instance", null);
        setStatic(EditionDatabase.class, "instance", null);
        setStatic(SdkManagerInstance.class, "sdkInstance", null);
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
