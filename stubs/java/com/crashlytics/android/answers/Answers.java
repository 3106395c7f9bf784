// Stand-in for the answers kit (the SDK and its service can't be had here): it keeps the logged events in memory and
// writes them to android.util.Log; nothing is sent.
package com.crashlytics.android.answers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
    private static final Answers instance = new Answers();
    private final List<AnswersEvent<?>> events = new ArrayList<>();

    public static Answers getInstance() {
        return instance;
    }

    private synchronized void log(String kind, AnswersEvent<?> event) {
        events.add(event);
        Log.d("Answers", kind + " " + event.getAttributes());
    }

    public void logCustom(CustomEvent event) {
        log(event.getEventName(), event);
    }

    public void logContentView(ContentViewEvent event) {
        log("content view", event);
    }

    public void logLogin(LoginEvent event) {
        log("login", event);
    }

    public void logPurchase(PurchaseEvent event) {
        log("purchase", event);
    }

    public synchronized List<AnswersEvent<?>> getEvents() {
        return new ArrayList<>(events);
    }
}
