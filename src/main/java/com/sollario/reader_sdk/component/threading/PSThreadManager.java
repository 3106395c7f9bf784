package com.sollario.reader_sdk.component.threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The reader's background threads, and a way back to the main thread.
 */
public class PSThreadManager {

    private static PSThreadManager sInstance;

    private final ExecutorService mExecutor;
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    private PSThreadManager() {
        final AtomicInteger count = new AtomicInteger();
        mExecutor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "PSThread-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
    }

    public static synchronized PSThreadManager getInstance() {
        if (sInstance == null) sInstance = new PSThreadManager();
        return sInstance;
    }

    public Future<?> submit(Runnable runnable) {
        return mExecutor.submit(runnable);
    }

    /**
     * Runs the task on a background thread named for it.
     */
    public Future<?> submit(final Runnable runnable, final String name) {
        return mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Thread current = Thread.currentThread();
                String old = current.getName();
                if (name != null) current.setName(name);
                try {
                    runnable.run();
                } finally {
                    current.setName(old);
                }
            }
        });
    }

    /** Queues the task on the main thread (after what is queued there already, also when called from it). */
    public void submitOnUiThread(Runnable runnable) {
        mUiHandler.post(runnable);
    }
}
