package com.sollario.reader_sdk;

import android.app.Application;
import android.os.Looper;

import com.sollario.reader_sdk.component.object.db.ContentDatabase;
import com.sollario.reader_sdk.component.object.db.EditionDatabase;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.server.ReaderServer;
import stubs.server.StubServers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the reader's tests share: the stub servers, a started reader SDK, waiting for its
 * asynchronous answers while the main looper runs, and clearing its singletons between tests.
 */
public final class ReaderTestSupport {

    private ReaderTestSupport() {
    }

    /** Starts the stub servers and the reader SDK (ReaderManagerInstance.init) as an app does. */
    public static ReaderManager startReader() {
        startServers();
        reset();
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<Boolean> verdict = new AtomicReference<>();
        ReaderManagerInstance.init(new ReaderManager(app), app.getString(R.string.app_name), ok -> {
            verdict.set(ok);
            return kotlin.Unit.INSTANCE;
        });
        await(() -> verdict.get() != null);
        assertTrue("the reader SDK did not start", verdict.get());
        return ReaderManagerInstance.getInstance();
    }

    /** Starts the stub servers; when another part's port is taken by a run in another checkout, the reader's alone. */
    public static void startServers() {
        try {
            StubServers.startAll();
        } catch (IllegalStateException otherServerBusy) {
            ReaderServer.start();
        }
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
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

    /** Clears the singletons a test's reader SDK left behind. */
    public static void reset() {
        setStatic(ReaderManagerInstance.class, "sInstance", null);
        setStatic(ContentDatabase.class, "instance", null);
        setStatic(EditionDatabase.class, "instance", null);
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
