package com.cyvarix.next.util;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * A serial worker: runnables posted to it run one after another on its own thread once started. clear() drops
 * the ones not yet started.
 */
public class TaskQueue {
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private Thread worker;

    public synchronized void start() {
        if (worker != null && worker.isAlive()) {
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        tasks.take().run();
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }, "TaskQueue");
        worker.setDaemon(true);
        worker.start();
    }

    public void post(Runnable task) {
        tasks.add(task);
    }

    public void clear() {
        tasks.clear();
    }
}
