/*
 * Turns view callbacks into RxJava Observables: focusChanges emits each focus change of a view,
 * and textChanges emits an EditText's text on subscribe and on every edit. Each subscription
 * installs its own listener and registers an unsubscribe action through MainThreadAction. That
 * action removes or restores the listener on the main thread, running at once when already there
 * and otherwise posting to the view.
 */
package com.selrator.utils;

import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

public class RxBindings {

    public static Observable<Boolean> focusChanges(final View view) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                // A view holds only one focus listener, so the wrapper keeps the current one as
                // origin and forwards to it, and unsubscribing puts it back.
                final FocusChangesWrapper listener = new FocusChangesWrapper(view.getOnFocusChangeListener()) {

                    @Override
                    public void onFocusChange(final View v, final boolean hasFocus) {
                        super.onFocusChange(v, hasFocus);
                        // Drops events that arrive after unsubscribing but before a posted removal
                        // has run.
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(Boolean.valueOf(hasFocus));
                        }
                    }
                };

                subscriber.add(Subscriptions.create(new MainThreadAction(view) {
                    @Override
                    void mainThreadCall() {
                        view.setOnFocusChangeListener(listener.origin);
                    }
                }));
                view.setOnFocusChangeListener(listener);
            }
        });
    }

    public static Observable<CharSequence> textChanges(final EditText editText) {
        return Observable.create(new Observable.OnSubscribe<CharSequence>() {
            @Override
            public void call(final Subscriber<? super CharSequence> subscriber) {
                final TextWatcher textWatcher = new SimpleTextWatcher() {
                    @Override
                    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(s);
                        }
                    }
                };

                editText.addTextChangedListener(textWatcher);
                subscriber.add(Subscriptions.create(new MainThreadAction(editText) {
                    @Override
                    void mainThreadCall() {
                        editText.removeTextChangedListener(textWatcher);
                    }
                }));

                // Emits the current text right away, so a subscriber sees the starting value
                // before any edit.
                subscriber.onNext(editText.getText());
            }
        });
    }

    /**
     * Unsubscribe can happen on any thread, while listener changes must run on the view's main
     * thread; the view is kept only to post to its queue.
     */
    private static abstract class MainThreadAction implements Action0 {
        private final View view;

        public MainThreadAction(final View view) {
            this.view = view;
        }

        @Override
        public void call() {
            // On the main thread it runs inline, so the listener is gone before unsubscribe
            // returns; on other threads it runs later through view.post.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                mainThreadCall();
            } else {
                view.post(new Runnable() {

                    @Override
                    public void run() {
                        mainThreadCall();
                    }
                });
            }
        }

        abstract void mainThreadCall();
    }

    /**
     * No-op TextWatcher, so textChanges overrides only onTextChanged.
     */
    private static class SimpleTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

        }

        @Override
        public void afterTextChanged(final Editable s) {

        }
    }

    private static class FocusChangesWrapper implements View.OnFocusChangeListener {
        private final View.OnFocusChangeListener origin;

        public FocusChangesWrapper(final View.OnFocusChangeListener origin) {
            this.origin = origin;
        }

        @Override
        public void onFocusChange(final View v, final boolean hasFocus) {
            // origin is null when the view had no focus listener before subscribing.
            if (origin != null) {
                origin.onFocusChange(v, hasFocus);
            }
        }
    }
}
