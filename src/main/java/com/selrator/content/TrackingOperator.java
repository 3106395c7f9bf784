package com.selrator.content;

import rx.Observable;
import rx.Subscriber;

/**
 * Tells a listener when a stream starts (on subscription) and when it ends: on completion, on
 * error or on unsubscription, whichever comes first, and only once.
 */
public class TrackingOperator<T> implements Observable.Operator<T, T> {

    /**
     * Hears the start and the end of each tracked job.
     */
    public interface TrackListener {
        void onStart(String description);

        void onFinish(String description);
    }

    private final String tag;
    private final TrackListener listener;

    public TrackingOperator(String tag, TrackListener listener) {
        this.tag = tag;
        this.listener = listener;
    }

    @Override
    public Subscriber<? super T> call(final Subscriber<? super T> child) {
        final java.util.concurrent.atomic.AtomicBoolean finished = new java.util.concurrent.atomic.AtomicBoolean(false);
        final Runnable finish = new Runnable() {
            @Override
            public void run() {
                if (finished.compareAndSet(false, true)) {
                    listener.onFinish(tag);
                }
            }
        };
        listener.onStart(tag);
        child.add(rx.subscriptions.Subscriptions.create(new rx.functions.Action0() {
            @Override
            public void call() {
                finish.run();
            }
        }));
        return new Subscriber<T>(child) {
            @Override
            public void onCompleted() {
                finish.run();
                child.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                finish.run();
                child.onError(e);
            }

            @Override
            public void onNext(T t) {
                child.onNext(t);
            }
        };
    }
}
